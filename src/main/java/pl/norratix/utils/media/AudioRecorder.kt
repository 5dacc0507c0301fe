/*
 * Records microphone audio to one fixed file in the app's files directory and plays it back, while
 * a one-second Timer counts elapsed milliseconds. Callers register callbacks through timerTick,
 * timerStop, timerComplete and playCompletion, then drive everything through onRecord, onPlay and
 * pause. Recording and playback share the same filename and the single timer field, so starting
 * either one begins a fresh count from zero. Timer callbacks are posted through handler, which
 * runs them on the thread that created this object rather than on the timer's background thread.
 */
package pl.norratix.utils.media

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Handler
import java.io.File
import java.util.Timer
import kotlin.concurrent.timer
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info

class AudioRecorder(override val ctx : Context) : AnkoLogger, Recorder {

    companion object {
        /**
         * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
         */
        private const val MAX_DURATION = 1000 * 60 * 5

        /**
         * Builds the same path as filename; with a null ctx the parent is null, so the File names
         * only the bare recorded-audio filename.
         */
        fun recordUri(ctx: Context?) : Uri {
            val ctxPath = ctx?.filesDir?.absolutePath
            val file = File(ctxPath, Recorder.recordedAudioFilename)
            return Uri.fromFile(file)
        }

        fun recordFile(ctx: Context?) : File {
            val ctxPath = ctx?.filesDir?.absolutePath
            return File(ctxPath, Recorder.recordedAudioFilename)
        }
    }

    private val filename : String by lazy {
        ctx.filesDir.absolutePath + "/" + Recorder.recordedAudioFilename
    }

    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null

    private val handler = Handler()

    internal var onTimerTick : (Long) -> Unit = {}
    private var onTimerStop : () -> Unit = {}
    private var onPlayCompletion : () -> Unit = {}
    internal var onTimerComplete : () -> Unit = {}

    internal var timerValue = 0L
    private var timer: Timer? = null

    override fun timerTick(f : (Long) -> Unit) {
        onTimerTick = f
    }

    override fun timerStop(f: () -> Unit) {
        onTimerStop = f
    }

    override fun timerComplete(f: () -> Unit) {
        onTimerComplete = f
    }

    override fun playCompletion(f: () -> Unit) {
        onPlayCompletion = f
    }

    // Input
    override fun onRecord(start: Boolean) {
        when(start) {
            true -> startRecording()
            false -> stopRecording()
        }
    }

    override fun onPlay(start: Boolean) {
        when(start) {
            true -> startPlaying()
            false -> stopPlaying()
        }
    }

    /**
     * Releases both recorder and player without calling stop(), so it ends either mode at once,
     * and resets the counter through stopTimer.
     */
    override fun pause() {
        stopTimer()
        recorder?.release()
        recorder = null
        player?.release()
        player = null
    }

    private fun startPlaying() {
        player = MediaPlayer()
        try {
            player!!.setDataSource(filename)
            player!!.prepare()
            player!!.start()
        } catch (e: Throwable) {
            error("prepare() failed")
            return
        }

        // On natural end the completion callback goes to the handler's thread and the count stops;
        // stopTimer also schedules onTimerStop one second later.
        player!!.setOnCompletionListener {
            handler.post { onPlayCompletion() }
            stopTimer()
        }

        startTimer()
    }

    private fun stopPlaying() {
        if (player != null) {
            stopTimer()
            player?.release()
            player = null
        }
    }

    private fun startRecording() {
        info("start recording")
        recorder = MediaRecorder()
        recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder!!.setOutputFile(filename)
        recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        try {
            recorder!!.prepare()
        } catch (e: Exception) {
            // Nothing is recorded: the recorder is let go, as the timer never starts.
            error("prepare() failed")
            recorder!!.release()
            recorder = null
            return
        }

        recorder!!.start()

        startTimer()
    }

    private fun stopRecording() {
        if (recorder != null) {
            stopTimer()
            try {
                recorder!!.stop()
            } catch (e: RuntimeException) {
                // Stopped before any audio was written: the file holds no recording.
                File(filename).delete()
            }
            recorder!!.release()
            recorder = null
        }
    }

    private fun startTimer() {
        timer = timer(period = 1000) {
            timerValue += 1000

            // With a tick every 1000 ms, the values 1000 to 300000 go to onTimerTick; the 301st
            // tick (301000) fires onTimerComplete instead. Only the counter stops here: the
            // recorder or player keeps running until onRecord(false), onPlay(false) or pause.
            if (timerValue > MAX_DURATION) {
                handler.post { onTimerComplete() }
                stopTimer()
            } else {
                handler.post { onTimerTick(timerValue) }
            }
        }
    }

    /**
     * Clears the count so the next start begins at zero, and delays onTimerStop by one second
     * after the cancel.
     */
    private fun stopTimer() {
        timer?.cancel()
        timer?.purge()
        timer = null
        timerValue = 0L
        handler.postDelayed({
            onTimerStop()
        }, 1000)
    }
}
