/*
 * Location view that runs the given onClick for each click, listening only between attach and
 * detach, when the click subscription is created and then unsubscribed.
 */
package pl.norratix.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import com.jakewharton.rxbinding.view.RxView
import pl.norratix.infolock.R
import rx.Subscription

/**
 * The lint check is suppressed because the only constructor takes a lambda and no AttributeSet, so
 * this view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class LocationView(context: Context, val onClick: () -> Unit) : FrameLayout(context) {

    private var subscription: Subscription? = null

    init {
        inflate(context, R.layout.view_location, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        subscription = RxView.clicks(this).subscribe { onClick() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscription?.unsubscribe()
    }
}
