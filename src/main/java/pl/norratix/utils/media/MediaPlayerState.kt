package pl.norratix.utils.media

/**
 * Determines current state of [MediaPlayer]
 */

enum class MediaPlayerState {
    /**
     * Listed in order from released through to ready for playback.
     */
    RELEASED,
    NOT_PREPARED,
    PREPARING,
    PREPARED
}
