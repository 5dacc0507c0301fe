/*
 * Shows a separate empty view instead of the list when the adapter has no items and a caller-given
 * condition holds, and shows the list otherwise. setAdapter moves one shared observer from the old
 * adapter to the new one and runs it at once, so visibility is right from the start and is
 * rechecked on each full change, insert or removal.
 */
package pl.norratix.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import pl.norratix.extensions.hide
import pl.norratix.extensions.show

open class RecyclerViewEmptySupport : RecyclerView {

    private var emptyViewShowConditions: () -> Boolean = { true }

    var emptyView: View? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    val observer: AdapterDataObserver = object : AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()

            // With no adapter or no emptyView the else branch runs, so the list stays visible.
            if (adapter != null
                    && emptyView != null
                    && adapter?.itemCount == 0
                    && emptyViewShowConditions()) {

                emptyView?.show()
                this@RecyclerViewEmptySupport.hide()

            } else {

                emptyView?.hide()
                this@RecyclerViewEmptySupport.show()
            }
        }

        // Inserts and removals can empty or fill the list as well.
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
    }

    fun emptyViewShownConditions(f: () -> Boolean) {
        // Storing a new condition does not recheck visibility; it takes effect on the next
        // observer run.
        emptyViewShowConditions = f
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // At this point this.adapter is still the old adapter, so the observer is detached before
        // the swap and the old adapter can no longer toggle the views.
        this.adapter?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        observer.onChanged()
    }
}
