/*
 * Extension helpers wrap a phone number, or a pair read in first-then-second order, into request
 * bodies.
 */
package pl.norratix.network

fun String.asValidateNumberBody() = ValidateNumberBody(this)

fun Pair<String, String>.asSuspensionBody(): SuspensionBody {
    return SuspensionBody(first, second)
}
