/*
 * Number-confirmed flag, read once when the delegate is built; an assignment stores it in
 * AppPreferences, then in the cache.
 */
package pl.norratix.delegates

import pl.norratix.prefs.AppPreferences

internal class NumberConfirmedProperty : Property<Boolean>() {
    private var value = AppPreferences.wasNumberConfirmed

    override fun getValue() = value
    override fun setValue(value: Boolean) {
        this.value = value
    }

    override fun update(value: Boolean) {
        AppPreferences.wasNumberConfirmed = value
    }
}
