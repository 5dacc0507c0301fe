/*
 * RecyclerView that smoothly scrolls to its last item whenever the adapter reports a full data
 * change, moving its observer across adapter swaps.
 */
package pl.norratix.ui.component

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class ChatRecyclerView : RecyclerViewEmptySupport {

    private val itemObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            // Only onChanged is overridden, so range notifications don't scroll; with 5 items it
            // scrolls to position 4.
            val count = adapter?.itemCount ?: 0
            if (count > 0) {
                smoothScrollToPosition(count - 1)
            }
        }
    }

    constructor(context: Context)
            : this(context, null)

    constructor(context: Context, set: AttributeSet?)
            : this(context, set, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun setAdapter(adapter: Adapter<*>?) {
        // Detaches the observer from the old adapter first, so that adapter no longer triggers
        // scrolling.
        this.adapter?.unregisterAdapterDataObserver(itemObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(itemObserver)
    }

}
