package pl.norratix.rx

import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Makes an Observable<T> call from an Observable<Response<T>> one and maps it through
 * OperatorMapResponseToBodyOrError, so a 304 revalidation of a cached response reaches subscribers
 * as NotModifiedThrowable. Other return types go to the RxJava adapter unchanged.
 */
class CacheRxJavaCallAdapterFactory private constructor(private val delegate: RxJavaCallAdapterFactory) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val bodyType = (returnType as? ParameterizedType)?.let { getParameterUpperBound(0, it) }
        if (getRawType(returnType) != Observable::class.java || bodyType == null || getRawType(bodyType) == Response::class.java) {
            return delegate.get(returnType, annotations, retrofit)
        }
        val responseType = TypeToken.getParameterized(Observable::class.java,
                TypeToken.getParameterized(Response::class.java, bodyType).type).type
        @Suppress("UNCHECKED_CAST")
        val responseAdapter = delegate.get(responseType, annotations, retrofit) as CallAdapter<Any, Observable<Response<Any>>>
        return object : CallAdapter<Any, Observable<Any>> {
            override fun responseType(): Type = responseAdapter.responseType()

            override fun adapt(call: Call<Any>): Observable<Any> =
                    responseAdapter.adapt(call).lift(OperatorMapResponseToBodyOrError.instance<Any>())
        }
    }

    companion object {
        /**
         * Calls run on the io scheduler.
         */
        fun createWithIoScheduler() = CacheRxJavaCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
    }
}
