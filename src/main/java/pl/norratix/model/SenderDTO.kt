/*
 * Realm-stored sender record keyed by id, owning its list of ServiceDTO groups; every field has a
 * default so Realm can create empty instances.
 */
package pl.norratix.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SenderDTO (
        @PrimaryKey open var id: String? = "",
        open var name: String? = null,
        open var groups: RealmList<ServiceDTO> = RealmList(),
        open var description: String? = null,
        open var logoUrl: String? = null,
        open var order: Int = 0,
        open var legalInfo: String = "",
        open var hasDualCommunication: Boolean = true
) : RealmObject()
