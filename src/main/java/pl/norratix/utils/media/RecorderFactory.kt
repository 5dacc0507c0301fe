/*
 * Builds a Recorder for a RecorderType. BASIC gives a plain AudioRecorder, and WAKE_LOCK wraps a
 * new AudioRecorder on the same Context in WakeLockAudioRecorder.
 */
package pl.norratix.utils.media

import android.content.Context

object RecorderFactory {
    fun getRecorder(ctx: Context, type: RecorderType): Recorder {
        return when (type) {
            RecorderType.BASIC -> AudioRecorder(ctx = ctx)
            RecorderType.WAKE_LOCK -> WakeLockAudioRecorder(
                    ctx = ctx,
                    recorder = AudioRecorder(ctx = ctx))
        }
    }
}
