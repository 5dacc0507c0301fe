// Stand-in for RxDownloader's com.esafirm.rxdownloader.RxDownloader (not served): downloads a
// DownloadManager.Request's URL into its destination with OkHttp instead of the system's download
// manager, and emits the saved file's path on the main thread.
package com.esafirm.rxdownloader

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RxDownloader private constructor() {

    private val client = OkHttpClient()

    fun download(request: DownloadManager.Request): Observable<String> {
        // The request keeps its URL and destination in private fields and has no getters for them.
        val url = field(request, "mUri")
        val destination = File(field(request, "mDestinationUri").path!!)
        return Observable.fromCallable {
            client.newCall(Request.Builder().url(url.toString()).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
                destination.parentFile?.mkdirs()
                destination.outputStream().use { response.body()!!.byteStream().copyTo(it) }
            }
            destination.path
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private fun field(request: DownloadManager.Request, name: String): Uri {
        val field = DownloadManager.Request::class.java.getDeclaredField(name)
        field.isAccessible = true
        return field.get(request) as Uri
    }

    companion object {
        private val instance = RxDownloader()

        /** The download goes through OkHttp, which needs no context. */
        @JvmStatic
        fun getInstance(context: Context?): RxDownloader = instance
    }
}
