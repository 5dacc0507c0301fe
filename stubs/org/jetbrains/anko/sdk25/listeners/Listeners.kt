/*
 * Stand-in for Anko's sdk25 listeners (org.jetbrains.anko:anko-sdk25-listeners 0.10.x), which no
 * registry serves: plain lambdas set as a view's click and a compound button's checked-change
 * listener.
 */
package org.jetbrains.anko.sdk25.listeners

import android.view.View
import android.widget.CompoundButton

fun View.onClick(l: (View?) -> Unit) {
    setOnClickListener { l(it) }
}

fun CompoundButton.onCheckedChange(l: (CompoundButton?, Boolean) -> Unit) {
    setOnCheckedChangeListener { button, isChecked -> l(button, isChecked) }
}
