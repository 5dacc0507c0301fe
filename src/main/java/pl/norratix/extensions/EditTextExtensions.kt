/*
 * Swaps the text of two EditText fields and reads a possibly null EditText's text as a string.
 */
package pl.norratix.extensions

import android.widget.EditText

fun EditText.swap(other: EditText) {
    val stringText = text
    setText(other.text)
    other.setText(stringText)
}

val EditText?.stringText: String
    get() {
        // A null receiver or null text yields an empty string.
        return this?.text?.toString() ?: ""
    }
