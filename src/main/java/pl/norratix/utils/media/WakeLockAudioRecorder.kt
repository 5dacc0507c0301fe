package pl.norratix.utils.media

import android.content.Context
import android.os.PowerManager
import pl.norratix.extensions.createScreenWakeLock

class WakeLockAudioRecorder(override val ctx: Context,
                            private val recorder: Recorder) : Recorder {
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onRecord(start: Boolean) = withWakeLock {
        recorder.onRecord(start)
    }

    override fun onPlay(start: Boolean) = withWakeLock {
        recorder.onPlay(start)
    }

    /**
     * Releases the lock before pausing, so the next onRecord or onPlay creates a fresh one.
     */
    override fun pause() {
        wakeLock?.release()
        recorder.pause()
    }

    private fun withWakeLock(func: () -> Unit) {
        // A new lock is created only when none exists or the previous one is no longer held, e.g.
        // after pause().
        if (wakeLock == null || wakeLock?.isHeld == false) {
            wakeLock = recorder.ctx.createScreenWakeLock()
        }
        func()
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
