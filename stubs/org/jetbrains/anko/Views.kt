/*
 * Stand-in for the view helpers of Anko (org.jetbrains.anko:anko-commons and anko-sdk25 0.10.x),
 * which no registry serves: find, childrenSequence, dip, the write-only view properties, the
 * setters the code imports, and the frameLayout/radioGroup/radioButton builders used inside
 * AlertBuilder.customView. Each builds a real view, runs its block and adds it to the parent.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

fun <T : View> View.find(id: Int): T = findViewById<T>(id) ?: throw IllegalArgumentException("No view with id $id")

fun <T : View> Activity.find(id: Int): T = findViewById<T>(id) ?: throw IllegalArgumentException("No view with id $id")

fun ViewGroup.childrenSequence(): Sequence<View> = (0 until childCount).asSequence().map { getChildAt(it) }

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

var View.backgroundColor: Int
    get() = AnkoInternals.noGetter()
    set(value) = setBackgroundColor(value)

var TextView.textColor: Int
    get() = AnkoInternals.noGetter()
    set(value) = setTextColor(value)

var View.horizontalPadding: Int
    get() = AnkoInternals.noGetter()
    set(value) = setPadding(value, paddingTop, value, paddingBottom)

var View.verticalPadding: Int
    get() = AnkoInternals.noGetter()
    set(value) = setPadding(paddingLeft, value, paddingRight, value)

var ImageView.imageBitmap: Bitmap?
    get() = AnkoInternals.noGetter()
    set(value) = setImageBitmap(value)

var ImageView.imageResource: Int
    get() = AnkoInternals.noGetter()
    set(value) = setImageResource(value)

// Named by imports in the code; the views' own methods of the same signature take precedence at
// the call sites, and these do the same. The JVM names keep them apart from the property setters.
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
@JvmName("setBackgroundColorOf")
fun View.setBackgroundColor(color: Int) = setBackgroundColor(color)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun View.setBackgroundResource(resource: Int) = setBackgroundResource(resource)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
@JvmName("setImageResourceOf")
fun ImageView.setImageResource(resource: Int) = setImageResource(resource)

fun ViewManager.frameLayout(init: FrameLayout.() -> Unit): FrameLayout = addChild(FrameLayout(viewContext), init)

fun ViewManager.radioGroup(init: RadioGroup.() -> Unit): RadioGroup = addChild(RadioGroup(viewContext), init)

fun ViewManager.radioButton(init: RadioButton.() -> Unit): RadioButton = addChild(RadioButton(viewContext), init)

private val ViewManager.viewContext: Context
    get() = if (this is ViewGroup) context else (this as DialogViewManager).context

private fun <T : View> ViewManager.addChild(view: T, init: T.() -> Unit): T {
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, view.layoutParams)
    return view
}
