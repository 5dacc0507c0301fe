/*
 * Wraps one non-null number string in a data class.
 */
package pl.norratix.network

data class ValidateNumberBody(val number: String)
