/*
 * Tests MainActivity's start-up routing, number registration, sender confirmation and terms
 * handling under Robolectric, with each test backed by a BackendServer. start() starts the server
 * from a seed and then launches the activity; launch() alone makes a fresh activity against the
 * server that is already running. A test that needs a changed seed makes a temporary copy of
 * seed-registered.json through registered(). Screens are reached through the await extension,
 * which polls the navigator, so every step after a click or a launch goes through it before
 * touching views. stop() shuts down whatever server the test left in the field.
 */
package pl.norratix.ui.screens

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.text.Spanned
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.net.URL
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.norratix.App
import pl.norratix.Host
import pl.norratix.RefreshMessagesService
import pl.norratix.activity.MainActivity
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.network.Sender
import pl.norratix.prefs.AppPreferences
import pl.norratix.prefs.SendersPreferences
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.utils.validator.PhoneNumberValidator
import pl.norratix.utils.validator.SmsCodeValidator

/** Issue 8's jobs from MainActivity: start-up routing, registering a number, senders, new terms. */
@RunWith(RobolectricTestRunner::class)
class StartAndRegistrationTest {

    private lateinit var server: BackendServer

    @After
    fun stop() {
        // The validator test never starts a server, so the field can still be unset here.
        if (::server.isInitialized) server.stop()
    }

    private fun start(seed: String, intent: Intent? = null): ActivityController<MainActivity> {
        // The server is kept in the field so tests can query it (sentCode) or replace it, and so
        // stop() can shut it down.
        server = Host.start(seed)
        return launch(intent)
    }

    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** seed-registered with the given changes, as a temporary seed file. */
    private fun registered(vararg changes: Pair<String, String>): String = File.createTempFile("seed", ".json").apply {
        // The replacements are applied in order, each to the result of the one before, and
        // String.replace changes every match; a pattern missing from the file leaves the seed
        // unchanged without any error.
        writeText(changes.fold(File("stubs/backend/seed-registered.json").readText()) { s, (a, b) -> s.replace(a, b) })
    }.path

    private inline fun <reified S : Any> MainActivity.await(): S {
        // The result of waitUntil is ignored here; the assertion below is what fails, and its
        // message names both the expected screen and the one shown.
        Host.waitUntil { navigator.currentScreen() is S }
        val screen = navigator.currentScreen()
        assertTrue("${S::class.simpleName} expected, $screen shown", screen is S)
        return screen as S
    }

    /**
     * performClick returns false when the view has no click listener, so a button that isn't wired
     * fails the test here.
     */
    private fun View.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    private fun View.inputLayout() = findViewById<TextInputLayout>(R.id.number_input_layout)

    private fun View.type(text: String) = inputLayout().editText!!.setText(text)

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs()

    @Test
    fun aRegisteredDeviceUploadsItsTokenRoutesToNewSendersAndOpensAPushedChatOnTop() {
        val push = Intent(Host.app(), MainActivity::class.java)
                .putExtra(MainActivity.EXTRA_CMD, "MESSAGE_DIRECT")
                .putExtra(MainActivity.EXTRA_CMD_PAYLOAD, """{"id": "d401", "senderId": "8b2d4f60"}""")
        // Adds "htk": false and "tk": "push-1" to the device object. The test expects the token to
        // be uploaded and the push payload's sender to be selected before the chat opens.
        val first = start(registered("\"nc\": true}" to "\"nc\": true, \"htk\": false, \"tk\": \"push-1\"}"), push)
        val activity = first.get()
        activity.await<SendMessageScreen>()
        assertEquals("8b2d4f60", SendersPreferences.selectedSender)
        assertTrue(AppPreferences.hasRefreshedToken)
        // The pushed chat was opened on top of the sender confirmation that the new senders need,
        // so going back reveals that screen.
        activity.onBackPressed()
        activity.await<ConfirmSendersScreen>()

        // Started again, the stored senders are unchanged (304): the main screen.
        first.pause().stop().destroy()
        // The second launch is expected to get 304 for GET senders and go straight to the main
        // screen.
        val second = launch()
        second.get().await<MainScreen>()
        second.pause().stop().destroy()

        // The school renamed on the server: the same senders come in full (200), and the chosen one stays.
        val port = URL(System.getProperty("api.base.url")).port
        // The new server takes the old port because the app's base URL comes from the
        // "api.base.url" property. Its renamed sender changes the senders JSON and therefore its
        // hashed ETag, so the app gets 200 and a full list.
        server.stop()
        server = BackendServer(File(registered("Podstawowa w Borkach\"" to "Podstawowa nr 1 w Borkach\"")).readText(), port)
        server.start()
        val main = launch().get().await<MainScreen>().view
        assertEquals("Szkoła Podstawowa nr 1 w Borkach", main.findViewById<TextView>(R.id.sender_name).text.toString())
        assertEquals("8b2d4f60", SendersPreferences.selectedSender)
    }

    @Test
    fun aNewNumberGetsACodeAndIsConfirmedWithIt() {
        val activity = start("seed-new").get()
        var view: View = activity.await<AddNumberScreen>().view
        view.click(R.id.number_next)
        // Both checks fire on one click, with the number still empty and terms not yet accepted: a
        // toast for the terms and a format error on the field.
        assertEquals(activity.getString(R.string.accept_terms_error), toast())
        assertEquals(activity.getString(R.string.phone_number_format_error), view.inputLayout().error)
        // Eight digits fail PhoneNumberValidator (see the validator test), so no code may be
        // requested; sentCode stays null.
        view.type("50030040")
        view.findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
        view.click(R.id.number_next)
        assertTrue(view.inputLayout().isErrorEnabled)
        assertNull(server.sentCode("50030040"))

        view.type("500300400")
        assertFalse(view.inputLayout().isErrorEnabled)
        view.click(R.id.number_next)
        // This is the first code request. Going back and entering the number again makes the
        // second one.
        activity.await<ConfirmNumberScreen>().view.click(R.id.correct_number)
        view = activity.await<AddNumberScreen>().view
        view.type("500300400")
        view.click(R.id.number_next)
        view = activity.await<ConfirmNumberScreen>().view
        // The resend is the third request for this number within a minute, and the server allows
        // two, so it answers 429. The limit check comes before a new code is made, so the code
        // from the second request stays stored.
        view.click(R.id.resend_button)
        assertTrue(Host.waitUntil { toast() == "Przekroczono ilość ponownych żądań" })

        val code = server.sentCode("500300400")!!
        // Codes fall in 100000..999999, so 123456 could be the real one; in that case 654321 is
        // typed instead, which guarantees a wrong code.
        view.type(if (code == 123456) "654321" else "123456")
        assertTrue(Host.waitUntil { view.inputLayout().error == activity.getString(R.string.wrong_code) })
        assertEquals("Nie udało się potwierdzić numeru.", toast())
        // The code is only typed, with no button pressed, so entering six valid digits is what
        // must submit it.
        view.type(code.toString())
        val senders = activity.await<ConfirmSendersScreen>().view
        assertTrue(AppPreferences.wasNumberConfirmed && AppPreferences.hasUserId)
        assertEquals(2, senders.findViewById<RecyclerView>(R.id.senders_list).adapter!!.itemCount)
    }

    @Test
    fun newSendersAreListedWithTheirLegalInfoAndConfirmed() {
        val activity = start("seed-registered").get()
        val view = activity.await<ConfirmSendersScreen>().view
        val list = view.findViewById<RecyclerView>(R.id.senders_list)
        // Rows are bound asynchronously, so the test waits for both rows before asking for the
        // holder at position 1.
        assertTrue(Host.waitUntil { list.childCount == 2 })
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val info = activity.await<AdminInfoScreen>().view.findViewById<TextView>(R.id.info).text
        assertEquals("Administratorem danych jest Dyrektor Szkoły Podstawowej w Borkach.", info.toString())
        activity.onBackPressed()
        activity.await<ConfirmSendersScreen>().view.click(R.id.ok_button)
        activity.await<MainScreen>()
    }

    @Test
    fun withNoSendersTheDataIsWipedAndTheNumberAskedAgain() {
        val seed = File.createTempFile("seed", ".json").apply {
            // The seed has no "senders" key, and the server reads that as an empty list, so the
            // app gets no senders for a known user.
            writeText("""{"device": {"uid": "u-1", "nc": true}, "users": [{"userId": "u-1", "phoneNumber": "500100200"}]}""")
        }
        server = Host.start(seed.path)
        // A sender is stored locally before launch so the test can check that the empty answer
        // wipes it (count 0).
        Traits.sendersHandler().persistSenders(listOf(Sender("old", "Stary", emptyList(), null, ""))) {}
        val activity = launch().get()
        val view = activity.await<NoSendersScreen>().view
        assertEquals(0L, DataReader.getSenderCount())
        view.click(R.id.no_senders_ok)
        activity.await<AddNumberScreen>()
        assertFalse(AppPreferences.wasNumberConfirmed)
    }

    @Test
    fun comingTermsAreToldOncePerDate() {
        // Adds "ntd" with a date in 2099, which announces future terms without putting them in
        // force.
        val first = start(registered("\"nc\": true}" to "\"nc\": true, \"ntd\": \"2099-01-01T00:00:00.000Z\"}"))
        val activity = first.get()
        activity.await<ConfirmSendersScreen>().view.click(R.id.ok_button)
        activity.await<MainScreen>()
        assertTrue(Host.waitUntil { dialogs().isNotEmpty() })
        val dialog = dialogs().single() as AlertDialog
        assertEquals("2099-01-01 następi zmiana regulaminu.", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        first.pause().stop().destroy()
        launch().get().await<MainScreen>()
        // The condition never holds, so this simply waits out the 1000 limit, giving any second
        // dialog time to appear.
        Host.waitUntil(1000) { false }
        // ShadowDialog keeps every dialog shown during the test, so a size of 1 means the relaunch
        // showed none.
        assertEquals(1, dialogs().size)
    }

    @Test
    fun termsInForceLockTheAppUntilAccepted() {
        // A run before the terms came into force stored the senders, and a push the terms' date.
        val from = Instant.now().plusSeconds(3).truncatedTo(ChronoUnit.MILLIS)
        // The user now has terms 1 accepted while terms in the seed are due at from, so the server
        // answers normally until from and with 451 after it.
        val first = start(registered("\"acceptedTermsId\": 2" to "\"acceptedTermsId\": 1",
                "\"termsApplyFrom\": \"2024-02-01T00:00:00.000Z\"" to "\"termsApplyFrom\": \"$from\""))
        first.get().await<ConfirmSendersScreen>().view.click(R.id.ok_button)
        first.get().await<MainScreen>()
        first.pause().stop().destroy()
        // Stands in for the push: the terms date is stored as a Joda UTC string, which is the form
        // shouldLockApp reads.
        AppPreferences.termsApplyFrom = DateTime(from.toEpochMilli(), DateTimeZone.UTC).toString()
        assertTrue(Host.waitUntil { Instant.now() > from })

        val activity = launch().get()
        val view = activity.await<NewTermsScreen>().view
        val accept = view.findViewById<View>(R.id.terms_accept)
        assertFalse(accept.isEnabled)
        view.findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
        assertTrue(accept.isEnabled)
        accept.performClick()
        val main = activity.await<MainScreen>().view
        assertEquals("Gmina Jeziorany Małe", main.findViewById<TextView>(R.id.sender_name).text.toString())
        // Accepting clears the stored date, so the next start no longer locks the app.
        assertEquals("", AppPreferences.termsApplyFrom)
        // The server answers again.
        assertEquals(200, serverCall("GET", "senders").first)
    }

    @Test
    fun rejectingTheTermsOrGoingBackClosesTheApp() {
        // The announced date is already in the past, so the app locks at start even with no 451
        // from the server.
        val seed = registered("\"nc\": true}" to "\"nc\": true, \"ntd\": \"2024-02-01T00:00:00.000Z\"}")
        val first = start(seed)
        first.get().await<NewTermsScreen>().view.click(R.id.terms_reject)
        // Rejecting must finish the activity without leaving the terms screen. The relaunch below
        // shows the lock survives across runs.
        assertTrue(first.get().isFinishing)
        first.pause().stop().destroy()

        val second = launch().get()
        second.await<NewTermsScreen>()
        second.onBackPressed()
        assertTrue(second.isFinishing)
    }

    @Test
    fun termsComingIntoForceWhileTheAppRunsOpenTheTermsScreen() {
        val from = Instant.now().plusSeconds(4).truncatedTo(ChronoUnit.MILLIS)
        val activity = start(registered("\"acceptedTermsId\": 2" to "\"acceptedTermsId\": 1",
                "\"termsApplyFrom\": \"2024-02-01T00:00:00.000Z\"" to "\"termsApplyFrom\": \"$from\"")).get()
        activity.await<ConfirmSendersScreen>().view.click(R.id.ok_button)
        activity.await<MainScreen>()
        assertTrue(Host.waitUntil { Instant.now() > from })

        // The refresh MainActivity.onResume starts meets the new terms (451).
        val refresh = shadowOf(Host.app()).nextStartedService
        assertEquals(RefreshMessagesService::class.java.name, refresh.component!!.className)
        // After from, the service's request gets 451, and that alone must bring up the terms
        // screen on the running activity.
        Robolectric.buildService(RefreshMessagesService::class.java, refresh).create().startCommand(0, 1)
        activity.await<NewTermsScreen>()
        assertTrue(AppPreferences.shouldLockApp)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theTermsLabelLinksOpenInTheWebView() {
        val activity = start("seed-new").get()
        val checkbox = activity.await<AddNumberScreen>().view.findViewById<CheckBox>(R.id.terms_checkbox)
        val text = checkbox.text as Spanned
        val links = text.getSpans(0, text.length, URLSpan::class.java)
        assertEquals(listOf(App.regulationsUrl, App.privacyPolicyUrl), links.map { it.url })

        assertTrue(Host.waitUntil { checkbox.layout != null })
        // One character past the link's start lands inside the second link, the privacy policy,
        // rather than on its edge.
        val offset = text.getSpanStart(links[1]) + 1
        val layout = checkbox.layout
        val line = layout.getLineForOffset(offset)
        // totalPaddingLeft includes the checkbox's button drawable. The extra pixel moves the
        // touch off the glyph boundary, and y is the middle of the link's line.
        val x = checkbox.totalPaddingLeft + layout.getPrimaryHorizontal(offset) + 1
        val y = checkbox.totalPaddingTop + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
        // A DOWN followed by an UP at the same point makes one tap on the link.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            val now = SystemClock.uptimeMillis()
            checkbox.dispatchTouchEvent(MotionEvent.obtain(now, now, it, x, y, 0))
        }
        val web = activity.await<WebViewScreen>().view.findViewById<WebView>(R.id.web_view)
        assertEquals(App.privacyPolicyUrl, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun validatorsAcceptOnlyAWholeNumberAndCode() {
        // A number is accepted as nine digits, optionally prefixed by 48 or +48. Another country
        // code, spaces, letters, or eight or ten digits are rejected.
        listOf("500300400", "48500300400", "+48500300400").forEach { assertTrue(it, PhoneNumberValidator.validate(it)) }
        listOf("", "50030040", "5003004001", "+4950030040", "500 300 400", "50030040a")
                .forEach { assertFalse(it, PhoneNumberValidator.validate(it)) }
        // A code is exactly six digits, and a leading zero is allowed.
        assertTrue(SmsCodeValidator.validate("012345"))
        listOf("", "12345", "1234567", "12345a").forEach { assertFalse(it, SmsCodeValidator.validate(it)) }
    }

    @Test
    fun theAppLocksOnlyOnceTheTermsDateHasPassedAndRefreshesAStaleTokenOfAUser() {
        server = Host.start("seed-new")
        AppPreferences.termsApplyFrom = ""
        // An empty date means no lock, and a future date means no lock. A past date locks the app,
        // including one given with a +01:00 offset.
        assertFalse(AppPreferences.shouldLockApp)
        AppPreferences.termsApplyFrom = "2099-01-01T00:00:00.000Z"
        assertFalse(AppPreferences.shouldLockApp)
        AppPreferences.termsApplyFrom = "2024-02-01T00:00:00.000+01:00"
        assertTrue(AppPreferences.shouldLockApp)

        AppPreferences.hasRefreshedToken = false
        // A token refresh is wanted only once a user id is stored and the token hasn't already
        // been refreshed.
        assertFalse(AppPreferences.shouldRefreshToken)
        AppPreferences.userId = "u-1"
        assertTrue(AppPreferences.shouldRefreshToken)
        AppPreferences.hasRefreshedToken = true
        assertFalse(AppPreferences.shouldRefreshToken)
    }
}
