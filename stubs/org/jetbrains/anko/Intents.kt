/*
 * Stand-in for Anko's Context helpers (org.jetbrains.anko:anko-commons 0.10.x), which no registry
 * serves: intentFor builds an explicit Intent with extras, notificationManager is the system
 * NotificationManager.
 */
package org.jetbrains.anko

import android.app.NotificationManager
import android.content.Context
import android.content.Intent

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        Intent(this, T::class.java).apply { params.forEach { (key, value) -> putAnyExtra(key, value) } }

// The extra types the app passes: String and Double.
@PublishedApi
internal fun Intent.putAnyExtra(key: String, value: Any?) {
    when (value) {
        is String -> putExtra(key, value)
        is Double -> putExtra(key, value)
        else -> throw IllegalArgumentException("Extra $key has unsupported type ${value?.javaClass?.name}")
    }
}

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
