/*
 * Notification-sound flag: the value read from AppPreferences at construction serves every read,
 * and an assignment is persisted before it is cached.
 */
package pl.norratix.delegates

import pl.norratix.prefs.AppPreferences

internal class NotificationsSoundProperty : Property<Boolean>() {
    private var value = AppPreferences.notificationSound

    override fun getValue() = value
    override fun setValue(value: Boolean) {
        this.value = value
    }

    override fun update(value: Boolean) {
        AppPreferences.notificationSound = value
    }
}
