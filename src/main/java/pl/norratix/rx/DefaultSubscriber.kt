/*
 * Lets callers configure an RxJava Subscriber by assigning lambdas instead of subclassing. Unset
 * next, error and complete handlers are no-ops, while the two special error handlers stay null
 * until set, so their cases fall back to error. An optional LoadingView is told to finish on both
 * terminal events before any handler runs.
 */
package pl.norratix.rx

import pl.norratix.ui.LoadingView
import retrofit2.HttpException
import rx.Subscriber

/**
 * A subscriber built from handlers. A 304 (NotModifiedThrowable) goes to notModified and a 451
 * response to unavailableForLegalReasons when those are set, every other failure to error.
 */
open class DefaultSubscriber<T>(private val loadingView: LoadingView?) : Subscriber<T>() {

  constructor() : this(null)

  private var onNextFn: (T) -> Unit = {}
  private var onErrorFn: (Throwable) -> Unit = {}
  private var onCompleteFn: () -> Unit = {}
  private var onNotModifiedFn: (() -> Unit)? = null
  private var onUnavailableForLegalReasonsFn: (() -> Unit)? = null

  fun next(fn: (T) -> Unit) {
    onNextFn = fn
  }

  fun error(fn: (Throwable) -> Unit) {
    onErrorFn = fn
  }

  fun complete(fn: () -> Unit) {
    onCompleteFn = fn
  }

  fun notModified(fn: () -> Unit) {
    onNotModifiedFn = fn
  }

  fun unavailableForLegalReasons(fn: () -> Unit) {
    onUnavailableForLegalReasonsFn = fn
  }

  override fun onNext(t: T) {
    onNextFn(t)
  }

  override fun onCompleted() {
    loadingView?.onFinishLoading()
    onCompleteFn()
  }

  override fun onError(e: Throwable?) {
    loadingView?.onFinishLoading()
    // Copied to locals so Kotlin can smart-cast them to non-null inside the when.
    val notModified = onNotModifiedFn
    val unavailableForLegalReasons = onUnavailableForLegalReasonsFn
    // Checked in order; a 304 or 451 without its handler reaches error, and a null throwable is
    // replaced so error never receives null.
    when {
      e is NotModifiedThrowable && notModified != null -> notModified()
      e is HttpException && e.code() == HTTP_UNAVAILABLE_FOR_LEGAL_REASONS && unavailableForLegalReasons != null ->
        unavailableForLegalReasons()
      else -> onErrorFn(e ?: NullPointerException("onError without a throwable"))
    }
  }

  companion object {
    private const val HTTP_UNAVAILABLE_FOR_LEGAL_REASONS = 451
  }
}
