/*
 * Stand-in for Anko's alert dialog builder (org.jetbrains.anko:anko-commons 0.10.x), which no
 * registry serves: alert(message[, title]) { positiveButton; negativeButton; customView }, then
 * build() or show(), on android.app.AlertDialog.
 */
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

fun Context.alert(message: String, title: String? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
        AlertBuilder(this).apply {
            builder.setMessage(message)
            if (title != null) builder.setTitle(title)
            init?.invoke(this)
        }

class AlertBuilder(val ctx: Context) {
    internal val builder = AlertDialog.Builder(ctx)

    fun positiveButton(textResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(textResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(textResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(textResource) { dialog, _ -> onClicked(dialog) }
    }

    fun build(): AlertDialog = builder.create()

    fun show(): AlertDialog = build().apply { show() }
}

// The view that the block adds becomes the dialog's content view.
fun AlertBuilder.customView(init: ViewManager.() -> Unit) {
    DialogViewManager(ctx) { builder.setView(it) }.init()
}

internal class DialogViewManager(val context: Context, private val onAdd: (View) -> Unit) : ViewManager {
    override fun addView(view: View, params: ViewGroup.LayoutParams?) = onAdd(view)

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams?) {
        view.layoutParams = params
    }

    override fun removeView(view: View) {}
}
