/*
 * Selected-sender delegate backed by SendersPreferences rather than AppPreferences; reads use the
 * string cached at construction, and writes persist before recaching.
 */
package pl.norratix.delegates

import pl.norratix.prefs.SendersPreferences

internal class SelectedSenderProperty : Property<String>() {
    private var value = SendersPreferences.selectedSender

    override fun getValue() = value
    override fun setValue(value: String) {
        this.value = value
    }

    override fun update(value: String) {
        SendersPreferences.selectedSender = value
    }
}
