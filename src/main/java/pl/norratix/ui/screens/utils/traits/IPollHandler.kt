/*
 * Fetches a poll by id, base64-decodes its data field, and parses the JSON into a PollDTO. On
 * success the DTO is saved to Realm and the mapped domain poll is rendered; on failure the view
 * shows an error and goes back. Parsing uses a lazily built Gson that ignores fields declared on
 * RealmObject and reads RealmList<RString> values from JSON string arrays.
 */
package pl.norratix.ui.screens.utils.traits

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject

import java.lang.reflect.Type

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import pl.norratix.extensions.decodeBase64
import pl.norratix.model.DataWriter
import pl.norratix.model.PollDTO
import pl.norratix.model.PollMapper
import pl.norratix.model.RString
import pl.norratix.network.Api
import pl.norratix.rx.viewSubscriptionOnUiThread

/**
 * Logic responsible for fetching <b>Poll</b> content from the backend.
 */
class IPollHandler : PollHandler, AnkoLogger {

    override fun getPoll(api: Api, realm: Realm, view: PollHandlerView?, senderId: String, pollId: String) {
        api.getPoll(pollId)
                .map { it.data?.decodeBase64() }
                .map {
                    info { "decoded poll $it" }
                    gson.fromJson(it, PollDTO::class.java)
                }
                .viewSubscriptionOnUiThread {
                    next {
                        // The DTO is stored before rendering, so a null view still gets the poll
                        // saved.
                        DataWriter.savePoll(realm, it)
                        val poll = PollMapper().toDomain(it)
                        view?.renderPoll(poll)
                    }
                    // An exception thrown in either map step also ends up here, because Rx turns
                    // it into a stream error.
                    error {
                        view?.showPollErrorMessage()
                        view?.goBack()
                    }
                }
    }

    /**
     * A TypeToken keeps the generic argument that erasure would drop, so the adapter applies only
     * to RealmList<RString> fields.
     */
    private val token: Type = object : TypeToken<RealmList<RString>>() {}.type

    private val gson: Gson by lazy {
        GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            // Skips fields that RealmObject itself declares, so only the model's own fields are
            // mapped.
            override fun shouldSkipField(f: FieldAttributes?): Boolean = f?.declaringClass == RealmObject::class.java
            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        }).registerTypeAdapter(token, object : TypeAdapter<RealmList<RString>>() {
            override fun read(reader: JsonReader?): RealmList<RString> {
                val options = RealmList<RString>()
                // Expects an array of strings and wraps each one in an RString, so ["a","b"]
                // yields two entries.
                reader?.beginArray()
                while (reader?.hasNext() == true) {
                    val option = reader.nextString()
                    options.add(RString(option))
                }
                reader?.endArray()
                return options
            }

            override fun write(out: JsonWriter?, value: RealmList<RString>?) {
                //not supported
            }
        }).create()
    }

}
