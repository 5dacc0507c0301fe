package pl.norratix.utils.validator

/**
 * Accepts a Polish mobile number: nine digits, optionally after "48" or "+48", as
 * INumberHandler formats it for display.
 */
object PhoneNumberValidator {
    private val pattern = Regex("^(\\+?48)?\\d{9}$")

    fun validate(number: String): Boolean = pattern.matches(number)
}
