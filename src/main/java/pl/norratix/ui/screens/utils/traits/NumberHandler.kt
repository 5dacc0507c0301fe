/*
 * Declares a number exposed both as it is and in a form for display.
 */
package pl.norratix.ui.screens.utils.traits

interface NumberHandler {
    val number: String
    val numberToDisplay: String
}
