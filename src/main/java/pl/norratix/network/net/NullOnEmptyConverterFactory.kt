package pl.norratix.network.net

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Returns a placeholder object instead of failing when the body is empty, or when it cannot be
 * converted and the call asks for no particular type (Any); other conversion errors reach the caller.
 */
class NullOnEmptyConverterFactory : Converter.Factory() {

	override fun responseBodyConverter(type: Type?,
	                                   annotations: Array<out Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, Any> {
		// Uses the next factory registered after this one, so this must be added first.
		val delegate = retrofit!!.nextResponseBodyConverter<Any>(this, type, annotations)
		return Converter<ResponseBody, Any> { body ->
			if (body.contentLength() == 0L) Any() else try {
				delegate.convert(body)
			} catch (e: Exception) {
				if (type == Any::class.java) Any() else throw e
			}
		}
	}
}
