// Stand-in for Realm Java's io.realm.RealmList: a plain list held in a model's field.
package io.realm

open class RealmList<E> : ArrayList<E>()
