/*
 * Runs once at process start to build the dependency graph and start the date, database,
 * preference, image and notification libraries in a fixed order. It registers itself as a
 * process-wide lifecycle observer, so one shared static flag follows whether the app is shown.
 * Companion members give job names, remote-config values and an HTML helper that need no instance.
 * The Realm setup pins schema version 3 and supplies a migration that fills in missing classes and
 * fields and tightens nullability.
 */
package pl.norratix

import android.content.Context
import android.os.Build
import android.text.Html
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmObjectSchema
import net.danlew.android.joda.JodaTimeAndroid
import pl.norratix.di.AppComponent
import pl.norratix.di.AppModule
import pl.norratix.di.DaggerAppComponent
import pl.norratix.prefs.AppPreferences
import pl.norratix.prefs.SendersPreferences
import pl.norratix.utils.NotificationChannelManager

class App : MultiDexApplication(), LifecycleObserver {
    /**
     * Null until onCreate runs, so getInjector throws a NullPointerException if called any
     * earlier.
     */
    private var appComponent: AppComponent? = null

    fun getInjector(): AppComponent {
        return appComponent!!
    }

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .build()

        JodaTimeAndroid.init(this)
        Realm.init(this)
        // Must follow Realm.init; each later default Realm instance then opens with schema version
        // 3 and the migration below.
        Realm.setDefaultConfiguration(getRealmConfig())
        AppPreferences.init(this)
        SendersPreferences.init(this)
        Fresco.initialize(this)
        // ProcessLifecycleOwner sends ON_START and ON_STOP for the app as a whole rather than for
        // each activity, which drives the foreground flag.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        NotificationChannelManager.createChannelIfNeeded(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        _isInForeground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        _isInForeground = true
    }

    companion object {

        val JOB_MESSAGES = "job-messages"
        val JOB_TERMS = "job-terms"
        val JOB_COMMAND = "job-command"

        /**
         * Process-wide and false until the first ON_START; only the two observer methods above
         * change it.
         */
        private var _isInForeground = false

        fun app(ctx: Context): App {
            // Throws a ClassCastException if the application context is not this class.
            return ctx.applicationContext as App
        }
        val SYSTEM_MESSAGE_CONFIG_KEY = "system_message"
        private val SUPPORT_EMAIL_CONFIG_KEY = "support_email"
        private val REGULATIONS_URL_CONFIG_KEY = "regulations_url"
        private val PRIVACY_URL_CONFIG_KEY = "privacy_policy_url"

        /**
         * Read from remote config on every access, with no caching here.
         */
        val supportEmail: String
            get() = FirebaseRemoteConfig.getInstance().getString(SUPPORT_EMAIL_CONFIG_KEY)

        val regulationsUrl: String
            get() = FirebaseRemoteConfig.getInstance().getString(REGULATIONS_URL_CONFIG_KEY)


        val privacyPolicyUrl: String
            get() = FirebaseRemoteConfig.getInstance().getString(PRIVACY_URL_CONFIG_KEY)


        val isInForeground: Boolean
            get() {
                return _isInForeground
            }

        fun fromHtml(string: String): CharSequence {
            // On API 24 and above, FROM_HTML_MODE_LEGACY parses the same way as the older
            // single-argument call below.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(string)
            }
        }
    }


    private fun getRealmConfig(): RealmConfiguration {
        val builder = RealmConfiguration
                .Builder()
                .schemaVersion(3L)
                // Adds missing classes and fields; schemas older than version 3 also get non-nullable fields
                .migration { realm, oldVersion, _ ->
                    val schema = realm.schema

                    // Creates the class only when the schema lacks it, so an existing class is
                    // left as it is even if its fields differ.
                    fun createMissing(name: String, f: RealmObjectSchema.() -> Unit) {
                        schema[name]
                                ?: schema.create(name).apply {
                                    f(this)
                                }
                    }

                    // Does nothing if the class is missing or already has the field, and the field
                    // is REQUIRED unless told otherwise.
                    fun addMissingField(name: String, field: String, fieldType: Class<*>, isRequired: Boolean = true) {
                        schema[name]?.also {
                            if (!it.hasField(field)) {
                                if (isRequired) {
                                    it.addField(field, fieldType, FieldAttribute.REQUIRED)
                                } else {
                                    it.addField(field, fieldType)
                                }
                            }
                        }
                    }

                    // Each field has its own runCatching, so a missing field or a failed change
                    // skips only that field and the migration goes on.
                    fun setNotNullable(name: String, vararg fields: String) {
                        schema[name]?.run {
                            fields.forEach { field ->
                                runCatching {
                                    setNullable(field, false)
                                }
                            }
                        }
                    }

                    // The helpers skip work that is already done, so these steps run on every
                    // migration: a version 2 database that already has hasDualCommunication is
                    // left alone.
                    addMissingField("SenderDTO", "hasDualCommunication", Boolean::class.java)
                    addMissingField("MessageDTO", "pollId", String::class.java, false)
                    // RString must exist before QuestionDTO, whose options list looks up
                    // schema["RString"]!! and would throw if it were absent.
                    createMissing("RString") {
                        addField("value", String::class.java)
                    }
                    createMissing("RLong") {
                        addField("value", Long::class.java)
                    }
                    createMissing("QuestionDTO") {
                        addField("type", Int::class.java)
                                .addField("title", String::class.java)
                                .addField("question_id", String::class.java)
                                .addField("required", Int::class.java)
                                .addField("order", Int::class.java)
                                .addField("min", Int::class.java)
                                .setNullable("min", true)
                                .addField("max", Int::class.java)
                                .setNullable("max", true)
                                .addField("answer", String::class.java)
                                .addRealmListField("options", schema["RString"]!!)
                    }
                    // Created after QuestionDTO because its questions list needs that class to be
                    // present already.
                    createMissing("PollDTO") {
                        addField("poll_id", String::class.java, FieldAttribute.PRIMARY_KEY)
                                .addField("expires", Long::class.java)
                                .addField("description", String::class.java)
                                .addField("title", String::class.java)
                                .addField("isSent", Boolean::class.java)
                                .addRealmListField("questions", schema["QuestionDTO"]!!)
                    }

                    // Runs only for databases written before version 3: a version 2 store gets
                    // these fields made non-nullable, while a version 3 store never reaches the
                    // migration.
                    if (oldVersion < 3) {
                        setNotNullable("RString", "value")
                        setNotNullable("AttachmentDTO", "name", "url")
                        setNotNullable("ChatMessageDTO", "senderId")
                        setNotNullable("MessageDTO", "senderId", "services")
                        setNotNullable("QuestionDTO", "answer")
                        setNotNullable("SenderDTO", "legalInfo")
                        setNotNullable("SyncedAttachmentDTO", "filename", "url", "path")
                        setNotNullable("RealmString", "value")
                    }
                }

        return builder.build()
    }
}
