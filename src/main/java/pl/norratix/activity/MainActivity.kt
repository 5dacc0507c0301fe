/*
 * Hosts the app's screens through an injected navigator and reacts to message commands carried in
 * intents. A command can arrive in two ways. If it is in the launch intent, onCreate only saves
 * the sender and message ids to AppPreferences. If it comes by local broadcast while the activity
 * runs, the receiver shows a snackbar that opens the matching screen. Both paths use handleCommand
 * to read the command and payloadToMessage to parse the JSON payload. Lifecycle, back, permission
 * and activity-result callbacks are passed on to the navigator and the injected helpers. onDestroy
 * undoes what onCreate registered.
 */
package pl.norratix.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.wealthfront.magellan.Navigator
import javax.inject.Inject
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.find
import org.jetbrains.anko.info
import org.jetbrains.anko.intentFor
import pl.norratix.App
import pl.norratix.Command
import pl.norratix.RefreshMessagesService
import pl.norratix.RegistrationWorker
import pl.norratix.di.ActivityInjector
import pl.norratix.extensions.getLocalBroadcastManager
import pl.norratix.infolock.R
import pl.norratix.model.Message
import pl.norratix.prefs.AppPreferences
import pl.norratix.ui.screens.MainScreen
import pl.norratix.ui.screens.MessageCollectionScreen
import pl.norratix.ui.screens.NewTermsScreen
import pl.norratix.ui.screens.SendMessageScreen
import pl.norratix.ui.screens.SplashScreen
import pl.norratix.ui.screens.utils.traits.MessageReceiver
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.utils.AttachmentManager
import pl.norratix.utils.KeyboardObserver
import pl.norratix.utils.PermissionUtils
import pl.norratix.utils.listener.OpenUrlListener
import pl.norratix.utils.media.PermissionChecker

/**
 * Message receiving and permission checking are delegated to provided implementations.
 * invokePendingAction in onRequestPermissionsResult comes from these delegates.
 */
class MainActivity : AppCompatActivity(), MessageReceiver by Traits.messageReceiver(), PermissionChecker by PermissionChecker.provide(), AnkoLogger {

    /**
     * Assigned in onCreate before fetchWelcome runs, so reading it any earlier would throw.
     */
    private lateinit var firebaseRemoteConfig: FirebaseRemoteConfig

    @Inject
    lateinit var attachmentManager: AttachmentManager
    
    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var keyboardObserver: KeyboardObserver

    @Inject
    lateinit var openUrlListener: OpenUrlListener

    @Inject
    lateinit var gson: Gson

    /**
     * Registered in onCreate and unregistered in onDestroy, so snackbars only appear while the
     * activity exists. Commands other than the two message kinds fall through and are ignored.
     */
    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context?, i: Intent?) {
            handleCommand(i!!) {
                when (it) {
                    Command.MESSAGE_GENERAL -> {
                        val msg = payloadToMessage(i)
                        info { "general msg $msg" }
                        showNewGeneralMessageSnackbar(msg.senderId, msg.id)
                    }
                    Command.MESSAGE_DIRECT -> {
                        val msg = payloadToMessage(i)
                        showNewChatMessageSnackbar(msg.senderId)
                    }
                    else -> {
                        // ignore
                    }
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Injection must come before handleCommand, because payloadToMessage uses the injected
        // gson.
        ActivityInjector.inject(this)
        handleCommand(intent) {
            when (it) {
                Command.MESSAGE_DIRECT -> {
                    val msg = payloadToMessage(intent)
                    // The launch command is stored rather than acted on, since the navigator has
                    // not been created or shown yet at this point.
                    AppPreferences.upcomingDirectMsgSenderId = msg.senderId
                }
                Command.MESSAGE_GENERAL -> {
                    val msg = payloadToMessage(intent)
                    AppPreferences.upcomingMsg = msg.id
                    AppPreferences.upcomingMsgSenderId = msg.senderId
                }
                else -> {
                }
            }
        }

        // A splash root is set only on a fresh start. After recreation, navigator.onCreate gets
        // the saved state instead.
        if (savedInstanceState == null && navigator.currentScreen() !is SplashScreen) {
            navigator.resetWithRoot(this, SplashScreen())
        }
        navigator.onCreate(this, savedInstanceState)

        // A new one-off registration request is enqueued on every onCreate, recreations included,
        // because it is not enqueued as unique work.
        val workRequest = OneTimeWorkRequest.Builder(RegistrationWorker::class.java).build()
        WorkManager.getInstance(this).enqueue(workRequest)

        getLocalBroadcastManager().registerReceiver(notificationReceiver, IntentFilter(ACTION_MESSAGES_RECEIVE))
        val fbConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder().build()
        // The settings builder is left at its defaults. The XML defaults apply until a fetched
        // config is activated.
        fbConfig.setConfigSettingsAsync(configSettings)
        fbConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        firebaseRemoteConfig = fbConfig
        fetchWelcome()
    }

    private fun fetchWelcome() {
        info { "msg: ${firebaseRemoteConfig.getString(App.SYSTEM_MESSAGE_CONFIG_KEY)}" }
        // With 3600 seconds, a fetch made within an hour of the last successful one is served from
        // the cache.
        val cacheExpiration = 3600L // 1 hour in seconds
        firebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        // Fetched values are activated only on success. Otherwise the previously
                        // active values or the XML defaults stay in effect.
                        firebaseRemoteConfig.activate()
                    }
                    info { "msg: ${firebaseRemoteConfig.getString(App.SYSTEM_MESSAGE_CONFIG_KEY)}" }
                }

    }

    override fun onDestroy() {
        // This mirrors the registration in onCreate, so no broadcast reaches a destroyed activity.
        getLocalBroadcastManager().unregisterReceiver(notificationReceiver)
        openUrlListener.unregister()
        keyboardObserver.destroy()
        attachmentManager.detach()
        navigator.onDestroy(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        navigator.onResume(this)
        // The refresh service is started on every resume, but only once a user id has been stored.
        if (AppPreferences.hasUserId) startService(intentFor<RefreshMessagesService>())
    }

    override fun onPause() {
        navigator.onPause(this)
        super.onPause()
    }

    override fun onBackPressed() {
        // On the terms screen, back closes the activity instead of navigating. Otherwise the
        // default behaviour runs only when the navigator has nothing left to pop.
        if (navigator.currentScreen() is NewTermsScreen) {
            this.finish()
        } else {
            if (!navigator.handleBack()) {
                super.onBackPressed()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The pending actions run only when the result reports a grant.
        if (PermissionUtils.onRequestPermissionsResult(requestCode, grantResults).isGranted) {
            // Both the delegated pending action and the attachment manager's pending action run.
            // The request code is not used to choose between them.
            invokePendingAction()
            attachmentManager.invokePendingAction()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so the attachment manager can collect what a picker it started
        // returned.
        attachmentManager.onActivityResult(requestCode, resultCode, data)
    }

    internal fun showNewChatMessageSnackbar(senderId: String) {
        // No snackbar is shown on the chat screen or on the main screen, so it appears only on
        // other screens.
        if (navigator.currentScreen() is SendMessageScreen) return
        if (navigator.currentScreen() !is MainScreen) {
            val root = find<View>(R.id.root)
            Snackbar.make(root, R.string.new_message, Snackbar.LENGTH_LONG).apply {
                setAction(R.string.show) {
                    info { "sss = $senderId" }
                    navigator.goTo(SendMessageScreen(senderId))
                }
                show()
            }
        }
    }

    private fun showMessageSnackbar(action: () -> Unit) {
        if (navigator.currentScreen() is MainScreen) return
        val root = find<View>(R.id.root)
        Snackbar.make(root, R.string.new_message, Snackbar.LENGTH_LONG).apply {
            setAction(R.string.show) { action() }
            show()
        }
    }

    private fun handleCommand(intent: Intent, action: (Command) -> Unit) {
        // Intents without a command extra are skipped, and the action is never called for them.
        if (!intent.hasExtra(EXTRA_CMD)) return
        val cmd = Command.fromString(intent.getStringExtra(EXTRA_CMD))
        info { "cmd $cmd" }
        action(cmd)
    }

    /**
     * The payload extra is expected to hold a JSON Message.
     */
    internal fun payloadToMessage(intent: Intent): Message = gson.fromJson(intent.getStringExtra(EXTRA_CMD_PAYLOAD), Message::class.java)

    internal fun showNewGeneralMessageSnackbar(senderId: String, messageId: String) {
        if (navigator.currentScreen() !is MainScreen) {
            val root = find<View>(R.id.root)
            Snackbar.make(root, R.string.new_message, Snackbar.LENGTH_LONG).apply {
                setAction(R.string.show) {
                    val screen = MessageCollectionScreen(senderId, messageId)
                    // Replacing, rather than pushing, keeps two collection screens from stacking
                    // when one is already on top.
                    if (navigator.currentScreen() is MessageCollectionScreen) navigator.replace(screen)
                    else navigator.goTo(screen)
                }
                show()
            }
        }
    }

    companion object {
        /**
         * These keys and the action must match what the senders of these intents and broadcasts
         * use.
         */
        const val EXTRA_CMD = "command"
        const val EXTRA_CMD_PAYLOAD = "commandPayload"
        const val ACTION_MESSAGES_RECEIVE = "main_receiver"
    }

}
