package pl.norratix.utils.media

import android.content.Context
import android.os.PowerManager
import pl.norratix.extensions.createScreenWakeLock

class WakeLockAudioRecorder(override val ctx: Context,
                            private val recorder: Recorder) : Recorder {
    private var wakeLock: PowerManager.WakeLock? = null
    private var recording = false
    private var playing = false

    override fun onRecord(start: Boolean) = withWakeLock {
        recording = start
        recorder.onRecord(start)
    }

    override fun onPlay(start: Boolean) = withWakeLock {
        playing = start
        recorder.onPlay(start)
    }

    /**
     * Releases the lock before pausing, so the next onRecord or onPlay creates a fresh one. A lock
     * no longer held (released already, or timed out) is left alone, as releasing it throws.
     */
    override fun pause() {
        recording = false
        playing = false
        if (wakeLock?.isHeld == true) wakeLock?.release()
        recorder.pause()
    }

    private fun withWakeLock(func: () -> Unit) {
        // A new lock is created only when none exists or the previous one is no longer held, e.g.
        // after pause().
        if (wakeLock == null || wakeLock?.isHeld == false) {
            wakeLock = recorder.ctx.createScreenWakeLock()
        }
        func()
        // Once neither recording nor playback runs (stopped, or played to its end), the screen may
        // turn off again.
        if (!recording && !playing && wakeLock?.isHeld == true) wakeLock?.release()
    }

    override fun playCompletion(f: () -> Unit) {
        return recorder.playCompletion(f)
    }

    override fun timerComplete(f: () -> Unit) {
        return recorder.timerComplete(f)
    }

    override fun timerStop(f: () -> Unit) {
        return recorder.timerStop(f)
    }

    override fun timerTick(f: (Long) -> Unit) {
        return recorder.timerTick(f)
    }
}
