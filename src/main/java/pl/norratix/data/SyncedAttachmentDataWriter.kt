/*
 * Saves and deletes synced attachment records, matched by URL. Each call opens its own Realm
 * instance, runs one transaction and closes the instance when done.
 */
package pl.norratix.data

import pl.norratix.extensions.realmInstance
import pl.norratix.model.SyncedAttachmentDTO

internal class SyncedAttachmentDataWriter internal constructor() :
        SyncedAttachmentWriter {

    /**
     * insertOrUpdate overwrites a record with the same primary key instead of failing on a
     * duplicate.
     */
    override fun saveSyncedAttachment(filename: String, url: String) = realmInstance().use {
        it.executeTransaction { realm ->
            realm.insertOrUpdate(
                SyncedAttachmentDTO(
                    filename = filename, url = url
                )
            )
        }
    }

    override fun deleteSyncedAttachment(url: String) = realmInstance().use { realm ->
        realm.executeTransaction {
            // When no record has this URL, the transaction commits without any change.
            it.where(SyncedAttachmentDTO::class.java)
                .equalTo(SyncedAttachmentDTO::url.name, url)
                .findFirst()
                ?.let { dto ->
                    if (dto.isValid) {
                        dto.deleteFromRealm()
                    }
                }
        }
    }
}
