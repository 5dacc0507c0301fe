/*
 * Marks a preview as an image or a video, which Preview.isVideo tests.
 */
package pl.norratix.model

enum class PreviewType {
    IMG,
    VIDEO
}
