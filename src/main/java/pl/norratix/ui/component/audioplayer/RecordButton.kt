/*
 * A record/stop toggle view that inflates its own layout and keeps two caller-supplied actions,
 * one to start and one to stop. Assigning state redraws the icon and label and rebinds the click
 * action, but only when the new state is dirty. When the view is attached, it binds the start
 * action and draws the current state, except in the layout editor.
 */
package pl.norratix.ui.component.audioplayer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.imageResource
import pl.norratix.extensions.inflate
import pl.norratix.infolock.R
import pl.norratix.model.AudioRecorderState
import kotlin.properties.Delegates

class RecordButton @JvmOverloads constructor(context: Context,
                                             attributeSet: AttributeSet)
                    : FrameLayout(context, attributeSet) {

  private val img by lazy { findViewById<ImageView>(R.id.record_button_img) }
  private val label by lazy { findViewById<TextView>(R.id.record_button_label) }

  /**
   * Both default to no-ops, so a click before an action is registered does nothing.
   */
  private var startRecording = {}
  private var stopRecording = {}

  /**
   * A state that is not dirty is stored without redrawing; it is only drawn on the next attach.
   */
  var state by Delegates.observable(AudioRecorderState()) { _, _, newValue ->
    if (newValue.isDirty) {
      handleRecorderState(newValue)
    }
  }

  /**
   * The click listeners read this field when a click happens, so registering after attach still
   * takes effect.
   */
  fun startRecording(f: () -> Unit) {
    startRecording = f
  }

  fun stopRecording(f: () -> Unit) {
    stopRecording = f
  }

  init {
    inflate(R.layout.view_record_button)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    if (isInEditMode) return

    setOnClickListener { startRecording.invoke() }
    handleRecorderState(state)
  }

  internal fun handleRecorderState(state: AudioRecorderState) {
    // The two branches cover every state, so each call swaps the icon, the label and the click
    // action together.
    when {
      state.isRecording -> {
        img.imageResource = R.drawable.stop
        label.text = context.getString(R.string.stop)
        setOnClickListener { stopRecording.invoke() }
      }

      !state.isRecording -> {
        img.imageResource = R.drawable.rec
        label.text = context.getString(R.string.recording)
        setOnClickListener { startRecording.invoke() }
      }
    }
  }
}
