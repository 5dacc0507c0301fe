/*
 * Stand-in for Anko's background helpers (org.jetbrains.anko:anko-commons 0.10.x), which no
 * registry serves: doAsync runs its block on a background thread, uiThread posts to the main
 * looper while the receiver is still alive, attempt runs a block and swallows what it throws.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor = Executors.newCachedThreadPool()

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> { context.task() }
}

// Returns false, and runs nothing, once the receiver of doAsync has been collected.
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    mainHandler.post { f(receiver) }
    return true
}

// The block's result, or null when it throws.
inline fun <T, R> T.attempt(f: T.() -> R): R? =
        try {
            f()
        } catch (e: Throwable) {
            null
        }
