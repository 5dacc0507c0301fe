package pl.norratix.utils.validator

/**
 * Accepts a complete one-time code: exactly six digits, so ConfirmNumberScreen can read it as an
 * Int and sends it only once it has been typed in full.
 */
object SmsCodeValidator {
    private const val CODE_LENGTH = 6

    fun validate(code: CharSequence): Boolean = code.length == CODE_LENGTH && code.all { it.isDigit() }
}
