/*
 * Immutable recorder status; every flag starts false and duration zero.
 */
package pl.norratix.model

data class AudioRecorderState(val hasRecord: Boolean = false, val isRecording: Boolean = false,
    val isPlaying: Boolean = false, val duration: Long = 0,
    val isDirty: Boolean = false)
