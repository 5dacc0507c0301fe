/*
 * Chooses which Recorder RecorderFactory.getRecorder builds, and each value maps to one branch of
 * its when.
 */
package pl.norratix.utils.media

enum class RecorderType {
    BASIC, WAKE_LOCK
}
