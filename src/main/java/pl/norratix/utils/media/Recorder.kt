/*
 * Declares controls for audio recording and playback, setters for timer tick, stop and completion
 * and playback-end listeners, and the shared file name for the recording.
 */
package pl.norratix.utils.media

import android.content.Context

interface Recorder {
    val ctx: Context

    fun onRecord(start: Boolean)
    fun onPlay(start: Boolean)
    fun pause()
    fun timerTick(f: (duration: Long) -> Unit)
    fun timerStop(f: () -> Unit)
    fun timerComplete(f: () -> Unit)
    fun playCompletion(f: () -> Unit)

    companion object {
        val recordedAudioFilename = "recorded_audio.mp3"
    }
}
