/*
 * Shows a screen's message list: after inflation, initMessages builds an adapter whose item click,
 * bookmark and delete callbacks are forwarded to the owning screen, and attaches the adapter's
 * scroll listener and a touch helper. refreshMessages then replaces the adapter's data; because
 * the adapter is lateinit, initMessages must run first.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wealthfront.magellan.BaseScreenView
import pl.norratix.infolock.R
import pl.norratix.model.MessagesList
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.adapter.MessageAdapter
import pl.norratix.ui.adapter.helper.SimpleItemTouchHelperCallback
import pl.norratix.ui.screens.FilteredMessagesScreen

class FilteredMessagesView(ctx: Context) : BaseScreenView<FilteredMessagesScreen>(ctx), ToolbarManager {

    override val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    /**
     * Lazy so the lookup runs only after init has inflated the layout.
     */
    private val messagesList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.messages) }
    /**
     * Assigned only in initMessages; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var messageAdapter: MessageAdapter

    init {
        inflate(ctx, R.layout.screen_filtered_messages, this)
    }

    fun initMessages(messages: MessagesList) {
        messageAdapter = MessageAdapter(messages).apply {
            itemClick { pos, messageItem ->
                screen.onMessageClick(messageItem)
            }

            bookmarkClick { id ->
                screen.onBookmarkClick(id)
            }

            // Both the id and the adapter position reach the screen.
            delete { id, pos ->
                screen.onMessageDelete(id, pos)
            }
        }

        messagesList.layoutManager = LinearLayoutManager(context)
        messagesList.adapter = messageAdapter
        messagesList.addOnScrollListener(messageAdapter.loadMoreOnScroll)
        // Touch gestures on rows are handled through the adapter via this callback.
        ItemTouchHelper(SimpleItemTouchHelperCallback(messageAdapter)).attachToRecyclerView(messagesList)
    }

    // A position of -1 refreshes the whole list; otherwise only the removed item is animated.
    fun refreshMessages(messages: MessagesList, position: Int = -1) {
        // The list is swapped before notifying, so the adapter rebinds from the new data.
        messageAdapter.messages = messages
        if (position == -1)
            messageAdapter.notifyDataSetChanged()
        else
            messageAdapter.notifyItemRemoved(position)
    }

}
