package pl.norratix

import android.app.Application
import android.content.Context
import android.os.Looper
import android.preference.PreferenceManager
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleDispatcher
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import backend.BackendServer
import com.google.gson.JsonParser
import io.realm.Realm
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/**
 * The host's part of a run under Robolectric: what Android and the device give the app before it
 * starts (WorkManager and ProcessLifecycleOwner initialised as androidx.startup would, the stored
 * preferences of the seed's device), the backend stand-in started with a seed, and waiting while the app works.
 */
object Host {

    /**
     * Readies the host for a run: an empty store, WorkManager, the backend stand-in started with a
     * seed (a path, or a name in stubs/backend) and the app pointed at it, and the preferences the
     * seed's "device" holds.
     */
    fun start(seed: String): BackendServer {
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.deleteAll() } }
        forgetEarlierRuns()
        initWorkManager()
        initProcessLifecycle()
        val text = File(seed).takeIf { it.exists() }?.readText() ?: File("stubs/backend/$seed.json").readText()
        val server = BackendServer(text)
        System.setProperty("api.base.url", server.start())
        val device = JsonParser.parseString(text).asJsonObject.getAsJsonObject("device")
        val prefs = PreferenceManager.getDefaultSharedPreferences(app()).edit()
        device?.entrySet()?.forEach { (key, value) ->
            val v = value.asJsonPrimitive
            if (v.isBoolean) prefs.putBoolean(key, v.asBoolean) else prefs.putString(key, v.asString)
        }
        prefs.commit()
        return server
    }

    /** WorkManager is a process singleton: each test's Application gets a fresh one. */
    private fun initWorkManager() {
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        WorkManager.initialize(app(), Configuration.Builder().build())
    }

    /**
     * What androidx.startup's ProcessLifecycleInitializer does. The owner is a process singleton:
     * it forgets the activities of earlier tests, then moves back to CREATED and follows this one's.
     */
    private fun initProcessLifecycle() {
        val owner = ProcessLifecycleOwner.get()
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true)
                .forEach { (name, value) -> field(ProcessLifecycleOwner::class.java, name).set(owner, value) }
        LifecycleDispatcher.init(app())
        ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", Context::class.java).invoke(null, app())
    }

    /**
     * A process outlives one test: the event bus would still hold the screens of earlier runs and
     * FileProvider the storage folders of the first one.
     */
    private fun forgetEarlierRuns() {
        (field(FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).clear()
        val subject = field(SerializedSubject::class.java, "actual").get(RxBus.busSubject)
        @Suppress("UNCHECKED_CAST")
        val subscribers = field(PublishSubject::class.java, "state").get(subject) as AtomicReference<Any>
        subscribers.set(field(subscribers.javaClass, "EMPTY").get(null))
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    fun app(): Application = RuntimeEnvironment.getApplication()

    /** Runs the main looper, advancing its clock, until the condition holds (background work included). */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }
}
