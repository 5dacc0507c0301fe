package pl.norratix

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.realm.Realm
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pl.norratix.activity.MainActivity
import pl.norratix.model.ChatMessageDTO
import pl.norratix.model.DataWriter
import pl.norratix.model.MessageDTO
import pl.norratix.model.SenderDTO
import pl.norratix.prefs.AppPreferences
import pl.norratix.prefs.SendersPreferences
import pl.norratix.rx.ChatMessagesRefreshedEvent
import pl.norratix.rx.DualCommunicationStateChangedEvent
import pl.norratix.rx.MessagesRefreshedEvent
import pl.norratix.ui.screens.ConfirmSendersScreen
import pl.norratix.ui.screens.MainScreen
import pl.norratix.ui.screens.MessageCollectionScreen
import pl.norratix.ui.screens.SendMessageScreen
import pl.norratix.ui.screens.SettingsScreen
import pl.norratix.ui.screens.SplashScreen
import pl.norratix.infolock.R
import rx.Subscription
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class PushAndRefreshTest {

    /**
     * Every test assigns this first, since tearDown stops it.
     */
    private lateinit var server: BackendServer
    /**
     * Holds each activity started here, so tearDown can finish those still alive.
     */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()
    /**
     * Appended in arrival order by the bus subscriptions; tests read its last element, its single
     * element or its size.
     */
    private val events = mutableListOf<Any>()
    /**
     * Unsubscribed in tearDown.
     */
    private var subscriptions = emptyList<Subscription>()

    /** The host's start empties the event bus, so the test listens from then on. */
    private fun startHost(seed: String) = Host.start(seed).also {
        // One subscription per event type, each adding the event to events.
        subscriptions = listOf(
                RxBus.register<MessagesRefreshedEvent> { events += it },
                RxBus.register<ChatMessagesRefreshedEvent> { events += it },
                RxBus.register<DualCommunicationStateChangedEvent> { events += it })
    }

    @After
    fun tearDown() {
        // Stopped activities leave the app in the background for the next test.
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // waitUntil idles the main looper so the lifecycle change can reach App.isInForeground; it
        // waits two seconds at most and ignores a false result.
        Host.waitUntil(2000) { !App.isInForeground }
        subscriptions.forEach { it.unsubscribe() }
        server.stop()
    }

    @Test
    fun eachPushedCommandStoresWhatItCarriesAndAnUnknownOneNothing() {
        server = startHost("seed-registered")
        // Created directly rather than started by an Intent; push calls its onMessageReceived.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

        service.push("SENDERS_CHANGED", serverJson("senders").toString())
        assertEquals(setOf(SENDER, "8b2d4f60"), all(SenderDTO::class.java).map { it.id }.toSet())
        assertTrue(all(SenderDTO::class.java).first { it.id == SENDER }.hasDualCommunication)

        // Only this sender's flag flips, and it posts the first event this test sees, hence
        // single().
        service.push("SENDER_DUAL_COMMUNICATION_CHANGED", """{"sender": "$SENDER", "dualComunicationEnabled": false}""")
        assertFalse(all(SenderDTO::class.java).first { it.id == SENDER }.hasDualCommunication)
        val dual = events.single() as DualCommunicationStateChangedEvent
        assertEquals(SENDER to false, dual.senderId to dual.state)

        // Stores the message as a MessageDTO and posts MessagesRefreshedEvent, which is an object
        // and so is compared by identity.
        service.push("MESSAGE_GENERAL", serverMessage("generalMessages", "m104").toString())
        assertEquals(listOf("m104"), all(MessageDTO::class.java).map { it.id })
        assertEquals(MessagesRefreshedEvent, events.last())

        service.push("MESSAGE_DIRECT", serverMessage("directMessages", "d302").toString())
        assertEquals(listOf("d302"), all(ChatMessageDTO::class.java).map { it.id })
        assertEquals(ChatMessagesRefreshedEvent, events.last())

        // Stores the date that the terms payload carries in AppPreferences.
        service.push("TERMS_WILL_CHANGE", serverJson("terms").toString())
        assertEquals("2024-02-01T00:00:00.000Z", AppPreferences.termsApplyFrom)

        // A lower-case name maps to UNKNOWN, so nothing is stored and no event is posted: the
        // store still holds only m104, and events still has 3 entries (dual, messages, chat).
        service.push("message_general", serverMessage("generalMessages", "m105").toString())
        assertEquals(listOf("m104"), all(MessageDTO::class.java).map { it.id })
        assertEquals(3, events.size)
    }

    @Test
    fun aPushIsOfferedByTheOpenAppAndInTheBackgroundNotifiesAndOpensTheChat() {
        server = startHost("seed-registered")
        // On the first run the splash leads to ConfirmSendersScreen, which toMainScreen confirms.
        val activity = toMainScreen(start(Intent(Host.app(), MainActivity::class.java)).get())
        assertTrue(App.isInForeground)
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

        // Off MainScreen the activity offers the message in a snackbar, whose action opens it.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        // Opening settings moves the activity off MainScreen, which is the case where a push
        // becomes a snackbar.
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is SettingsScreen })
        service.push("MESSAGE_GENERAL", serverMessage("generalMessages", "m104").toString())
        // The snackbar appears through the looper, so the test waits for its action view.
        assertTrue(Host.waitUntil { activity.findViewById<View>(MaterialR.id.snackbar_action) != null })
        activity.findViewById<View>(MaterialR.id.snackbar_action).performClick()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is MessageCollectionScreen })
        val shown = activity.navigator.currentScreen() as MessageCollectionScreen
        // The opened screen targets the pushed message's sender and its id.
        assertEquals(SENDER to "m104", shown.senderId to shown.initialMessageId)
        // With the app in the foreground, no system notification is posted.
        assertTrue(notifications().isEmpty())

        // The only activity this test started; after it stops, the app is in the background.
        controllers.single().pause().stop().destroy()
        assertTrue(Host.waitUntil { !App.isInForeground })
        // The added notification block supplies the title and body that the posted notification
        // shows.
        val payload = serverMessage("directMessages", "d302").apply {
            add("notification", JsonParser.parseString("""{"title": "Gmina", "body": "Nowa wiadomość"}"""))
        }.toString()
        service.push("MESSAGE_DIRECT", payload)
        val notification = notifications().single()
        assertEquals("Nowa wiadomość", shadowOf(notification).contentText)
        // savedIntent is the Intent inside the PendingIntent; it carries the command and the
        // unchanged payload as extras.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("MESSAGE_DIRECT" to payload, intent.getStringExtra("command") to intent.getStringExtra("commandPayload"))

        // Started with that intent, MainActivity routes past the splash to the chat and selects
        // the message's sender.
        val opened = start(intent).get()
        assertTrue(opened.navigator.currentScreen() is SendMessageScreen)
        assertEquals(SENDER, SendersPreferences.selectedSender)
    }

    @Test
    fun eachResumeWithAUserRefreshesMessagesAndTheListShowsThem() {
        server = startHost("seed-registered")
        // MainActivity's onResume starts RefreshMessagesService, and refresh() below runs it.
        val controller = start(Intent(Host.app(), MainActivity::class.java))
        val activity = toMainScreen(controller.get())
        refresh()

        // messagesSince is written when a refresh completes, so it marks the end of the wait.
        assertTrue(Host.waitUntil { SendersPreferences.messagesSince.isNotEmpty() })
        // The full seed for the user: 10 general messages and the two direct ones.
        assertEquals(10, all(MessageDTO::class.java).size)
        assertEquals(setOf("d301", "d302"), all(ChatMessageDTO::class.java).map { it.id }.toSet())
        assertTrue(events.containsAll(listOf(MessagesRefreshedEvent, ChatMessagesRefreshedEvent)))
        val list = activity.findViewById<RecyclerView>(R.id.messages)
        // The adapter fills later than the store, hence the wait; it shows 6 items while the store
        // holds 10.
        assertTrue(Host.waitUntil { list.adapter?.itemCount == 6 })

        // Every resume has to start another RefreshMessagesService, not only the first one.
        controller.pause().resume()
        assertEquals(RefreshMessagesService::class.java.name, shadowOf(Host.app()).nextStartedService.component!!.className)
    }

    @Test
    fun onlyMessagesAfterTheStoredPointAreFetchedAndStoredOnesAreKept() {
        server = startHost("seed-registered")
        SendersPreferences.messagesSince = "2024-05-04T12:00:00.000Z"
        refresh(Intent(Host.app(), RefreshMessagesService::class.java))
        // The run has finished once the point has moved on.
        assertTrue(Host.waitUntil { SendersPreferences.messagesSince != "2024-05-04T12:00:00.000Z" })
        assertEquals(setOf("m104", "m105", "m204"), all(MessageDTO::class.java).map { it.id }.toSet())

        Realm.getDefaultInstance().use { DataWriter.markMessageAsRead(it, "m104") {} }
        // An empty point asks for everything again.
        SendersPreferences.messagesSince = ""
        refresh(Intent(Host.app(), RefreshMessagesService::class.java))
        assertTrue(Host.waitUntil { SendersPreferences.messagesSince.isNotEmpty() })
        assertEquals(10, all(MessageDTO::class.java).size)
        // m104 keeps its read state, because a refetched message does not replace the stored one.
        assertEquals(listOf("m104"), all(MessageDTO::class.java).filter { it.isRead }.map { it.id })
    }

    @Test
    fun aRefreshRefusedUntilNewTermsAreAcceptedStoresTheTermsDateOnly() {
        // The seeded user's accepted terms id is set to 1, and the refresh ends without any
        // messages.
        server = startHost(seed { it.getAsJsonArray("users")[0].asJsonObject.addProperty("acceptedTermsId", 1) })
        refresh(Intent(Host.app(), RefreshMessagesService::class.java))
        assertTrue(Host.waitUntil { AppPreferences.termsApplyFrom.isNotEmpty() })
        assertEquals("2024-02-01T00:00:00.000Z", AppPreferences.termsApplyFrom)
        // The point stays empty, so the next refresh still fetches everything.
        assertEquals("", SendersPreferences.messagesSince)
        assertTrue(all(MessageDTO::class.java).isEmpty())
    }

    @Test
    fun aNewTokenIsStoredAndTheWorkerSendsItForTheUser() {
        server = startHost("seed-registered")
        // onNewToken stores the token at once, while sending it is left to RegistrationWorker.
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java).create().get().onNewToken("token-2")
        assertEquals("token-2", AppPreferences.token)
        assertTrue(Host.waitUntil { AppPreferences.hasRefreshedToken })
    }

    @Test
    fun withoutAUserTheWorkerSendsNoToken() {
        server = startHost("seed-new")
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java).create().get().onNewToken("token-2")
        // The worker's runs are looked up by their tag, which is the class name.
        val work = { WorkManager.getInstance(Host.app()).getWorkInfosByTag(RegistrationWorker::class.java.name).get() }
        // The work finishes as SUCCEEDED even though there is no user to send the token for.
        assertTrue(Host.waitUntil { work().single().state == WorkInfo.State.SUCCEEDED })
        assertFalse(AppPreferences.hasRefreshedToken)
    }

    @Test
    fun theSplashSendsAnUnsentTokenAndRoutesOnWhetherItIsTakenOrNot() {
        // The seed's device preference htk is false.
        server = startHost(seed { it.getAsJsonObject("device").addProperty("htk", false) })
        // Work never runs, so only the splash can send the token.
        holdWork()
        start(Intent(Host.app(), MainActivity::class.java)).pause().stop().destroy()
        assertTrue(AppPreferences.hasRefreshedToken)
        // Stopped here because the next line replaces server, which is the one tearDown stops.
        server.stop()

        server = startHost(seed { it.getAsJsonObject("device").run { addProperty("htk", false); addProperty("uid", "u-unknown") } })
        holdWork()
        // Left running; tearDown finishes it.
        start(Intent(Host.app(), MainActivity::class.java))
        assertFalse(AppPreferences.hasRefreshedToken)
    }

    @Test
    fun mainActivitySetsRemoteConfigDefaultsFromItsXml() {
        server = startHost("seed-new")
        // A fresh install holds no config; the stand-in's single instance outlives each test's app.
        FirebaseRemoteConfig::class.java.getDeclaredField("values").apply { isAccessible = true }
                .let { (it.get(FirebaseRemoteConfig.getInstance()) as MutableMap<*, *>).clear() }
        // Before MainActivity sets its defaults, the value is empty.
        assertEquals("", App.regulationsUrl)
        // setup() runs onCreate, where the defaults from the XML are applied.
        controllers += Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("https://messenger.example/regulamin", App.regulationsUrl)
        assertEquals("https://messenger.example/polityka-prywatnosci", App.privacyPolicyUrl)
        assertEquals("pomoc@messenger.example", App.supportEmail)
    }

    @Test
    fun scheduledCommandJobsRunOnMyJobServiceAndFinish() {
        server = startHost("seed-registered")
        // A second command while the first still waits is a job of its own.
        listOf("m104", "m103").forEach {
            // Both calls schedule separate jobs, each carrying its own payload.
            MyJobService.scheduleHandleCommand(Host.app(), "MESSAGE_GENERAL", serverMessage("generalMessages", it).toString())
        }
        // Runs the looper so the scheduled work posts the service starts collected below.
        shadowOf(Looper.getMainLooper()).idle()
        // generateSequence stops at the first null, draining every started service; the filter
        // keeps only MyJobService's.
        val jobs = generateSequence { shadowOf(Host.app()).nextStartedService }
                .filter { it.component?.className == MyJobService::class.java.name }.toList().map {
            // Each job is delivered with flags 0 and start id 1.
            Robolectric.buildService(MyJobService::class.java, it).create().startCommand(0, 1).get()
        }
        assertEquals(setOf("m104", "m103"), all(MessageDTO::class.java).map { it.id }.toSet())
        // isStoppedBySelf shows that each job finished on its own.
        assertTrue(jobs.size == 2 && jobs.all { shadowOf(it).isStoppedBySelf })
    }

    // MainActivity started with intent, past its splash.
    private fun start(intent: Intent): ActivityController<MainActivity> {
        // Recorded before setup, so tearDown sees it even if a later step fails.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).also { controllers += it }.setup()
        assertTrue(Host.waitUntil { controller.get().navigator.currentScreen() !is SplashScreen })
        return controller
    }

    // Past the first run's ConfirmSendersScreen, as the user confirms the senders.
    private fun toMainScreen(activity: MainActivity): MainActivity {
        (activity.navigator.currentScreen() as ConfirmSendersScreen).view.findViewById<View>(R.id.ok_button).performClick()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is MainScreen })
        return activity
    }

    // Runs the RefreshMessagesService that MainActivity.onResume started, or the given intent.
    private fun refresh(intent: Intent? = null) {
        // Drains started services up to the first RefreshMessagesService and discards the others;
        // first throws if there is none.
        val started = intent ?: generateSequence { shadowOf(Host.app()).nextStartedService }
                .first { it.component?.className == RefreshMessagesService::class.java.name }
        Robolectric.buildService(RefreshMessagesService::class.java, started).create().startCommand(0, 1)
    }

    private fun MyFirebaseMessagingService.push(command: String, payload: String) =
            onMessageReceived(RemoteMessage(mapOf("command" to command, "commandPayload" to payload)))

    private fun notifications() =
            shadowOf(Host.app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    // WorkManager initialised with an executor that never runs work, so no RegistrationWorker sends.
    private fun holdWork() {
        // Clears WorkManager's singletons by reflection so that initialize accepts a second call.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        // The executor drops every Runnable it is given.
        WorkManager.initialize(Host.app(), Configuration.Builder().setExecutor { }.build())
    }

    /**
     * copyFromRealm detaches the results, so they stay readable after the Realm is closed.
     */
    private fun <T : io.realm.RealmObject> all(type: Class<T>): List<T> =
            Realm.getDefaultInstance().use { it.copyFromRealm(it.where(type).findAll()) }

    // What the server answers the seeded user at path.
    private fun serverJson(path: String): JsonObject {
        // Host.start set api.base.url, and path is appended to it as is.
        val connection = URL(System.getProperty("api.base.url") + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("X-NORRATIX-USER", USER)
        return connection.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }

    // A message as the server sends it, the shape a push carries.
    private fun serverMessage(list: String, id: String): JsonObject =
            serverJson("message").getAsJsonArray(list).map { it.asJsonObject }.first { it["id"].asString == id }

    // seed-registered changed by change, as a temporary file.
    private fun seed(change: (JsonObject) -> Unit): String {
        val seed = JsonParser.parseString(File("stubs/backend/seed-registered.json").readText()).asJsonObject
        change(seed)
        // The file is removed when the JVM exits; its path is what Host.start loads.
        return File.createTempFile("seed-push", ".json").apply { deleteOnExit(); writeText(seed.toString()) }.path
    }

    companion object {
        /**
         * The seeded sender and user that the asserts and the request header rely on.
         */
        private const val SENDER = "5a1c0e7b"
        private const val USER = "u-7f3e9a21c4"
    }
}
