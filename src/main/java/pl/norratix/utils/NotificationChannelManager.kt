/*
 * Makes sure the app's message notification channel exists. It checks for the channel id first and
 * creates the channel only when it is absent.
 */
package pl.norratix.utils

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import org.jetbrains.anko.notificationManager

object NotificationChannelManager {
    /**
     * The same id is used both to look up and to create the channel.
     */
    val CHANNEL_ID = "54321"

    public fun createChannelIfNeeded(ctx: Context) {
        if(hasChannel(ctx)) return

        createNotificationChannel(ctx)
    }

    @TargetApi(26)
    private fun createNotificationChannel(ctx: Context) {
        if (Build.VERSION.SDK_INT < 26) {
            return
        }

        // Default importance applies to every notification posted to this channel.
        var channel = NotificationChannel(CHANNEL_ID, "Wiadomości", NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = "Wiadomości od Nadawców"
        val notificationManager = ctx.notificationManager
        notificationManager.createNotificationChannel(channel)
    }

    @TargetApi(26)
    private fun hasChannel(ctx: Context): Boolean {
        // Before API 26 there are no channels, so reporting true makes createChannelIfNeeded skip
        // creation.
        if (Build.VERSION.SDK_INT < 26) {
            return true
        }

        val notificationManager = ctx.notificationManager
        return notificationManager.getNotificationChannel(CHANNEL_ID) != null
    }
}
