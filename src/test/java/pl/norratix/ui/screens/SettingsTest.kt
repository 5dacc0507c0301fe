/*
 * Tests the screens reached from MainScreen's settings menu item. These are the holiday break kept
 * on the server at users/suspension and set through a date-range picker, the About screen with its
 * expandable text, links and report email, the list of senders with their legal info, and deleting
 * the number. They reuse startOnMainScreen, serverCall and descendants from the same package. Days
 * are tapped on the picker page currently shown, and the expected dates are built from the current
 * month plus the pager's offset, so the assertions do not depend on the date the test runs.
 */
package pl.norratix.ui.screens

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.norratix.Host
import pl.norratix.activity.MainActivity
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.ui.component.ExpandableTextView
import pl.norratix.utils.titleTextView
import pl.norratix.utils.viewPager

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = Host.app()

    /** MainScreen's menu item opens the settings. */
    private fun openSettings(seed: String = "seed-registered"): Pair<BackendServer, MainActivity> {
        // Goes to MainScreen on the given seed, which may be a file path, then triggers the
        // settings menu action.
        val (server, activity) = startOnMainScreen(seed)
        (activity.navigator.currentScreen() as MainScreen).view.toolbar.menu
                .performIdentifierAction(R.id.action_settings, 0)
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is SettingsScreen })
        return server to activity
    }

    /**
     * Reads a view's text as a String, so it compares equal to plain strings.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun serverSuspension() =
            JsonParser.parseString(serverCall("GET", "users/suspension").second).asJsonObject.let {
                // Returns "from..to", for example "2027-01-10..2027-01-20", or null when the
                // server reply has no "from" field.
                if (it["from"] == null) null else it["from"].asString + ".." + it["to"].asString
            }

    /** Opens the picker and taps the given days of the month it shows. */
    private fun pick(activity: MainActivity, vararg days: Int): Calendar {
        activity.findViewById<View>(R.id.settings_holiday_break).performClick()
        val pager = activity.findViewById<DateRangeCalendarView>(R.id.calendar).viewPager
        // Waits until the picker is shown and its pager has laid out pages, because the page
        // lookup below needs children.
        assertTrue(Host.waitUntil { activity.findViewById<View>(R.id.calendar_container).isShown && pager.childCount > 0 })
        // The pager keeps neighbouring pages as children too. The page on screen is the one whose
        // left edge equals the pager's scroll offset.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
        days.forEach { day -> page.descendants(TextView::class.java).first { it.text == "$day" }.performClick() }
        activity.findViewById<View>(R.id.accept_btn).performClick()
        // Assumes pager page 0 is the current month, so the shown month is now plus currentItem
        // months. The callers set the day on that month.
        return Calendar.getInstance().apply { add(Calendar.MONTH, pager.currentItem) }
    }

    private fun Calendar.day(day: Int, pattern: String) =
            SimpleDateFormat(pattern, Locale.US).format((clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, day) }.time)

    @Test
    fun holidayBreakIsReadChangedClosedAndCreatedOnTheServer() {
        // Copies the registered seed, adds a suspension to its first user and writes the result to
        // a temp file, which is then used as the seed path.
        val seed = JsonParser.parseString(File("stubs/backend/seed-registered.json").readText()).asJsonObject
        seed["users"].asJsonArray[0].asJsonObject.add("suspension",
                JsonObject().apply { addProperty("from", "2027-01-10"); addProperty("to", "2027-01-20") })
        val seedFile = File.createTempFile("seed-suspension", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        val (server, activity) = openSettings(seedFile.path)
        // The stored suspension is shown as "dd.MM.yyyy - dd.MM.yyyy".
        assertTrue(Host.waitUntil { activity.text(R.id.desc) == "10.01.2027 - 20.01.2027" })

        // The month title follows the picker's pages.
        val calendar = activity.findViewById<DateRangeCalendarView>(R.id.calendar)
        val months = listOf("Styczeń", "Luty", "Marzec", "Kwiecień", "Maj", "Czerwiec", "Lipiec", "Sierpień",
                "Wrzesień", "Październik", "Listopad", "Grudzień")
        val next = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }
        calendar.viewPager.currentItem = 1
        // Calendar.MONTH is zero-based, so it indexes the names list directly: a value of 0 picks
        // the first name.
        assertEquals("${months[next.get(Calendar.MONTH)]} ${next.get(Calendar.YEAR)}", calendar.titleTextView.text)

        // One day changes the existing suspension.
        var month = pick(activity, 5)
        // A single tapped day makes a range whose start and end are the same day, both in the view
        // and on the server.
        assertTrue(Host.waitUntil(30000) { activity.text(R.id.desc) == month.day(5, "dd.MM.yyyy") + " - " + month.day(5, "dd.MM.yyyy") })
        assertEquals(month.day(5, "yyyy-MM-dd") + ".." + month.day(5, "yyyy-MM-dd"), serverSuspension())

        // Closing removes the suspension: the view shows the inactive text and the server has no
        // "from" field.
        activity.findViewById<View>(R.id.close_btn).performClick()
        assertTrue(Host.waitUntil(30000) { activity.text(R.id.desc) == app.getString(R.string.inactive) })
        assertEquals(null, serverSuspension())

        // A range creates a new one.
        month = pick(activity, 10, 12)
        assertTrue(Host.waitUntil(30000) { activity.text(R.id.desc) == month.day(10, "dd.MM.yyyy") + " - " + month.day(12, "dd.MM.yyyy") })
        assertEquals(month.day(10, "yyyy-MM-dd") + ".." + month.day(12, "yyyy-MM-dd"), serverSuspension())
        server.stop()
    }

    @Test
    fun aRefusedHolidayBreakShowsItsErrorAndResetsTheView() {
        val (server, activity) = openSettings()
        assertTrue(Host.waitUntil { activity.text(R.id.desc) == app.getString(R.string.inactive) })
        // Meanwhile the user's suspension was made elsewhere: creating another is refused (409).
        assertEquals(200, serverCall("POST", "users/suspension", """{"from":"2027-02-01","to":"2027-02-02"}""").first)
        // The server already holds a suspension, so this create is refused. The app then shows the
        // connection toast and resets the view to inactive with no close button.
        pick(activity, 3)
        assertTrue(Host.waitUntil(30000) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.check_internet_connection) })
        assertEquals(app.getString(R.string.inactive), activity.text(R.id.desc))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.close_btn).visibility)
        assertEquals("2027-02-01..2027-02-02", serverSuspension())

        // Once that one is gone, trying again creates the user's own.
        assertEquals(200, serverCall("DELETE", "users/suspension").first)
        // After the other suspension is deleted, the same pick creates the user's own.
        val month = pick(activity, 3)
        assertTrue(Host.waitUntil(30000) { activity.text(R.id.desc) == month.day(3, "dd.MM.yyyy") + " - " + month.day(3, "dd.MM.yyyy") })
        assertEquals(month.day(3, "yyyy-MM-dd") + ".." + month.day(3, "yyyy-MM-dd"), serverSuspension())
        server.stop()
    }

    @Test
    fun aboutShowsTheLinksTheReportAndTheVersion() {
        val (server, activity) = openSettings()
        activity.findViewById<View>(R.id.settings_about).performClick()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is AboutScreen })
        assertEquals(app.getString(R.string.copyright, "1.0.134"), activity.text(R.id.info_copyright))
        val description = activity.findViewById<ExpandableTextView>(R.id.expand_text_view)
        // The description toggles between its collapsed line count and Int.MAX_VALUE on each
        // click.
        val collapsed = description.maxLines
        description.performClick()
        assertEquals(Int.MAX_VALUE, description.maxLines)
        description.performClick()
        assertEquals(collapsed, description.maxLines)

        listOf(R.id.app_info_terms to "https://messenger.example/regulamin",
                R.id.app_privacy to "https://messenger.example/polityka-prywatnosci").forEach { (link, url) ->
            activity.findViewById<View>(link).performClick()
            assertTrue(Host.waitUntil { activity.navigator.currentScreen() is WebViewScreen })
            val web = activity.findViewById<WebView>(R.id.web_view)
            assertEquals(url, shadowOf(web).lastLoadedUrl)
            // A link that no app takes leaves the page as it is.
            shadowOf(app).checkActivities(true)
            assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "nieznany:adres"))
            shadowOf(app).checkActivities(false)
            activity.navigator.goBack()
            assertTrue(Host.waitUntil { activity.navigator.currentScreen() is AboutScreen })
        }

        activity.findViewById<View>(R.id.app_info_report_out).performClick()
        // The report link starts a chooser, and the email intent it wraps is read from
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:pomoc@messenger.example", email.dataString)
        server.stop()
    }

    @Test
    fun adminInfoListsTheSendersAndShowsOnesLegalInfo() {
        val (server, activity) = openSettings()
        activity.findViewById<View>(R.id.settings_admin_info).performClick()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is AdminInfoMainScreen })
        val list = activity.findViewById<RecyclerView>(R.id.senders)
        // Waiting for the second row's holder ensures that both sender rows are bound before their
        // texts are read.
        assertTrue(Host.waitUntil { list.findViewHolderForAdapterPosition(1) != null })
        assertEquals(listOf("Gmina Jeziorany Małe", "Szkoła Podstawowa w Borkach"),
                list.descendants(TextView::class.java).map { it.text.toString() })
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is AdminInfoScreen })
        assertEquals("Administratorem danych jest Dyrektor Szkoły Podstawowej w Borkach.", activity.text(R.id.info))
        server.stop()
    }

    @Test
    fun deleteNumberAsksThenDeletesTheUserAndEverythingLocal() {
        val (server, activity) = openSettings()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Each call opens a new confirmation dialog and returns the latest one shown.
        val dialog = {
            activity.findViewById<View>(R.id.settings_delete_number).performClick()
            assertTrue(Host.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
            ShadowDialog.getLatestDialog() as AlertDialog
        }

        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Gives any effect of the refusal time to show before checking that nothing changed.
        Host.waitUntil(1000) { false }
        assertTrue(activity.navigator.currentScreen() is SettingsScreen)
        // The user still exists: the server answers 200 for this uid, and the two senders and the
        // uid are still kept locally.
        assertEquals(200, serverCall("GET", "users/suspension").first)
        assertEquals(2L, DataReader.getSenderCount())
        assertEquals("u-7f3e9a21c4", prefs.getString("uid", ""))

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(Host.waitUntil(30000) { activity.navigator.currentScreen() is AddNumberScreen })
        assertTrue(activity.navigator.atRoot())
        // After deletion the server answers 401 for this uid, the local senders are gone, uid is
        // empty and nc is stored as false rather than left at its default.
        assertEquals(401, serverCall("GET", "users/suspension").first)
        assertEquals(0L, DataReader.getSenderCount())
        assertEquals("", prefs.getString("uid", ""))
        assertEquals(false, prefs.getBoolean("nc", true))
        server.stop()
    }
}
