/*
 * A playback button that follows an AudioRecorderState. It is enabled only when a record exists,
 * and it shows the inactive icon while recording or when there is no record. It also switches its
 * label, icon and click action between play and stop. A newly assigned state is applied only when
 * it is dirty, while attaching to a window always applies the current state.
 */
package pl.norratix.ui.component.audioplayer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import kotlin.properties.Delegates

import pl.norratix.extensions.inflate
import pl.norratix.infolock.R
import pl.norratix.model.AudioRecorderState

class PlayBackButton : FrameLayout {

    private val img: ImageView by lazy { findViewById<ImageView>(R.id.playback_button_img) }
    private val label: TextView by lazy { findViewById<TextView>(R.id.playback_button_label) }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    init {
        inflate(R.layout.view_play_back_button)
    }

    private var startPlaying: () -> Unit = { }
    private var stopPlaying: () -> Unit = { }

    var state: AudioRecorderState by Delegates.observable(AudioRecorderState()) { _, _, n ->
        if (n.isDirty) {
            handleRecorderState(n)
        }
    }

    fun startPlaying(f: () -> Unit) {
        startPlaying = f
    }

    fun stopPlaying(f: () -> Unit) {
        stopPlaying = f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        handleRecorderState(state)
    }

    private fun whenPlaying() {
        label.text = context.getString(R.string.stop)
        img.setImageResource(R.drawable.stop)
        // The listener reads the stored callback at click time, so a callback set later still
        // takes effect without applying the state again.
        setOnClickListener { stopPlaying() }
    }

    private fun whenStopped() {
        label.text = context.getString(R.string.play_back)
        // The icon is left as handleRecorderState chose it, unlike whenPlaying, which replaces it
        // with the stop icon.
        setOnClickListener { startPlaying() }
    }

    internal fun handleRecorderState(state: AudioRecorderState) {
        isEnabled = state.hasRecord

        img.setImageResource(when {
            (state.isRecording or !state.hasRecord) -> R.drawable.off_play
            else -> R.drawable.recorder_play
        })

        when {
            state.isPlaying -> whenPlaying()
            !(state.isPlaying) -> whenStopped()
        }
    }
}
