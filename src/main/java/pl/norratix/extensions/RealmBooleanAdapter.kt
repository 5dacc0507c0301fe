/*
 * Converts between a single JSON boolean and a RealmBoolean for Gson: reading wraps the next
 * boolean token if one remains, otherwise returns null.
 */
package pl.norratix.extensions

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RealmBooleanAdapter : TypeAdapter<RealmBoolean>() {
    override fun read(`in`: JsonReader?): RealmBoolean? {
        if (`in`?.hasNext() == true)
            return RealmBoolean(`in`?.nextBoolean()!!)
        return null
    }

    override fun write(out: JsonWriter?, value: RealmBoolean?) {
        out?.value(value?.value)
    }
}
