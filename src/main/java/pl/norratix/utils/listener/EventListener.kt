/*
 * Contract for listeners bound weakly to a MainActivity, with paired register and unregister
 * calls.
 */
package pl.norratix.utils.listener

import java.lang.ref.WeakReference
import pl.norratix.activity.MainActivity

interface EventListener {

    val activityRef: WeakReference<MainActivity>

    fun register()

    fun unregister()
}
