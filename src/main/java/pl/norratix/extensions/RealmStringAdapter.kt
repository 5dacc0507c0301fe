/*
 * Maps a single JSON string to a RealmString and back for Gson: reading wraps the next string
 * token if one remains, otherwise returns null.
 */
package pl.norratix.extensions

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RealmStringAdapter : TypeAdapter<RealmString>() {
    override fun read(`in`: JsonReader?): RealmString? {
        if (`in`?.hasNext() == true)
            return RealmString(`in`?.nextString()!!)
        return null
    }

    override fun write(out: JsonWriter?, value: RealmString?) {
        out?.value(value?.value)
    }
}
