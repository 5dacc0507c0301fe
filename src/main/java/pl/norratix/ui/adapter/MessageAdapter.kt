/*
 * Shows message cards a page at a time, with swipe-to-delete that the user can undo. loadMoreItems
 * adds a loader row, then after 1.5 s widens count by one page. A swipe marks the id as pending
 * and schedules a deletion on handler, kept in pendingRunnables. The undo callback given to each
 * bound card cancels that deletion; otherwise onDelete fires after the timeout. Set the callbacks
 * with itemClick, bookmarkClick and delete before rows are created or a deletion fires.
 */
package pl.norratix.ui.adapter

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import pl.norratix.infolock.R
import pl.norratix.model.MessageItem
import pl.norratix.model.MessagesList
import pl.norratix.ui.adapter.helper.ItemSwipeOnlyTouchHelperAdapter
import pl.norratix.ui.adapter.helper.ItemTouchHelperAdapter
import pl.norratix.ui.adapter.holder.MessageCardViewHolder

/**
 * Shows messages a page at a time. Rows after count stay hidden until loadMoreItems reveals them,
 * which loadMoreOnScroll calls once a list it is added to is scrolled to its end.
 */
open class MessageAdapter(_messages: MessagesList) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemSwipeOnlyTouchHelperAdapter {

    /**
     * These are lateinit, so reading one before its setter runs throws. The first row creation
     * reads onItemClick and onBookmarkClick.
     */
    lateinit var onItemClick: (Int, MessageItem) -> Unit
    lateinit var onBookmarkClick: (String) -> Unit
    lateinit var onDelete: (String, Int) -> Unit

    companion object {
        private const val VIEW_TYPE_REG = 0
        private const val VIEW_TYPE_LOADER = 1
        private const val PAGE_SIZE = 20
    }

    inner class LoaderVH(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Replacing the list keeps the rows already shown (at least one page) and redraws all rows.
     */
    var messages: MessagesList by Delegates.observable(_messages) {
        _, _, _ ->
        count = minOf(maxOf(count, PAGE_SIZE), messages.size)
        notifyDataSetChanged()
    }

    private var isLoading = false
    /**
     * Starts at one page, or at the whole list if it is shorter: 12 messages give 12 and 45 give
     * 20.
     */
    var count: Int = if (messages.size < PAGE_SIZE) messages.size else PAGE_SIZE

    fun itemClick(func: (Int, MessageItem) -> Unit) {
        onItemClick = func
    }

    fun bookmarkClick(func: (String) -> Unit) {
        onBookmarkClick = func
    }

    fun delete(func: (String, Int) -> Unit) {
        onDelete = func
    }

    /**
     * While loading, the row added by count++ is the last one and shows the loader instead of a
     * message.
     */
    override fun getItemViewType(position: Int): Int = if (position == count - 1 && isLoading) VIEW_TYPE_LOADER else VIEW_TYPE_REG

    override fun getItemCount() = count

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_REG)
            return MessageCardViewHolder(inflateLayout(parent, R.layout.regular_msg_list_item), onItemClick, onBookmarkClick)
        else
            return LoaderVH(inflateLayout(parent, R.layout.item_list_loader))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loader row has no message to bind.
        if (holder is LoaderVH) return

        val item = messages[position]
        val id = item.id

        (holder as? MessageCardViewHolder)?.bindMessage(item, itemsPendingRemoval.contains(item.id)) {
            pendingRunnables[id]?.let { handler.removeCallbacks(it) }
            pendingRunnables.remove(id)
            itemsPendingRemoval.remove(id)

            notifyItemChanged(messages.indexOf(item))
        }

    }

    private fun inflateLayout(parent: ViewGroup, layout: Int): View {
        return LayoutInflater.from(parent.context).inflate(layout, parent, false)
    }

    override fun isPendingDismissal(position: Int): Boolean = itemsPendingRemoval.contains(messages[position].id)

    override fun onItemDismiss(position: Int) {
        val item = messages[position]
        val id = item.id

        // A second swipe on a row that is already pending is ignored, so each id has at most one
        // scheduled runnable.
        if (!itemsPendingRemoval.contains(id)) {
            itemsPendingRemoval.add(id)
            notifyItemChanged(position)

            val pendingRemovalRunnable = Runnable {
                itemsPendingRemoval.remove(id)
                pendingRunnables.remove(id)
                // onDelete gets the position recorded at swipe time, not a recomputed one.
                onDelete(id, position)
            }

            handler.postDelayed(pendingRemovalRunnable, ItemTouchHelperAdapter.PENDING_REMOVAL_TIMEOUT)
            pendingRunnables[id] = pendingRemovalRunnable
        }
    }

    private val itemsPendingRemoval: MutableList<String> = mutableListOf()
    private val pendingRunnables: HashMap<String, Runnable> = hashMapOf()
    /**
     * This Handler is tied to the looper of the thread that builds the adapter, and the delayed
     * deletions run there.
     */
    private val handler = Handler()

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        return super<ItemSwipeOnlyTouchHelperAdapter>.onItemMove(fromPosition, toPosition)
    }

    // Loads more messages once the list has been scrolled to its end.
    val loadMoreOnScroll = object: RecyclerView.OnScrollListener(){
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int){
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            // This fires when the last visible index reaches the item count. firstVisibleItem is
            // -1 when nothing is laid out. Posting moves the adapter change out of the scroll
            // callback, because RecyclerView rejects data updates made there.
            if (firstVisibleItem + layoutManager.childCount >= totalItemCount && firstVisibleItem >= 0) {
                recyclerView.post { loadMoreItems() }
            }
        }
    }

    fun loadMoreItems() {
        if (isLoading) return
        if (count == messages.size) return

        // With 45 messages and count 20, forcedCount is 40 and count becomes 21, so row 20 is the
        // loader; after 1500 ms count is 40. The next call stops at 45, capped by the list size.
        var forcedCount = count + PAGE_SIZE;
        count++;
        isLoading = true;
        notifyDataSetChanged();

        Handler(Looper.getMainLooper()).postDelayed({
            count = if (forcedCount > messages.size) messages.size else forcedCount
            isLoading = false
            notifyDataSetChanged()
        }, 1500)
    }

}
