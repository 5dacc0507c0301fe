/*
 * Fills one list card from a MessageItem, or swaps the card for a lone undo button while the item
 * awaits removal. bindMessage is the only entry point. Its normal branch hands time, image,
 * attachments and bookmark to private helpers. Both branches set or clear the item's tap and
 * long-press handlers and the undo handler, so a reused holder does not act on a message bound
 * earlier. Views are looked up by id lazily, on first access, and then cached.
 */
package pl.norratix.ui.adapter.holder

import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.setBackgroundColor
import org.jetbrains.anko.setBackgroundResource
import org.jetbrains.anko.setImageResource
import pl.norratix.extensions.copyMessageToClipboard
import pl.norratix.extensions.hide
import pl.norratix.extensions.loadUrl
import pl.norratix.extensions.show
import pl.norratix.infolock.R
import pl.norratix.model.AttachmentItem
import pl.norratix.model.MessageItem
import pl.norratix.model.MessageTimeModel

class MessageCardViewHolder(itemView: View, val itemClick: (Int, MessageItem) -> Unit, val bookmarkClick: (String) -> Unit) : RecyclerView.ViewHolder(itemView) {

    val text: TextView by lazy { itemView.findViewById<TextView>(R.id.feed_message_content) }
    val attachment: View by lazy { itemView.findViewById<View>(R.id.feed_message_attachment) }
    val image: ImageView by lazy { itemView.findViewById<ImageView>(R.id.feed_message_image) }
    val source: TextView by lazy { itemView.findViewById<TextView>(R.id.feed_message_source) }
    val time: TextView by lazy { itemView.findViewById<TextView>(R.id.feed_message_time) }
    val bookmark: ImageView by lazy { itemView.findViewById<ImageView>(R.id.feed_message_bookmark) }
    val undoButton: View by lazy { itemView.findViewById<View>(R.id.undo_button) }
    val container: View by lazy { itemView.findViewById<View>(R.id.feed_message_container) }
    val divider: View by lazy { itemView.findViewById<View>(R.id.feed_message_divider) }

    /**
     * A pendingRemoval of true hides all content and makes the undo button call the undo lambda.
     */
    fun bindMessage(message: MessageItem, pendingRemoval: Boolean, undo: () -> Unit)
    {
        if (pendingRemoval) {
            container.hide()

            undoButton.show()
            undoButton.setOnClickListener {
                undo()
            }
            // The item's own taps would still open or copy the message bound before.
            itemView.setOnClickListener(null)
            itemView.setOnLongClickListener(null)
        } else {
            itemView.setBackgroundColor(Color.WHITE)

            container.show()

            text.text = Html.fromHtml(message.content)
            // Unread messages are shown in bold.
            text.setTypeface(null, if(message.isRead) Typeface.NORMAL else Typeface.BOLD)
            // Link spans for addresses and numbers are added over the already rendered HTML text.
            Linkify.addLinks(text, Linkify.ALL)

            handleSentTime(message.isRead, message.time)

            handleImage(message.images)

            source.text = message.services

            // Audios count as attachments too. The indicator appears if either list has entries or
            // a poll id is present.
            handleAttachments(message.otherFiles + message.audios, message.pollId)

            handleBookmark(message.id, message.isFavourite)

            itemView.setOnClickListener {
                // The position is read when the tap happens rather than at bind time. It can be
                // RecyclerView.NO_POSITION if the holder is no longer laid out.
                itemClick(adapterPosition, message)
            }

            itemView.setOnLongClickListener {
                itemView.context.copyMessageToClipboard(message)
                // Returning true consumes the long press, so no click fires after the copy.
                return@setOnLongClickListener true
            }

            undoButton.hide()
            // A no-op replaces the undo handler so the hidden button cannot run an undo lambda
            // from an earlier bind.
            undoButton.setOnClickListener { }
        }
    }

    private fun handleBookmark(id: String, favourite: Boolean) {
        if(favourite) bookmark.setImageResource(R.drawable.favorite_check)
        else bookmark.setImageResource(R.drawable.favorite_outline)
        bookmark.setOnClickListener {
            bookmarkClick(id)
        }
    }

    private fun handleSentTime(isRead: Boolean, model: MessageTimeModel) {
        time.show()
        time.text = model.time

        // Unread messages get the new-message background behind their time.
        time.setBackgroundResource(if(!isRead) R.drawable.new_message_background else R.drawable.old_message_background)
    }

    private fun handleImage(images: List<AttachmentItem>)
    {
        if(images.isEmpty())
        {
            image.hide()
            divider.show()
        }
        else
        {
            image.show()
            // Only the first image is loaded. With three images, images[0] is shown and the
            // divider is hidden.
            image.loadUrl(images[0].url)
            divider.hide()
        }
    }

    private fun handleAttachments(attachments: List<AttachmentItem>, pollId: String?)
    {
        // An empty list with a null or empty pollId hides the indicator. An empty list with a
        // non-empty pollId shows it.
        if(attachments.isNotEmpty() || !pollId.isNullOrEmpty()) attachment.show()
        else attachment.hide()
    }
}
