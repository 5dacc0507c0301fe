/*
 * Turns a JSON array of strings into a RealmList of RealmString, wrapping each element in array
 * order; writing produces nothing.
 */
package pl.norratix.extensions

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.realm.RealmList

class RealmStringListTypeAdapter : TypeAdapter<RealmList<RealmString>>() {
    override fun read(`in`: JsonReader): RealmList<RealmString> {
        val result = RealmList<RealmString>()
        `in`.beginArray()
        while (`in`.hasNext())
            // nextString also accepts a number token and returns its text, while a null or nested
            // element throws.
            result.add(RealmString(`in`.nextString()))
        `in`.endArray()
        return result
    }

    override fun write(out: JsonWriter, value: RealmList<RealmString>) {
        // Lists are only deserialized; nothing is written
    }
}
