/*
 * Contract for toggling a message's bookmark, reporting through WriterResult callbacks.
 */
package pl.norratix.ui.screens.utils.traits

import pl.norratix.model.WriterResult

interface BookmarkHandler {
    fun switchBookmark(messageId: String, init: WriterResult.() -> Unit)
}
