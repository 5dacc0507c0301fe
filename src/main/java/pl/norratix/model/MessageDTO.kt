/*
 * Realm-persisted message record keyed by id; defaults on every parameter give Realm a no-argument
 * constructor, and open lets Realm subclass it.
 */
package pl.norratix.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MessageDTO constructor(
    @PrimaryKey var id: String? = "",
    var content: String? = "",
    var attachments: RealmList<AttachmentDTO> = RealmList(),
    var isFavourite: Boolean = false,
    var senderId: String = "",
    var date: Long = 0,
    var isRead: Boolean = false,
    var services: String = "",
    var lat: Double? = null,
    var lng: Double? = null,
    var pollId: String? = null
) : RealmObject()
