// Stand-in for Realm Java's io.realm.RealmResults: the objects a query found, as a plain list.
package io.realm

class RealmResults<E : RealmObject> internal constructor(rows: Collection<E>) : ArrayList<E>(rows) {

    fun where(): RealmQuery<E> = RealmQuery { this }

    fun deleteAllFromRealm() {
        forEach { it.deleteFromRealm() }
        clear()
    }
}
