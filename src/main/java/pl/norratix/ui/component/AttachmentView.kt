/*
 * Base for attachment views that ties an Rx subscription to the window lifecycle: subclasses build
 * it on attach, and it is unsubscribed on detach.
 */
package pl.norratix.ui.component

import android.content.Context
import android.widget.FrameLayout
import pl.norratix.model.AttachmentItem
import rx.Subscription

abstract class AttachmentView(context: Context, val model: AttachmentItem) : FrameLayout(context) {

    private lateinit var subscription: Subscription

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        subscription = subscribe()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Needs a prior attach, because the lateinit field stays unset until onAttachedToWindow
        // runs.
        subscription.unsubscribe()
    }

    abstract protected fun subscribe(): Subscription
    abstract val resId: Int
}
