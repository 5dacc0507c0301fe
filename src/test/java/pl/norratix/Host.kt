package pl.norratix

import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import backend.BackendServer
import com.google.gson.JsonParser
import io.realm.Realm
import java.io.File
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of a run under Robolectric: what Android and the device give the app before it
 * starts (WorkManager initialised as androidx.startup would, the stored preferences of the seed's
 * device), the backend stand-in started with a seed, and waiting while the app works.
 */
object Host {

    /**
     * Readies the host for a run: an empty store, WorkManager, the backend stand-in started with a
     * seed (a path, or a name in stubs/backend) and the app pointed at it, and the preferences the
     * seed's "device" holds.
     */
    fun start(seed: String): BackendServer {
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.deleteAll() } }
        initWorkManager()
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
