/*
 * Renders one message on the screen: text with tappable links, an image pager with a page caption,
 * audio, file and location attachments, time, groups, sender logo, bookmark and a poll card. User
 * taps and the view's attach and detach are forwarded to the optional `screen`, which must be set
 * before the view is attached for start to reach it. Child views are found lazily, so they resolve
 * only after init has inflated the layout into this frame.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import java.util.Locale
import pl.norratix.extensions.getString
import pl.norratix.extensions.hide
import pl.norratix.extensions.loadUrl
import pl.norratix.extensions.show
import pl.norratix.extensions.toDateString
import pl.norratix.infolock.R
import pl.norratix.model.AttachmentItem
import pl.norratix.model.Poll
import pl.norratix.ui.adapter.MessageGalleryAdapter
import pl.norratix.ui.component.AudioAttachmentView
import pl.norratix.ui.component.FileAttachmentView
import pl.norratix.ui.component.LocationView
import pl.norratix.ui.component.SenderLogoView
import pl.norratix.ui.screens.MessageScreen
import pl.norratix.ui.screens.utils.traits.PollHandlerView

class MessageView(ctx: Context) : FrameLayout(ctx), PollHandlerView {

    /**
     * findViewById searches this frame's children, so each lookup only succeeds once the layout is
     * inflated in init.
     */
    val content by lazy { findViewById<TextView>(R.id.message_content) }
    val galleryContainer by lazy { findViewById<View>(R.id.message_gallery_container) }
    val gallery by lazy { findViewById<ViewPager>(R.id.message_gallery_viewpager) }
    val indicator by lazy { findViewById<TextView>(R.id.message_gallery_indicator) }
    val time by lazy { findViewById<TextView>(R.id.message_time) }
    val attachmentsContainer by lazy { findViewById<ViewGroup>(R.id.message_attachments_container) }
    val source by lazy { findViewById<TextView>(R.id.message_source) }
    val logo by lazy { findViewById<SenderLogoView>(R.id.message_sender_logo) }
    val bookmark by lazy { findViewById<ImageView>(R.id.message_bookmark) }
    val pollRoot by lazy { findViewById<ViewGroup>(R.id.poll_root) }
    val pollStatus by lazy { findViewById<TextView>(R.id.poll_date) }
    val pollTitle by lazy { findViewById<TextView>(R.id.poll_title) }
    val pollImage by lazy { findViewById<ImageView>(R.id.poll_image) }
    val pollButton by lazy { findViewById<View>(R.id.poll_see_button) }

    /**
     * Read once and used as the prefix of every gallery caption.
     */
    private val galleryCaption by lazy { getString(R.string.gallery_caption) }

    /**
     * While null, taps and attach or detach calls are silently ignored.
     */
    var screen: MessageScreen? = null

    init {
        inflate(ctx, R.layout.screen_message, this)
        bookmark.setOnClickListener { screen?.onBookmarkClick() }
        // Without a screen this returns false, so the long click is not consumed and default
        // handling continues.
        content.setOnLongClickListener { screen?.onContentClick() ?: false }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        screen?.start(context)
    }

    override fun onDetachedFromWindow() {
        // The screen is stopped before the superclass detaches the view.
        screen?.stop()
        super.onDetachedFromWindow()
    }

    fun showLogoPlaceholder() {
        logo.setImageResource(R.drawable.placeholder_logo)
    }

    fun showContent(content: CharSequence) {
        // Linkify makes links of the plain addresses but drops the links the text holds, so those
        // are set again after it.
        val text = SpannableString(content)
        // Start and end are read now, because once Linkify removes a span its positions can no
        // longer be looked up.
        val links = text.getSpans(0, text.length, URLSpan::class.java).map { Triple(it, text.getSpanStart(it), text.getSpanEnd(it)) }
        Linkify.addLinks(text, Linkify.ALL)
        // A restored link may overlap a span Linkify added for the same address; both stay set.
        links.forEach { (link, start, end) -> text.setSpan(link, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        this.content.text = text
        // Without a movement method the link spans show but do not respond to taps.
        this.content.movementMethod = LinkMovementMethod()
    }

    fun showAudioAttachment(attachment: AttachmentItem) {
        // Attachments are appended in call order; nothing here clears the container, so repeated
        // calls add more views.
        attachmentsContainer.addView(AudioAttachmentView(context, attachment))
    }

    fun showFileAttachment(attachment: AttachmentItem) {
        attachmentsContainer.addView(FileAttachmentView(context, attachment))
    }

    fun showGeoLocation(lat: Double, lng: Double) {
        attachmentsContainer.addView(LocationView(context) { screen?.onLocationClick(lat, lng) })
    }

    fun showGallery(urls: List<String>, currentPosition: Int) {
        val adapter = MessageGalleryAdapter(urls, context)
        // The page passed on is the one shown at click time, not the one at creation.
        adapter.click { screen?.onGalleryClick(gallery.currentItem) }
        gallery.adapter = adapter
        // A single image gets no start page, caption text or page listener. With 3 urls and
        // currentPosition 0 the caption reads "caption 1/3", since the shown number is one-based.
        if (urls.size > 1) {
            gallery.currentItem = currentPosition
            indicator.text = "$galleryCaption ${currentPosition + 1}/${urls.size}"
            gallery.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Only the zero-based position is forwarded; this listener does not update the
                // caption itself.
                override fun onPageSelected(position: Int) = screen?.onGalleryPageSelected(position) ?: Unit
                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
        galleryContainer.show()
    }

    fun hideGallery() {
        galleryContainer.hide()
    }

    fun showGroups(groups: String) {
        source.text = groups
    }

    fun showTime(time: String, backgroundRes: Int) {
        this.time.text = time
        this.time.setBackgroundResource(backgroundRes)
    }

    fun showSenderLogo(url: String) {
        logo.loadUrl(url)
    }

    fun setBookmarkImage(imageRes: Int) {
        bookmark.setImageResource(imageRes)
    }

    /**
     * The page is shown as given, with no one added, unlike in showGallery.
     */
    fun showGalleryIndicator(page: Int, size: Int) {
        indicator.text = "$galleryCaption $page/$size"
    }

    override fun renderPoll(poll: Poll) {
        pollRoot.show()
        // Sent is checked first, so a sent poll shows as sent even if it has expired.
        when {
            poll.isSent -> {
                pollImage.setImageResource(R.drawable.karta_ankieta_wyslane)
                pollStatus.text = getString(R.string.sent).uppercase(Locale.getDefault())
            }
            poll.isExpired() -> {
                pollImage.setImageResource(R.drawable.karta_ankieta)
                pollStatus.text = context.getString(R.string.poll_expired, poll.expires.toDateString())
            }
            else -> {
                pollImage.setImageResource(R.drawable.karta_ankieta)
                pollStatus.text = context.getString(R.string.poll_valid, poll.expires.toDateString())
            }
        }
        pollTitle.text = poll.title
        // Each render replaces the previous click listener.
        pollButton.setOnClickListener { screen?.onPollClick() }
    }

    override fun showPollErrorMessage() {
    }

    override fun goBack() {
    }
}
