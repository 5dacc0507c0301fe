/*
 * Base64 helpers built on Android's Base64 with line wrapping turned off and URL-safe variants,
 * plus a builder for a multipart form body carrying one message part.
 */
package pl.norratix.extensions

import android.util.Base64
import okhttp3.MultipartBody

private const val BASE64_DEFAULT = Base64.NO_WRAP
/**
 * URL_SAFE swaps '+' and '/' for '-' and '_', and padding stays because NO_PADDING is not set.
 */
private const val BASE64_DEFAULT_SAFE = BASE64_DEFAULT or Base64.URL_SAFE

fun ByteArray.encodeBase64(): ByteArray = Base64.encode(this,BASE64_DEFAULT)
fun ByteArray.encodeBase64URLSafe(): ByteArray = Base64.encode(this, BASE64_DEFAULT_SAFE)
fun String.encodeBase64URLSafe(): String = String(toByteArray().encodeBase64URLSafe())

fun String.decodeBase64(): String = String(Base64.decode(toByteArray(), BASE64_DEFAULT))
/**
 * Text goes through UTF-8 both ways, so "hi" encodes to "aGk=".
 */
fun String.encodeBase64(): String = String(toByteArray().encodeBase64())

fun ByteArray.decodeBase64(): String = String(Base64.decode(this, BASE64_DEFAULT))

/**
 * The form has one part named message, holding the JSON of a TextMessageBody built from this text.
 */
fun String.asMultipartBody() = MultipartBody.Builder()
                                    .addFormDataPart("message", TextMessageBody(this).asJson())
                                    .setType(MultipartBody.FORM).build()!!
