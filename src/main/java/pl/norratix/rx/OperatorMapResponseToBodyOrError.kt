/*
 * Turns a stream of Retrofit responses into a stream of bodies through lift. A successful response
 * emits its body, a cache-validated 304 ends the stream with NotModifiedThrowable, and any other
 * unsuccessful response ends it with an HttpException. Completion and upstream errors pass
 * straight through.
 */
package pl.norratix.rx

import retrofit2.Response
import retrofit2.adapter.rxjava.HttpException
import rx.Observable
import rx.Subscriber

class OperatorMapResponseToBodyOrError<T>() : Observable.Operator<T, Response<T>> {
    override fun call(child: Subscriber<in T>): Subscriber<in Response<T>> {
        // Passing child links the two subscriptions, so unsubscribing downstream also unsubscribes
        // this subscriber.
        return object : Subscriber<Response<T>>(child) {
            override fun onCompleted() {
                child.onCompleted()
            }

            override fun onError(e: Throwable) {
                child.onError(e)
            }

            override fun onNext(t: Response<T>) {
                val response = t.raw()
                // A response served purely from the cache has no network response
                if (response.cacheResponse() != null && response.networkResponse()?.code() == HTTP_NOT_MODIFIED) {
                    // When a cache revalidation comes back as 304, the stream errors instead of
                    // emitting the cached body.
                    child.onError(NotModifiedThrowable())
                } else if (t.isSuccessful) {
                    child.onNext(t.body())
                } else {
                    child.onError(HttpException(t))
                }
            }
        }
    }

    companion object {
        private val HTTP_NOT_MODIFIED = 304

        private val INSTANCE = OperatorMapResponseToBodyOrError<Any>()

        /**
         * The operator keeps no state, so one shared instance serves every type parameter.
         */
        fun <R> instance(): OperatorMapResponseToBodyOrError<R> =
                INSTANCE as OperatorMapResponseToBodyOrError<R>
    }
}
