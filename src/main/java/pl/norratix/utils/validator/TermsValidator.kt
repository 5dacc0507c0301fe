package pl.norratix.utils.validator

/**
 * The terms pass only when their checkbox is checked.
 */
object TermsValidator {
    fun validate(isChecked: Boolean): Boolean = isChecked
}
