/*
 * Wraps one MediaPlayer that streams a url, moving it through MediaPlayerState and reporting to
 * callbacks set by the caller. onPlayClick loads the url when unprepared. The prepared listener
 * then moves the state to PREPARED, whose observer starts playback and a once-a-second Timer that
 * posts time and percent to update through a Handler. Later clicks pause or resume. Completion or
 * release stops tracking and frees the player. init must run first, and another init is needed
 * after release.
 */
package pl.norratix.utils.media

import android.media.MediaPlayer
import android.os.Handler
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import kotlin.properties.Delegates
import org.jetbrains.anko.AnkoLogger
import pl.norratix.extensions.toTime

class AudioManager : AnkoLogger {

    /**
     * Runs a callback on every assignment, even of the same state. PREPARED also starts playback
     * and tracking, and RELEASED frees the player and builds a fresh one.
     */
    private var mediaPlayerState by Delegates.observable(MediaPlayerState.NOT_PREPARED) { _, _, newState ->
        when (newState) {
            MediaPlayerState.NOT_PREPARED -> notPrepared.invoke()
            MediaPlayerState.PREPARING -> preparing.invoke()
            MediaPlayerState.PREPARED -> {
                mediaPlayer?.start()
                timer = startTrackingProgress()
                prepared.invoke(totalDuration.toTime())
            }
            MediaPlayerState.RELEASED -> {
                stopTrackingProgress()
                mediaPlayer?.release()
                instantiateMediaPlayer()
                released.invoke()
            }
            else -> Unit
        }
    }

    /**
     * Created with the constructing thread's looper, so update callbacks run on that thread rather
     * than on the Timer thread.
     */
    private val handler = Handler()

    private var mediaPlayer: MediaPlayer? = null

    private var timer: Timer? = null

    var notPrepared: () -> Unit = {}

    var prepared: (String) -> Unit = {}

    var preparing: () -> Unit = {}

    var released: () -> Unit = {}

    var start: () -> Unit = {}

    var stop: () -> Unit = {}

    var update: (time: String, progress: Int) -> Unit = { _, _ -> }

    fun onNotPrepared(func: () -> Unit) {
        notPrepared = func
    }

    fun onPrepared(func: (String) -> Unit) {
        prepared = func
    }

    fun onPreparing(func: () -> Unit) {
        preparing = func
    }

    fun onReleased(func: () -> Unit) {
        released = func
    }

    fun onStart(func: () -> Unit) {
        start = func
    }

    fun onStop(func: () -> Unit) {
        stop = func
    }

    fun onUpdate(func: (String, Int) -> Unit) {
        update = func
    }

    /**
     * Zero when there is no player or when it is in a state where reading the duration throws.
     */
    val totalDuration: Long
        get() = try {
            mediaPlayer?.duration?.toLong() ?: 0L
        } catch (illegalStateException: IllegalStateException) {
            0L
        }

    val currentPosition: Int
        get() = try {
            mediaPlayer?.currentPosition ?: 0
        } catch (illegalStateException: IllegalStateException) {
            0
        }

    // Playback progress in percent, computed on whole seconds
    val progress: Int
        get() {
            // Example: 185000 ms total and 92500 ms played give 92 / 185 * 100, truncated to 49.
            val duration = totalDuration / 1000
            // Also covers tracks shorter than one second, which avoids dividing by zero.
            if (duration == 0L) return 0
            return ((currentPosition / 1000).toDouble() / duration * 100.0).toInt()
        }

    fun init() = instantiateMediaPlayer()

    fun release() {
        stopTrackingProgress()
        mediaPlayer?.release()
        mediaPlayer = null
        // The next player, made by init, starts unprepared.
        mediaPlayerState = MediaPlayerState.NOT_PREPARED
    }

    fun onPlayClick(url: String) {
        // Only a prepared player toggles play and pause; a preparing one is left to finish; every
        // other state loads the url.
        when (mediaPlayerState) {
            MediaPlayerState.PREPARED -> clickOnPreparedPlayer()
            MediaPlayerState.PREPARING -> Unit
            else -> clickOnNotPreparedPlayer(url)
        }
    }

    private fun instantiateMediaPlayer() {
        mediaPlayer = MediaPlayer().apply {
            setAudioStreamType(android.media.AudioManager.STREAM_MUSIC)
            setOnPreparedListener { mediaPlayerState = MediaPlayerState.PREPARED }
            // Completion goes through RELEASED, so the next click loads the url into a new player.
            setOnCompletionListener { mediaPlayerState = MediaPlayerState.RELEASED }
        }
    }

    private fun clickOnPreparedPlayer() {
        if (mediaPlayer?.isPlaying == false) {
            // Resumes from the paused position and restarts the progress timer that the pause
            // cancelled.
            mediaPlayer?.seekTo(currentPosition)
            mediaPlayer?.start()
            timer = startTrackingProgress()
            start()
        } else {
            mediaPlayer?.pause()
            stopTrackingProgress()
            stop()
        }
    }

    private fun clickOnNotPreparedPlayer(url: String) {
        try {
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
            // The state changes only after prepareAsync has been called without throwing. An
            // IOException leaves the state as it was, so a later click tries again.
            mediaPlayerState = MediaPlayerState.PREPARING
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun startTrackingProgress(): Timer {
        // A new non-daemon timer for each start, which stopTrackingProgress cancels and drops.
        val timer = Timer(false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post { update(currentPosition.toTime(), progress) }
            }
        }, 0, 1000)
        return timer
    }

    private fun stopTrackingProgress() {
        // Resets the shown time and progress to zero through the handler, before the timer is
        // cancelled.
        handler.post { update((0L).toTime(), 0) }
        timer?.cancel()
        timer?.purge()
        timer = null
    }
}
