/*
 * Contract for recording and removing synced attachments; instance() builds a new Realm-backed
 * writer on each call.
 */
package pl.norratix.data

interface SyncedAttachmentWriter {

    fun saveSyncedAttachment(filename: String, url: String)

    fun deleteSyncedAttachment(url: String)

    companion object {

        fun instance(): SyncedAttachmentWriter = SyncedAttachmentDataWriter()
    }
}
