/*
 * A DefaultSubscriber that, when its view is a LoadingView, shows the progress bar on creation and
 * hides it on completion or error, after the parent's handling runs.
 */
package pl.norratix.rx

import android.view.View
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import pl.norratix.ui.LoadingView
import java.net.SocketTimeoutException

open class ViewSubscriber<T>(private val view: View?) : DefaultSubscriber<T>(), AnkoLogger {

  init {
    (view as? LoadingView)?.showLoadingProgress()
  }

  override fun onCompleted() {
    super.onCompleted()
    (view as? LoadingView)?.onFinishLoading()
  }

  override fun onError(e: Throwable?) {
    super.onError(e)
    info("err ${e?.cause}")
    (view as? LoadingView)?.onFinishLoading()
    if (e is SocketTimeoutException) {
    } else {
    }
  }

}
