/*
 * Builders that create a DefaultSubscriber or ViewSubscriber and run a configuration lambda on it
 * before returning it or subscribing with it. The Observable extensions first move delivery to the
 * Android main thread, so callbacks set in the lambda run on the UI thread.
 */
package pl.norratix.rx

import android.view.View
import pl.norratix.ui.LoadingView
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

inline fun <T> viewSubscriber(view: View?, init: ViewSubscriber<T>.() -> Unit): ViewSubscriber<T> {
  val subscriber = ViewSubscriber<T>(view)

  subscriber.init()
  return subscriber
}

inline fun <T> defaultSubscriber(init: DefaultSubscriber<T>.() -> Unit): DefaultSubscriber<T> {
  val subscriber = DefaultSubscriber<T>()

  subscriber.init()
  return subscriber
}

inline fun <T> Observable<T>.defaultSubscriptionOnUiThread(view: LoadingView? = null, init: DefaultSubscriber<T>.() -> Unit): Subscription {
  return observeOn(AndroidSchedulers.mainThread())
      .subscribe(DefaultSubscriber<T>(view)
          .apply { init() })
}

/**
 * ViewSubscriber shows the view's progress when it is constructed, so the loading indicator
 * appears here, before any item arrives.
 */
inline fun <T> Observable<T>.viewSubscriptionOnUiThread(view: View? = null, init: ViewSubscriber<T>.() -> Unit): Subscription {
  return observeOn(AndroidSchedulers.mainThread())
      .subscribe(ViewSubscriber<T>(view)
          .apply { init() })
}
