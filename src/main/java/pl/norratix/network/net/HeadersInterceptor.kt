/*
 * Adds platform, app version, revision and device ID headers to each request passing through, plus
 * a user header only when a user ID is stored, then sends the rebuilt request down the chain.
 */
package pl.norratix.network.net

import okhttp3.Interceptor
import okhttp3.Response
import pl.norratix.infolock.BuildConfig
import pl.norratix.prefs.AppPreferences

internal class HeadersInterceptor : Interceptor {

	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request()
		val newRequest = request.newBuilder()
			.method(request.method(), request.body())
			.addHeader(PLATFORM, "android")
			.addHeader(VERSION, BuildConfig.VERSION_NAME)
			.addHeader(REVISION, BuildConfig.LAST_REVISION)
			.addHeader(DEVICE, AppPreferences.deviceId)

		// Requests made before any user ID is stored carry no user header.
		if (AppPreferences.hasUserId) {
			newRequest.addHeader(USER, AppPreferences.userId)
		}

		return chain.proceed(newRequest.build())
	}

	companion object {
		private const val PLATFORM = "X-NORRATIX-PLATFORM"
		private const val VERSION = "X-NORRATIX-VERSION"
		private const val REVISION = "X-NORRATIX-REVISION"
		private const val DEVICE = "X-NORRATIX-DEVICE"
		private const val USER = "X-NORRATIX-USER"
	}
}
