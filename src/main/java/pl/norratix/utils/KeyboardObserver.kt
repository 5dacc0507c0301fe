/*
 * Turns keyboard show and hide callbacks from the watcher into app-wide events. The listener is
 * registered on construction, and destroy must be called to release the watcher.
 */
package pl.norratix.utils

import com.azimolabs.keyboardwatcher.KeyboardWatcher
import pl.norratix.activity.MainActivity
import pl.norratix.rx.HideKeyboardEvent
import pl.norratix.rx.ShowKeyboardEvent

class KeyboardObserver(activity: MainActivity) : KeyboardWatcher.OnKeyboardToggleListener {
    private val keyboardWatcher = KeyboardWatcher(activity)

    init {
        keyboardWatcher.setListener(this)
    }

    override fun onKeyboardClosed() {
        HideKeyboardEvent.post()
    }

    /**
     * The keyboard size is ignored, so only the fact that it was shown is posted.
     */
    override fun onKeyboardShown(keyboardSize: Int) {
        ShowKeyboardEvent.post()
    }

    fun destroy() {
        keyboardWatcher.destroy()
    }
}
