/*
 * Logs each request's URL, method and headers, plus the response code and body text, then rebuilds
 * the response around a fresh body holding those same bytes so later conversion can still read it.
 */
package pl.norratix.network.net

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

internal class DebugInterceptor : Interceptor, AnkoLogger {
	override fun intercept(chain: Interceptor.Chain?): Response? {
		val response = chain?.proceed(chain.request())
		val oldBody = response?.body()
		val bodyString = response?.body()?.string()

		val request = chain?.request()
		val headers = chain?.request()?.headers()
		// With no headers the range 0..0 still runs once, logging null for both name and value.
		val headerIndices = headers?.names()?.indices ?: 0..0
		info { request?.url()?.toString() }
		info { request?.method() }
		for (i in headerIndices) {
			info { "${headers?.name(i)} ${headers?.value(i)}" }
		}
		info { "Code ${response?.code()}" }
		info { bodyString }

		// We have to create a new body, not to confuse reponse conversion.
		val newResponse = response
			?.newBuilder()
			?.body(ResponseBody.create(oldBody?.contentType(),
				bodyString?.toByteArray())
			)?.build()

		return newResponse
	}
}
