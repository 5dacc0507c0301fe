/*
 * A Realm model that wraps a single Boolean, false by default; it is open because Realm needs to
 * subclass its models.
 */
package pl.norratix.extensions

import io.realm.RealmObject

open class RealmBoolean(var value: Boolean = false) : RealmObject()
