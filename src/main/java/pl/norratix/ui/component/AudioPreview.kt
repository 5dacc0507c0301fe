/*
 * Audio player widget declared in layouts: styled attributes choose the play and pause drawables,
 * AudioManager callbacks switch between them and write a time string into the timer, and clicks
 * play the URL of the item in data. Clicks do nothing while data is null; the manager is
 * initialised on attach and released on detach.
 */
package pl.norratix.ui.component

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import pl.norratix.extensions.inflate
import pl.norratix.infolock.R
import pl.norratix.model.AttachmentItem
import pl.norratix.utils.media.AudioManager

class AudioPreview(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    var data: AttachmentItem? = null

    val icon: ImageView by lazy {
        findViewById<ImageView>(R.id.audio_preview_play_stop)
    }

    val timer: TextView by lazy {
        findViewById<TextView>(R.id.audio_preview_timer)
    }

    private var playIcon = R.drawable.play
    private var pauseIcon = R.drawable.pause

    /**
     * The callbacks read playIcon and pauseIcon when they fire, so they use the drawables resolved
     * in init.
     */
    val audioManager: AudioManager = AudioManager().apply {
        onPrepared { duration -> icon.setImageResource(pauseIcon) }
        onReleased { icon.setImageResource(playIcon) }
        onStart { icon.setImageResource(pauseIcon) }
        onStop { icon.setImageResource(playIcon) }
        onUpdate { time, i -> timer.text = time }
    }

    init {
        inflate(R.layout.view_audio_preview)
        val array = context.theme.obtainStyledAttributes(attributeSet, R.styleable.AudioPreview, 0, 0)
        try {
            // Each falls back to the default drawable when unset.
            playIcon = array.getResourceId(R.styleable.AudioPreview_play_icon, R.drawable.play)
            pauseIcon = array.getResourceId(R.styleable.AudioPreview_pause_icon, R.drawable.pause)
        } finally { array.recycle() }
        // Shows the play drawable until playback reports prepared or started.
        icon.setImageResource(playIcon)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is set again on every attach, and data is read at click time, so later
        // assignments take effect.
        setOnClickListener { data?.let  { audioManager.onPlayClick(it.url) } }
        audioManager.init()
    }

    override fun onDetachedFromWindow() {
        audioManager.release()
        super.onDetachedFromWindow()
    }


}
