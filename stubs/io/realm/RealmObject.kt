// Stand-in for Realm Java's io.realm.RealmObject: the base class of the stored models, kept by the
// in-memory Realm in stubs/io/realm/Realm.kt.
package io.realm

open class RealmObject : Cloneable {

    // Set once the object is deleted from the store; transient so Gson leaves it out.
    @Transient
    internal var deleted = false

    val isValid: Boolean
        get() = !deleted

    fun deleteFromRealm() = Realm.remove(this)

    internal fun shallowCopy(): RealmObject = (clone() as RealmObject).also { it.deleted = false }
}
