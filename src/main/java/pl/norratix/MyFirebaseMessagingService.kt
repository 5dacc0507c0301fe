/*
 * Receives push data messages that carry a command name and a JSON payload string, then acts on
 * them in a fixed order. handleCommand parses the payload according to the command, persists the
 * result through the delegated traits or app preferences, and posts refresh events. After that,
 * every command is rebroadcast locally. Only when the app is not in the foreground does
 * displayNotification also post a system notification, built from a notification object inside the
 * same payload.
 */
package pl.norratix

import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.notificationManager
import pl.norratix.activity.MainActivity
import pl.norratix.extensions.getLocalBroadcastManager
import pl.norratix.infolock.R
import pl.norratix.model.Message
import pl.norratix.network.SendersResponse
import pl.norratix.network.TermsResponse
import pl.norratix.prefs.AppPreferences
import pl.norratix.rx.ChatMessagesRefreshedEvent
import pl.norratix.rx.DualCommunicationStateChangedEvent
import pl.norratix.rx.MessagesRefreshedEvent
import pl.norratix.ui.screens.utils.traits.JobMessageUpdater
import pl.norratix.ui.screens.utils.traits.JobTermsUpdater
import pl.norratix.ui.screens.utils.traits.MessageReceiver
import pl.norratix.ui.screens.utils.traits.SenderUpdater
import pl.norratix.ui.screens.utils.traits.SendersHandler
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.utils.NotificationChannelManager

/**
 * The persistence helpers used in handleCommand (persistGeneralMessage, persistSenders,
 * setDualCommunication and the others) come from these delegated trait objects, not from this
 * class's own code.
 */
class MyFirebaseMessagingService : FirebaseMessagingService(),
    MessageReceiver by Traits.messageReceiver(),
    SendersHandler by Traits.sendersHandler(),
    JobMessageUpdater by Traits.jobMessageUpdater(),
    JobTermsUpdater by Traits.jobTermsUpdater(),
    SenderUpdater by Traits.senderUpdater(),
    AnkoLogger {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            if (Log.isLoggable(loggerTag, Log.INFO))
                Log.i(loggerTag, "Message data: ${remoteMessage.data}")

            // getValue throws if the key is absent, so any non-empty data map that lacks "command"
            // or "commandPayload" fails here, before anything is handled.
            val command = remoteMessage.data.getValue("command")
            val commandPayload = remoteMessage.data.getValue("commandPayload")

            handleCommand(command, commandPayload)

            // Handling and the local broadcast happen in both states. The system notification is
            // added only for the background case.
            if (!App.isInForeground)
                displayNotification(command, commandPayload)
        }
    }

    private fun displayNotification(cmd: String, payload: String) {
        val intent = intentFor<MainActivity>(MainActivity.EXTRA_CMD to cmd, MainActivity.EXTRA_CMD_PAYLOAD to payload).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // The current time is used as the request code, so each notification gets its own
        // PendingIntent rather than replacing the extras of an earlier one.
        val pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val data = Gson().fromJson(payload, NotificationData::class.java)
        // If the payload has no "notification" object, or parses to null, nothing is shown. The
        // command has still been handled.
        val notification = data?.notification ?: return

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(this, NotificationChannelManager.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        // Using the command's ordinal as the id means a new notification for the same command
        // replaces the previous one. For example, two direct messages leave a single notification
        // showing the latest text.
        val notificationNo = Command.fromString(cmd).ordinal
        notificationManager.notify(notificationNo, notificationBuilder.build())
    }

    /**
     * Each branch parses the payload into a different type. A payload that does not match its
     * command's shape is not guarded against here.
     */
    private fun handleCommand(cmd: String, payload: String) {
        val gson = Gson()
        val command = Command.fromString(cmd)

        when (command) {
            Command.UNKNOWN -> if (Log.isLoggable(loggerTag, Log.INFO))
                Log.i(loggerTag, "unknown command")
            Command.MESSAGE_GENERAL -> {
                val msg = gson.fromJson<Message>(payload, Message::class.java)
                persistGeneralMessage(msg) { MessagesRefreshedEvent.post() }
            }
            Command.MESSAGE_DIRECT -> {
                val msg = gson.fromJson<Message>(payload, Message::class.java)
                persistDirectMessage(msg) { ChatMessagesRefreshedEvent.post() }
            }
            Command.SENDERS_CHANGED -> {
                persistSenders(gson.fromJson<SendersResponse>(payload, SendersResponse::class.java).senders) {
                    success {
                        if (Log.isLoggable(loggerTag, Log.INFO))
                            Log.i(loggerTag, "senders refreshed")
                    }
                    failure {
                        if (Log.isLoggable(loggerTag, Log.INFO))
                            Log.i(loggerTag, "senders refresh failed")
                    }
                }
            }
            Command.TERMS_WILL_CHANGE -> {
                if (Log.isLoggable(loggerTag, Log.INFO))
                    Log.i(loggerTag, "terms changed")
                val termsResponse = gson.fromJson(payload, TermsResponse::class.java)
                // Only the date is stored; nothing is posted or refreshed for this command.
                AppPreferences.termsApplyFrom = termsResponse.termsApplyFrom
            }
            Command.SENDER_DUAL_COMMUNICATION_CHANGED -> {
                val dualComm = gson.fromJson(payload, DualCommunicationState::class.java)
                setDualCommunication(dualComm.sender, dualComm.dualComunicationEnabled)
                // The flag is persisted first and the event posted afterwards, so listeners
                // reading stored state see the new value.
                DualCommunicationStateChangedEvent(dualComm.sender, dualComm.dualComunicationEnabled).post()
            }
        }
        // Runs for every command, including UNKNOWN, so an open MainActivity receives the raw
        // command and payload as well.
        sendBroadcast(cmd, payload)
    }

    /**
     * Returns LocalBroadcastManager's result, which is true only if some registered receiver
     * matched the intent. Callers here ignore it.
     */
    private fun sendBroadcast(cmd: String, payload: String): Boolean =
            getLocalBroadcastManager().sendBroadcast(Intent(MainActivity.ACTION_MESSAGES_RECEIVE).apply { putExtra(MainActivity.EXTRA_CMD, cmd); putExtra(MainActivity.EXTRA_CMD_PAYLOAD, payload) } )

    data class NotificationData(val notification: NotificationPayload?)

    data class NotificationPayload(val title: String?, val body: String?)

    /**
     * Gson fills these by matching JSON keys to the property names exactly as spelled here.
     */
    data class DualCommunicationState(val dualComunicationEnabled: Boolean, val sender: String)
}
