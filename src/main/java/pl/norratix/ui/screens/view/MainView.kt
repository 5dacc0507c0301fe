/*
 * Inflates the main screen, binds its views lazily and forwards user actions to the MainScreen
 * presenter. Assigning messages sets up the sender drawer and message list on first use, then
 * hands the new list to the message adapter and closes the drawer. The logo, write-to-us and
 * sender-switch properties are write-only and push their state straight into views. The presenter
 * calls refreshMessages and the label methods to update the list after changes.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wealthfront.magellan.BaseScreenView

import kotlin.properties.Delegates

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.internals.AnkoInternals

import pl.norratix.extensions.hide
import pl.norratix.extensions.loadUrl
import pl.norratix.extensions.show
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.model.MessagesList
import pl.norratix.model.SelectableSenderList
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.adapter.MessageAdapter
import pl.norratix.ui.adapter.SelectableSenderAdapter
import pl.norratix.ui.adapter.helper.SimpleItemTouchHelperCallback
import pl.norratix.ui.screens.MainScreen

class MainView(ctx: Context) : BaseScreenView<MainScreen>(ctx), ToolbarManager, AnkoLogger {
    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val toolbarTitleView: TextView by lazy { findViewById<TextView>(R.id.sender_name) }
    private val logoView: ImageView by lazy { findViewById<ImageView>(R.id.sender_icon) }
    private val drawer: DrawerLayout by lazy { findViewById<DrawerLayout>(R.id.drawer) }
    private val senderList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.senders) }
    private val messagesList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.messages) }
    private val newMessagesLabel: View by lazy { findViewById<View>(R.id.new_message_label) }

    /**
     * Reading goes to ToolbarManager's implementation, while writing only sets the title TextView.
     */
    override var toolbarTitle: String
        get() = super.toolbarTitle
        set(value) {
            toolbarTitleView.text = value
        }

    var logo: String
        get() = AnkoInternals.noGetter()
        set(value) {
            // An empty URL shows the bundled placeholder image instead of attempting a load.
            if(value.isEmpty()) logoView.setImageResource(R.drawable.placeholder_logo)
            else logoView.loadUrl(value)
        }

    /**
     * Every assignment calls initMessagesIfNeeded, but that setup runs only once because it checks
     * for an existing adapter. The update is posted so it runs later on the view's UI queue, not
     * inside the setter.
     */
    var messages: MessagesList by Delegates.observable(MessagesList(emptyList())) { prop, old, new ->
        // setup:
        initMessagesIfNeeded()

        // update list:
        post {
            messageAdapter.messages = new
            drawer.closeDrawer(Gravity.RIGHT, true)
        }
    }

    init {
        // Attaches the layout to this view, so every lazy findViewById above can resolve only
        // after this line runs.
        inflate(context, R.layout.screen_main, this)

        // The screen is read only when the click happens, which is after the presenter has been
        // attached.
        findViewById<View>(R.id.write_to_us).setOnClickListener { screen.onWriteToUsClick() }
    }

    var isWriteToUsVisible: Boolean
        get() = AnkoInternals.noGetter()
        set(value) {
            findViewById<View>(R.id.write_to_us).apply {
                visibility = if (value) View.VISIBLE else View.GONE
            }
        }

    var isSenderSwitchVisible: Boolean
        get() = AnkoInternals.noGetter()
        set(value) {
            toolbarMenu.findItem(R.id.action_change_sender).isVisible = value
            // Locking the drawer closed keeps it from being swiped open while sender switching is
            // hidden.
            drawer.setDrawerLockMode(if (value) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }

    fun openDrawer() {
        // Refreshes the sender rows before showing them. The adapter stays null until the first
        // messages assignment, so the safe call skips the refresh in that case.
        senderList.adapter?.notifyDataSetChanged()
        drawer.openDrawer(Gravity.RIGHT, true)
    }

    private val senders by lazy { SelectableSenderList(DataReader.sendersBasicData()) }
    private val messageAdapter by lazy { MessageAdapter(messages) }

    /**
     * The default of -1 means a full refresh. Any other value is treated as one removed row: for
     * example, refreshMessages(3) first takes the current messages and then animates the removal
     * of row 3.
     */
    fun refreshMessages(position: Int = -1) {
        messageAdapter.messages = messages
        if(position == -1) {
            messageAdapter.notifyDataSetChanged()
        } else {
            messageAdapter.notifyItemRemoved(position)
        }
    }

    fun showNewMessagesLabel() {
        newMessagesLabel.show()
    }
    fun hideNewMessagesLabel() {
        newMessagesLabel.hide()
    }

    /**
     * Called only from the messages observer. The lazy adapters are declared below init, so this
     * must not run during construction.
     */
    private fun initMessagesIfNeeded() {
        senderList.apply {
            if (adapter == null) {
                layoutManager = LinearLayoutManager(this@MainView.context)
                // Choosing a sender updates the logo, title and write-to-us button, then asks the
                // screen to reload messages and refresh the change-sender icon.
                adapter = SelectableSenderAdapter(senders, { item ->
                    logo = item.logoUrl
                    toolbarTitle = item.name
                    isWriteToUsVisible = item.hasDualCommunication
                    screen.loadMessagesAsync()
                    screen.updateChangeSenderIcon()
                })
            }
        }
        messagesList.apply {
            if (adapter == null) {
                layoutManager = LinearLayoutManager(this@MainView.context)
                adapter = messageAdapter.apply {
                    itemClick { position, item -> screen.onMessageClick(item) }
                    bookmarkClick { messageId -> screen.onBookmarkClick(messageId) }
                    delete { messageId, position -> screen.onMessageDelete(messageId, position) }
                }
                // Lets the adapter's scroll listener trigger loading of further messages.
                addOnScrollListener(messageAdapter.loadMoreOnScroll)

                // Swipe and drag gestures on rows are passed to the message adapter through this
                // callback.
                val callback = SimpleItemTouchHelperCallback(messageAdapter)
                val touchHelper = ItemTouchHelper(callback)
                touchHelper.attachToRecyclerView(this)
            }
        }
    }

}
