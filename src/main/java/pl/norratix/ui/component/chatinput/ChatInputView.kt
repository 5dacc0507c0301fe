/*
 * A chat input bar that inflates its own layout and reads styled attributes that can hide the
 * attachment controls, set the hint and decide whether typing is reported. Taps on send and on the
 * attachment options go to callbacks set through camera, audio, video, gallery and send. When text
 * is required, text changes go to a presenter, which holds this view only while it is attached.
 * The options panel slides in from the right and back out. optionsShown and optionsAnimating track
 * the panel, and taps that arrive mid-slide are ignored.
 */
package pl.norratix.ui.component.chatinput

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.jetbrains.anko.attempt
import org.jetbrains.anko.dip
import pl.norratix.extensions.hide
import pl.norratix.extensions.hideKeyboard
import pl.norratix.extensions.inflate
import pl.norratix.extensions.isVisible
import pl.norratix.extensions.makeInvisible
import pl.norratix.extensions.show
import pl.norratix.infolock.R
import pl.norratix.utils.AnimatorListener

class ChatInputView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet)
	: FrameLayout(context, attributeSet)
{
	val ctx: Context get() = context

	/**
	 * Each callback stays null until it is registered, so a tap before that does nothing.
	 */
	private var onSendClick: ((String) -> Unit)? = null
	private var onCameraClick: (() -> Unit)? = null
	private var onAudioClick: (() -> Unit)? = null
	private var onVideoClick: (() -> Unit)? = null
	private var onGalleryClick: (() -> Unit)? = null

	/**
	 * These lazy lookups run on first use, which comes after init has inflated the layout.
	 */
	private val input by lazy { findViewById<EditText>(R.id.chat_input) }
	private val text get() = input.text.toString()

	private val sendInactive by lazy { findViewById<View>(R.id.chat_send_inactive) }
	private val send by lazy { findViewById<View>(R.id.chat_send_active) }

	private val attachmentContainer by lazy { findViewById<View>(R.id.attachments_container) }
	private val attachment by lazy { findViewById<View>(R.id.chat_attach) }
	private val cancelAttachment by lazy { findViewById<View>(R.id.chat_cancel_attach) }

	private val optionCamera by lazy { findViewById<View>(R.id.chat_add_camera) }
	private val optionPicture by lazy { findViewById<View>(R.id.chat_add_picture) }
	private val optionVideo by lazy { findViewById<View>(R.id.chat_add_video) }
	private val optionAudio by lazy { findViewById<View>(R.id.chat_add_audio) }

	internal val optionsContainer by lazy { findViewById<View>(R.id.chat_options) }
	private val presenter by lazy { ChatInputPresenter() }
	/**
	 * When false, text changes never reach the presenter.
	 */
	private var isTextRequired = true

	init
	{
		inflate(R.layout.view_chat_input)

		context.theme.obtainStyledAttributes(attributeSet, R.styleable.ChatInputView, 0, 0).apply {
			try
			{
				// attempt swallows any exception, so a failed read leaves the later settings at
				// their defaults, and finally still recycles the TypedArray.
				attempt {
					// Without the camera view the attachment controls are hidden and the input shifts left
					val noCamera = getBoolean(R.styleable.ChatInputView_no_camera_view, false)
					val hintText = getString(R.styleable.ChatInputView_chat_input_hint)
					if(noCamera)
					{
						attachmentContainer.hide()
						optionsContainer.hide()
						// The cast requires input's parent to be a LinearLayout; dip(10) turns
						// 10dp into pixels for the current density.
						input.layoutParams = (input.layoutParams as LinearLayout.LayoutParams).apply {
							leftMargin = ctx.dip(10)
						}
					}

					input.hint = hintText
					isTextRequired = getBoolean(R.styleable.ChatInputView_text_required, true)
				}
			}
			finally
			{
				recycle()
			}
		}
	}

	fun camera(func: () -> Unit)
	{
		onCameraClick = func
	}

	fun audio(func: () -> Unit)
	{
		onAudioClick = func
	}

	fun video(func: () -> Unit)
	{
		onVideoClick = func
	}

	fun gallery(func: () -> Unit)
	{
		onGalleryClick = func
	}

	fun send(func: (String) -> Unit)
	{
		onSendClick = func
	}

	override fun onFinishInflate()
	{
		super.onFinishInflate()

		// In the layout editor no listeners are wired.
		if(isInEditMode) return

		send.setOnClickListener { onSendClick?.invoke(text) }
		// The guard drops taps while a slide is running. The crossfade swaps the attach icon for
		// the cancel icon.
		attachment.setOnClickListener { if(!optionsAnimating) showOptions().also { crossfade(cancelAttachment, attachment) } }
		cancelAttachment.setOnClickListener { if(!optionsAnimating) hideOptions().also { crossfade(attachment, cancelAttachment) } }
		optionCamera.setOnClickListener { onCameraClick?.invoke() }
		optionAudio.setOnClickListener { onAudioClick?.invoke() }
		optionVideo.setOnClickListener { onVideoClick?.invoke() }
		optionPicture.setOnClickListener { onGalleryClick?.invoke() }

		input.addTextChangedListener(
				object : TextWatcher
				{
					override fun afterTextChanged(editable: Editable?) {}
					override fun beforeTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {}
					override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int)
					{
						if(isTextRequired) presenter onTextChange charSequence
					}
				}
		)
	}

	internal var optionsShown = false
	internal var optionsAnimating = false

	override fun onAttachedToWindow()
	{
		super.onAttachedToWindow()

		presenter.view = this

		// The flags are reset below, so a detach during a slide cannot leave the attach and cancel
		// taps blocked for good.
		if(attachmentContainer.isVisible())
		{
			optionsContainer.makeInvisible()
			post { optionsContainer.hide() }
		}

		optionsShown = false
		optionsAnimating = false
	}

	override fun onDetachedFromWindow()
	{
		presenter.view = null
		super.onDetachedFromWindow()
	}

	/**
	 * Fades send in and sendInactive out; hideSendButton does the reverse.
	 */
	fun showSendButton() = crossfade(send, sendInactive)

	fun hideSendButton() = crossfade(sendInactive, send)

	fun hideOptions()
	{
		// The panel slides right by its own width. slideExitListener then restores its offset and
		// hides it.
		optionsContainer.animate()
						.setListener(slideExitListener)
						.translationX(optionsContainer.width.toFloat())
	}

	fun showOptions()
	{
		optionsContainer.show()
		// Starts one width to the right. For a 300px panel, translationX goes from 0 to 300, then
		// animates back to 0 once the post runs.
		optionsContainer.translationX += optionsContainer.width
		post {
			optionsContainer.animate()
							.setListener(slideEnterListener).translationX(0f)
		}
	}

	/**
	 * The enter listener is built once, while the exit listener below is a getter that builds a
	 * new one on each call.
	 */
	private val slideEnterListener = AnimatorListener.get {
		start { optionsAnimating = true }
		end {
			optionsShown = true
			optionsAnimating = false
		}
		cancel {
			optionsShown = false
			optionsAnimating = false
		}
	}

	private val slideExitListener get() = AnimatorListener.get {
		start { optionsAnimating = true }
		end {
			// Undoes the exit slide, so translationX is back to 0 and the next showOptions starts
			// from exactly one width.
			optionsContainer.translationX -= optionsContainer.width
			optionsContainer.hide()
			optionsShown = false
			optionsAnimating = false
		}
		cancel {
			optionsShown = true
			optionsAnimating = false
		}
	}

	private fun crossfade(toShow: View, toHide: View, duration: Long = 500L)
	{
		toShow.alpha = 0f
		toShow.show()
		toShow.animate()
			  .alpha(1f)
			  .setDuration(duration)
			  .setListener(null)

		toHide.animate()
			  .alpha(0f)
			  .setDuration(duration)
			  .setListener(AnimatorListener.get { end { toHide.hide() } })
	}

	/**
	 * setText("") also fires onTextChanged, so the presenter sees the emptied text.
	 */
	fun clear() = input.setText("").also { hideKeyboard() }
}
