// Stand-in for KeyboardWatcher's com.azimolabs.keyboardwatcher.KeyboardWatcher (not served): tells when
// the soft keyboard opens or closes, seen as the activity's visible height shrinking by more than a
// quarter of its root view, or growing back.
package com.azimolabs.keyboardwatcher

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardWatcher(activity: Activity) {

    interface OnKeyboardToggleListener {
        fun onKeyboardShown(keyboardSize: Int)
        fun onKeyboardClosed()
    }

    private val root: View = activity.window.decorView
    private var listener: OnKeyboardToggleListener? = null
    private var shown = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val hidden = root.height - visible.height()
        if (!shown && hidden > root.height / 4) {
            shown = true
            listener?.onKeyboardShown(hidden)
        } else if (shown && hidden <= root.height / 4) {
            shown = false
            listener?.onKeyboardClosed()
        }
    }

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun setListener(listener: OnKeyboardToggleListener) {
        this.listener = listener
    }

    fun destroy() {
        root.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        listener = null
    }
}
