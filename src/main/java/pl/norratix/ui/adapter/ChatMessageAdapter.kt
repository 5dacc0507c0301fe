package pl.norratix.ui.adapter

import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import pl.norratix.extensions.hide
import pl.norratix.extensions.inflateLayout
import pl.norratix.extensions.loadUrl
import pl.norratix.extensions.show
import pl.norratix.extensions.url
import pl.norratix.infolock.R
import pl.norratix.model.AttachmentItem
import pl.norratix.model.ChatMessageItem
import pl.norratix.model.ChatMessagesList
import pl.norratix.model.SenderBasicData
import pl.norratix.ui.component.AudioPreview

/**
 * Adapter for chat messages to use in a RecyclerView.
 *
 * In construction it groups messages by day and sorts the groups by date ascending (oldest first).
 * Each group is preceded by a date header.
 *
 * To render messages with additional image / video or file you need to listen
 * to click events with [imageClick], [videoClick] and [fileClick].
 *
 * If the messages list has been replaced call [calculateGroups] before notifying the adapter.
 *
 * @param messages chat messages list
 * @param sender who sends messages used to render avatar icon
 * @see ChatMessagesList
 * @see ChatMessageGroup
 */
class ChatMessageAdapter(var messages: ChatMessagesList, private val sender: SenderBasicData) :
	RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	private val ITEM_USER = 1
	private val ITEM_ADMIN = 2
	private val ITEM_DATE = 3
	private var groups: List<ChatMessageGroup> = emptyList()
	private var headersPosition: List<DateHeaderPosition> = emptyList()
	private var onImageClick: ((image: View, url: String) -> Unit)? = null
	private var onVideoClick: ((params: AttachmentItem) -> Unit)? = null
	private var onFileClick: ((params: AttachmentItem) -> Unit)? = null

	init {
		calculateGroups()
	}

	fun imageClick(func: (image: View, url: String) -> Unit) {
		onImageClick = func
	}

	fun videoClick(func: (params: AttachmentItem) -> Unit) {
		onVideoClick = func
	}

	fun fileClick(func: (params: AttachmentItem) -> Unit) {
		onFileClick = func
	}

	private fun getGroupComparator(): Comparator<ChatMessageGroup> {
		return Comparator { g, g2 ->
			val (year, month, day) = g.date
			val (otherYear, otherMonth, otherDay) = g2.date
			year.compareTo(otherYear).takeIf { it != 0 }
					?: month.compareTo(otherMonth).takeIf { it != 0 }
					?: day.compareTo(otherDay)
		}
	}

	/**
	 * Group messages by date.
	 *
	 * Method is used in initialisation.
	 * It calculates how many messages a group has and calculates position
	 * for each header.
	 */
	fun calculateGroups() {
		// Groups by calendar day. groupBy keeps the list's order for messages within a group; only
		// the groups themselves are sorted.
		groups = messages.groupBy { MessageDate(
			it.time.year,
			it.time.monthOfYear,
			it.time.dayOfMonth
		) }
			.entries.map { ChatMessageGroup(it.key, it.value) }
			.sortedWith(getGroupComparator())
		// Reset first, because the loop appends with += and would otherwise keep headers from a
		// previous call.
		headersPosition = emptyList()
		// Header position is the message count of all earlier groups plus one slot per earlier
		// header. With group sizes 3 and 2, headers sit at 0 and 4, and item count is 5 + 2 = 7.
		groups.forEachIndexed { index, group ->
			headersPosition += DateHeaderPosition(
				group.date,
				if (index == 0) 0
				else groups.map { it.messages.size }
						.subList(0, index)
						.sum() + index
			)
		}
	}

	override fun getItemViewType(position: Int): Int {
		// Header positions show the date view, the rest show a message.
		return when (headersPosition.map { it.position }.contains(position)) {
			true -> ITEM_DATE
			false -> if (getItem(position).isFromUser) ITEM_USER else ITEM_ADMIN
		}
	}

	/**
	 * Maps an adapter position to a message, skipping the date headers before it.
	 */
	private fun getItem(position: Int): ChatMessageItem {
		for (index in headersPosition.indices) {
			// The first header past the position marks the end of the previous group. With headers
			// at 0 and 4, position 2 gives groups[0].messages[1]. Positions after the last header
			// fall through to the line below, so 5 gives groups[1].messages[0].
			if (index != 0 && position < headersPosition[index].position + 1) {
				return groups[index - 1].messages[position - headersPosition[index - 1].position - 1]
			}
		}
		return groups.last().messages[position - headersPosition.last().position - 1]
	}

	private fun getHeader(position: Int): DateHeaderPosition {
		val headerIndex = headersPosition.map { it.position }.indexOf(position)
		return headersPosition[headerIndex]
	}

	/**
	 * Implementation of `androidx.recyclerview.widget.RecyclerView.Adapter.onCreateViewHolder`
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		if (viewType == ITEM_ADMIN) {
			return AdminMessageViewHolder(parent.inflateLayout(R.layout.item_chat_message_admin))
		}
		if (viewType == ITEM_USER) {
			return MessageViewHolder(parent.inflateLayout(R.layout.item_chat_message_user))
		}
		if (viewType == ITEM_DATE) {
			val view = parent.inflateLayout(R.layout.item_chat_date)
			return object : RecyclerView.ViewHolder(view) {}
		}
		throw RuntimeException("Unsupported view type $viewType")
	}

	/**
	 * Implementation of `androidx.recyclerview.widget.RecyclerView.Adapter.onBindViewHolder`
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// AdminMessageViewHolder extends MessageViewHolder, so this covers both message types.
		// Every other holder is assumed to be a date header, and getHeader fails on a non-header
		// position.
		if (holder is MessageViewHolder) {
			val message = getItem(position)
			holder.bind(message)
		} else {
			val (year, month, day) = getHeader(position).date
			// Pads the month to two digits but not the day, so day 5 of month 3 shows as
			// "5.03.<year>".
			val monthStr = if (month < 10) "0$month" else month.toString()
			holder.itemView.findViewById<TextView>(R.id.date_view).text = "$day.$monthStr.$year"
		}
	}

	/**
	 * Implementation of `androidx.recyclerview.widget.RecyclerView.Adapter.getItemCount`
	 */
	override fun getItemCount(): Int = messages.size + groups.size

	/**
	 * ViewHolder to display Admin message with the sender logo and additional options:
	 * image, audio, file or video.
	 *
	 * View is bound to a message with [bind] method.
	 *
	 * @param view root view of _item_chat_message_admin_ layout
	 */
	inner class AdminMessageViewHolder(view: View) : MessageViewHolder(view) {
		private val logo by lazy { itemView.findViewById<ImageView>(R.id.chat_message_sender_image) }

		override fun bind(message: ChatMessageItem) {
			super.bind(message)
			// Both branches set the image so a recycled holder never keeps another message's logo.
			if (sender.logoUrl.isNotEmpty()) {
				logo.loadUrl(sender.logoUrl)
			} else {
				logo.setImageResource(R.drawable.placeholder_logo)
			}
		}
	}

	/**
	 * ViewHolder to display User message and additional options:
	 * image, audio, file or video.
	 *
	 * View is bound to a message with [bind] method.
	 *
	 * @param view root view of _item_chat_message_user_ layout
	 */
	open inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		private val text by lazy { itemView.findViewById<TextView>(R.id.chat_message_text) }
		val attachment by lazy { itemView.findViewById<SimpleDraweeView>(R.id.chat_message_attachment_img) }
		private val attachmentAudio by lazy { itemView.findViewById<AudioPreview>(R.id.chat_message_audio) }
		private val attachmentVideo by lazy { itemView.findViewById<View>(R.id.chat_message_attachment_video) }
		private val attachmentFile by lazy { itemView.findViewById<View>(R.id.chat_message_attachment_file) }

		open fun bind(message: ChatMessageItem) {
			if (message.txt.isBlank()) {
				text.hide()
			} else {
				text.show()
				// style tags in the text
				text.text = Html.fromHtml(message.txt)
				// Needed so links produced by Html.fromHtml respond to taps.
				text.movementMethod = LinkMovementMethod()
			}

			// Only one attachment is shown, with priority audio, image, video, file. Each branch
			// hides the other views because recycled holders keep the previous message's state.
			if (message.audio != null) onAudioAttachment(message.audio)
			else if (message.image != null) onImageAttachment(message.image)
			else if (message.video != null) onVideoAttachment(message.video)
			else if (message.file != null) onFileAttachment(message.file)
			else ignoreAttachment()
		}

		private fun onImageAttachment(data: AttachmentItem) {
			attachmentAudio.hide()
			attachmentVideo.hide()
			attachmentFile.hide()
			attachment.show()
			attachment.url(data.url)
			// The callback is read when clicked, so a handler set after binding still applies.
			attachment.setOnClickListener { onImageClick?.invoke(attachment, data.url) }
		}

		private fun onAudioAttachment(data: AttachmentItem) {
			attachmentAudio.data = data
			attachmentAudio.show()
			attachment.hide()
			attachmentVideo.hide()
			attachmentFile.hide()
		}

		private fun onVideoAttachment(data: AttachmentItem) {
			attachmentVideo.show()
			attachmentAudio.hide()
			attachment.hide()
			attachmentFile.hide()
			attachmentVideo.setOnClickListener { onVideoClick?.invoke(data) }
		}

		private fun ignoreAttachment() {
			attachment.hide()
			attachmentAudio.hide()
			attachmentVideo.hide()
			attachmentFile.hide()
		}

		private fun onFileAttachment(data: AttachmentItem) {
			attachmentVideo.hide()
			attachmentAudio.hide()
			attachment.hide()
			attachmentFile.show()
			attachmentFile.setOnClickListener { onFileClick?.invoke(data) }
		}
	}
}
