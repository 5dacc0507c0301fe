/*
 * Intro-shown flag: reads return the value cached at construction, and an assignment writes
 * AppPreferences first, then the cache.
 */
package pl.norratix.delegates

import pl.norratix.prefs.AppPreferences

internal class IntroProperty : Property<Boolean>() {
    private var value = AppPreferences.wasIntroShown

    override fun getValue() = value
    override fun setValue(value: Boolean) {
        this.value = value
    }

    override fun update(value: Boolean) {
        AppPreferences.wasIntroShown = value
    }
}
