/*
 * Stand-in for the logging part of Anko (org.jetbrains.anko:anko-commons 0.10.x), which no
 * registry serves: AnkoLogger with info/error, written to android.util.Log under the
 * implementing class's simple name.
 */
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    // Log.isLoggable refuses tags longer than 23 characters on older Android versions.
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.info(message: Any?) {
    if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, message.toString())
}

inline fun AnkoLogger.info(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, message().toString())
}

fun AnkoLogger.error(message: Any?) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) Log.e(loggerTag, message.toString())
}

inline fun AnkoLogger.error(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) Log.e(loggerTag, message().toString())
}
