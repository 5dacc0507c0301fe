/*
 * Builds the chat screen by inflating the message layout and a progress bar overlay into itself,
 * then routes each chat input action (audio, video, gallery, camera, send) to the matching
 * callback on the owning screen. The screen supplies messages through setMessages, which installs
 * a ChatMessageAdapter whose clicks also go back to the screen. refreshMessages only has an effect
 * once setMessages has installed that adapter.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.wealthfront.magellan.BaseScreenView
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.attempt
import pl.norratix.extensions.setReversedOrderLayoutManager
import pl.norratix.infolock.R
import pl.norratix.model.ChatMessagesList
import pl.norratix.model.SenderBasicData
import pl.norratix.ui.LoadingView
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.adapter.ChatMessageAdapter
import pl.norratix.ui.component.ChatRecyclerView
import pl.norratix.ui.component.chatinput.ChatInputView
import pl.norratix.ui.screens.SendMessageScreen

class SendMessageView(ctx: Context) : BaseScreenView<SendMessageScreen>(ctx), ToolbarManager, LoadingView, AnkoLogger {

    /**
     * These lazy lookups resolve on first access, so nothing may touch them before the layouts are
     * inflated in init.
     */
    private val list by lazy { findViewById<ChatRecyclerView>(R.id.direct_communication_list) }
    private val empty by lazy { findViewById<View>(R.id.direct_communication_empty) }
    private val chatInput by lazy { findViewById<ChatInputView>(R.id.direct_communication_input) }

    override val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    override val progressBar by lazy { findViewById<View>(R.id.progress_bar) }

    init {
        // Inflation has to come before the chatInput access below, because that access triggers
        // the lazy findViewById lookup.
        View.inflate(ctx, R.layout.screen_send_message, this)
        View.inflate(ctx, R.layout.progress_bar, this)

        chatInput.apply {
            audio {
                screen.audioClick()
            }
            video {
                screen.videoClick()
            }
            gallery {
                screen.getPictureClick()
            }
            camera {
                screen.takePictureClick()
            }
            send {
                screen.sendMessage(it)
            }
        }
    }

    /**
     * Each call replaces the adapter with a new ChatMessageAdapter built from these messages and
     * this sender.
     */
    fun setMessages(sender: SenderBasicData, messages: ChatMessagesList) {
        list.emptyView = empty
        list.setReversedOrderLayoutManager()
        list.adapter = ChatMessageAdapter(messages, sender).apply {
            imageClick { _, path ->
                screen.onImageClick(path)
            }
            videoClick {
                screen.onVideoClick(it)
            }
            fileClick {
                screen.onFileClick(it)
            }
        }
        // With 5 messages this scrolls to index 4. With none the target is -1, and attempt catches
        // any exception the scroll throws.
        attempt {
            list.smoothScrollToPosition((list.adapter?.itemCount ?: 0) - 1)
        }

        // Keep the last message visible when the layout height changes (e.g. keyboard shown)
        list.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (bottom != oldBottom) {
                // The count is read when the height changes, not when the message list was set.
                val count = list.adapter?.itemCount ?: 0
                // The 100 ms delay lets the resized layout settle before jumping straight to the
                // last item without animation.
                list.postDelayed({
                    list.scrollToPosition(count - 1)
                }, 100)
            }
        }
    }

    /**
     * If setMessages has not run, the safe cast yields null and the call does nothing.
     */
    fun refreshMessages(messages: ChatMessagesList) {
        (list.adapter as? ChatMessageAdapter)?.apply {
            this.messages = messages
            // Groups are recalculated before notifyDataSetChanged so the rebound rows see the
            // regrouped data.
            calculateGroups()
            notifyDataSetChanged()
        }
    }

    fun clearInput() {
        chatInput.clear()
    }
}
