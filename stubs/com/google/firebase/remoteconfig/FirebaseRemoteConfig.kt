// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig
// (firebase-config is not served, and its values come from Firebase's servers): the values are the
// in-app defaults read from the XML resource given to setDefaultsAsync. A fetch has no server to ask,
// so it finds nothing new and activate keeps the values as they are.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val values = HashMap<String, String>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    /**
     * Reads <defaultsMap><entry><key>..</key><value>..</value></entry>...</defaultsMap>. Firebase
     * reads it with the context of its FirebaseApp, which its own content provider sets up before
     * Application.onCreate; that is not here, so the running application's resources are used.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parser = ActivityThread.currentApplication().resources.getXml(resourceId)
        var key: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "key" -> key = parser.nextText()
                "value" -> key?.let { values[it] = parser.nextText() }
            }
        }
        parser.close()
        return Tasks.forResult(null)
    }

    /** An empty string for a key that has no value, as Firebase answers. */
    fun getString(key: String): String = values[key] ?: ""

    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> = Tasks.forResult(null)

    /** False: nothing was fetched, so no new values are activated. */
    fun activate(): Task<Boolean> = Tasks.forResult(false)

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
