/*
 * Attachment view that plays an audio attachment: tapping the view sends the model URL to an
 * AudioManager, whose callbacks switch the icon between play and pause. The manager is initialised
 * on attach and released on detach, alongside the base class's click subscription.
 */
package pl.norratix.ui.component

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import pl.norratix.infolock.R
import pl.norratix.model.AttachmentItem
import pl.norratix.utils.media.AudioManager
import rx.Observable
import rx.Subscription

class AudioAttachmentView(context: Context, model: AttachmentItem) : AttachmentView(context, model), AnkoLogger {

    override val resId = R.layout.view_audio

    val audioName: TextView by lazy {
        findViewById<TextView>(R.id.audio_name)
    }

    val icon: ImageView by lazy {
        findViewById<ImageView>(R.id.audio_play_stop)
    }

    val audioManager: AudioManager = AudioManager().apply {
        onPrepared { duration -> icon.setImageResource(R.drawable.pause)}
        onReleased { icon.setImageResource(R.drawable.play)}
        onStart { icon.setImageResource(R.drawable.pause)}
        onStop { icon.setImageResource(R.drawable.play)}
    }

    init {
        // Inflates the layout into this view, so the lazy findViewById lookups above resolve only
        // on first use after this point.
        FrameLayout.inflate(context, resId, this)
    }

    override fun subscribe(): Subscription =
            RxView.clicks(this)
                    .flatMap {
                        // Each click maps to the model's URL, and stream errors are only logged.
                        Observable.just(model.url)
                    }
                    .subscribe({ audioManager.onPlayClick(it)},
                            { info { it } })

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        audioManager.init()
        audioName.text = model.name
    }

    override fun onDetachedFromWindow() {
        // Released before super runs, which is where the click subscription is unsubscribed.
        audioManager.release()
        super.onDetachedFromWindow()
    }


}
