/*
 * Toggles a message's favourite flag through DataWriter, using a Realm instance that is closed
 * when the call returns.
 */
package pl.norratix.ui.screens.utils.traits

import pl.norratix.extensions.realmInstance
import pl.norratix.model.DataWriter
import pl.norratix.model.WriterResult

class IBookmarkHandler : BookmarkHandler {
    override fun switchBookmark(messageId: String, init: WriterResult.() -> Unit) =
        realmInstance().use { realm -> DataWriter.switchFavourite(realm, messageId, init) }
}
