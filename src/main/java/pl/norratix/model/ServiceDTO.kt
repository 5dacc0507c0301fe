/*
 * Realm-stored service entry with sort order and no primary key, held inside a sender's groups
 * list.
 */
package pl.norratix.model

import io.realm.RealmObject

open class ServiceDTO(
        open var id: String? = null,
        open var name: String? =  null,
        open var description: String? = null,
        open var order: Int = 0
        ): RealmObject() {
}
