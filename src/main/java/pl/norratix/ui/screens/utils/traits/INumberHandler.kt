/*
 * Derives numberToDisplay lazily with a +48 prefix: "501" and "48501" become "+48501"; "+48501"
 * stays.
 */
package pl.norratix.ui.screens.utils.traits

class INumberHandler(override val number: String) : NumberHandler {

    override val numberToDisplay: String by lazy {
        when {
            number.startsWith("+48") -> number
            number.startsWith("48") -> "+$number"
            else -> "+48$number"
        }
    }

}
