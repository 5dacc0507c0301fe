package pl.norratix.extensions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible() = visibility == View.VISIBLE

/**
 * Inflates the layout into this group, as a custom view does with its own content.
 */
fun ViewGroup.inflate(layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, true)

/**
 * Inflates the layout with this group's layout params but does not add it, as adapters need.
 */
fun ViewGroup.inflateLayout(layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, false)

operator fun ViewGroup.get(i: Int): View = getChildAt(i)

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(windowToken, 0)
}

fun View.getString(resId: Int): String = context.getString(resId)

fun View.string(resId: Int): String = getString(resId)

fun View.toast(text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

/**
 * No toast is shown without a view.
 */
fun toast(view: View?, resId: Int) {
    view?.let { Toast.makeText(it.context, resId, Toast.LENGTH_SHORT).show() }
}
