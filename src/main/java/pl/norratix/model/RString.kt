/*
 * Wraps one String in a RealmObject so a RealmList can hold it.
 */
package pl.norratix.model

import io.realm.RealmObject

open class RString(
        open var value: String = ""
) : RealmObject()
