/*
 * Stores one string as a Realm object; the empty default with @JvmOverloads also yields a
 * no-argument constructor.
 */
package pl.norratix.extensions

import io.realm.RealmObject

open class RealmString @JvmOverloads constructor(var value: String = "") : RealmObject()
