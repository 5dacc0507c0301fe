/*
 * ViewPager that swallows an IllegalArgumentException thrown while deciding whether to intercept a
 * touch, and then reports that it does not intercept.
 */
package pl.norratix.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HackyViewPager constructor(ctx: Context, attributeSet: AttributeSet) : ViewPager(ctx, attributeSet) {

    override fun onInterceptTouchEvent(ev: MotionEvent) = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        false
    }
}
