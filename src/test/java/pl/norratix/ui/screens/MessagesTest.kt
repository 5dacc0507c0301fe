/*
 * Drives the message screens of MainActivity under Robolectric: the list on MainScreen, the pager
 * of single messages on MessageCollectionScreen, and FilteredMessagesScreen, against a
 * BackendServer started from the seed that seed builds. startOnMainScreen confirms the senders,
 * runs RefreshMessagesService and waits for six listed messages. Later steps act through helpers
 * that find cards, pages and menu items in whatever screen is current at that moment. Results are
 * checked on screen and in the stored copy read by stored, which is null once a message is
 * deleted; timed steps advance the main looper with idle.
 */
package pl.norratix.ui.screens

import android.Manifest
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import pl.norratix.Host
import pl.norratix.RefreshMessagesService
import pl.norratix.activity.GalleryActivity
import pl.norratix.activity.MainActivity
import pl.norratix.activity.MapActivity
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.prefs.SendersPreferences
import pl.norratix.ui.adapter.MessageAdapter
import pl.norratix.ui.adapter.helper.ItemTouchHelperAdapter
import pl.norratix.ui.adapter.holder.MessageCardViewHolder
import pl.norratix.ui.component.AudioAttachmentView
import pl.norratix.ui.component.FileAttachmentView
import pl.norratix.ui.component.LocationView
import pl.norratix.ui.screens.view.MessageView

/**
 * Browsing, reading, filtering and bookmarking the messages of seed-registered's senders (the
 * school given 25 more older messages, one message in HTML with links), from MainActivity past
 * ConfirmSendersScreen, with the list refreshed from the server by RefreshMessagesService.
 */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    private lateinit var server: BackendServer
    /**
     * Set in startOnMainScreen, which each test calls first.
     */
    private lateinit var activity: MainActivity
    /**
     * Read anew on each access, so it follows the navigator to whichever screen is current.
     */
    private val screen get() = activity.navigator.currentScreen()
    private val link = "https://bip.jeziorany.example/uchwala"
    private val bip = "https://bip.jeziorany.example/"

    @After
    fun stop() = server.stop()

    @Test
    fun showsTheSelectedSendersMessagesNewestFirstAndSwitchesSender() {
        val main = startOnMainScreen()
        assertEquals("Gmina Jeziorany Małe", main.view.findViewById<TextView>(R.id.sender_name).text.toString())
        assertTrue(Host.waitUntil { main.view.findViewById<ImageView>(R.id.sender_icon).drawable != null })
        assertEquals(listOf("m105", "m104", "m103", "m102", "m101", "m106"), shown())
        // The first card is bold while it is unread.
        assertEquals(Typeface.BOLD, card(0).text.typeface.style)

        switchToTheSchool()
        // Switching stores the school's id as the selected sender.
        assertEquals("8b2d4f60", SendersPreferences.selectedSender)
        assertEquals("Szkoła Podstawowa w Borkach", main.view.findViewById<TextView>(R.id.sender_name).text.toString())
        // The school has no chat.
        assertEquals(View.GONE, main.view.findViewById<View>(R.id.write_to_us).visibility)
        // 29 messages: one page of 20, the rest once the list is scrolled to its end.
        assertEquals(20, adapter().itemCount)
        list().scrollToPosition(19)
        assertTrue(Host.waitUntil { adapter().itemCount == 29 })
    }

    @Test
    fun marksAllReadAndDeletesTheReadOnesButNotTheBookmarked() {
        startOnMainScreen()
        card(1).bookmark.performClick()
        // Waits until both the stored message and the adapter's copy show the bookmark.
        assertTrue(Host.waitUntil { stored("m104")!!.isFavourite && adapter().messages[1].isFavourite })

        menu(R.id.action_mark_all_as_read)
        assertTrue(Host.waitUntil { adapter().messages.all { it.isRead } })
        // A read card may have no typeface at all, which counts as normal.
        assertEquals(Typeface.NORMAL, card(0).text.typeface?.style ?: Typeface.NORMAL)

        menu(R.id.action_delete_all)
        // Deleting all removes the read messages but keeps the bookmarked m104.
        assertTrue(Host.waitUntil { shown() == listOf("m104") })
        // The deleted message is gone from storage too.
        assertNull(stored("m105"))
    }

    @Test
    fun swipeDeletesAfterTheUndoWindowUnlessUndone() {
        startOnMainScreen()
        // What ItemTouchHelper's callback calls on a swipe.
        adapter().onItemDismiss(0)
        // A dismissed card shows an undo button until the timeout runs out.
        assertTrue(Host.waitUntil { card(0).undoButton.visibility == View.VISIBLE })
        card(0).undoButton.performClick()
        // Runs the main looper past the removal timeout; after an undo nothing is removed.
        idle(ItemTouchHelperAdapter.PENDING_REMOVAL_TIMEOUT + 500)
        assertEquals("m105", shown()[0])
        // The undone card shows its content again.
        assertEquals(View.VISIBLE, card(0).container.visibility)

        adapter().onItemDismiss(0)
        idle(ItemTouchHelperAdapter.PENDING_REMOVAL_TIMEOUT + 500)
        // Without an undo the timer removes m105, from the list and from storage.
        assertTrue(Host.waitUntil { shown()[0] == "m104" })
        assertNull(stored("m105"))
    }

    @Test
    fun longPressCopiesAMessageAndWriteToUsOpensTheChat() {
        val main = startOnMainScreen()
        // Card 3 is m102; a long press puts its text on the clipboard.
        card(3).itemView.performLongClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Nagranie komunikatu o utrudnieniach.", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The first sender has a chat, so the button shows.
        main.view.findViewById<View>(R.id.write_to_us).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertTrue(Host.waitUntil { screen is SendMessageScreen })
    }

    @Test
    fun readingPagesMarksMessagesReadAndShowsContentServicesTimeAndBookmark() {
        startOnMainScreen()
        // Card 2 is m103, and opening it marks it read.
        val message = open(2, "m103")
        assertTrue(stored("m103")!!.isRead)
        // The HTML is rendered as text, so its tags no longer show.
        assertTrue(message.content.text.startsWith("Uchwała w sprawie opłat."))
        // Both the plain link in the text and the anchor's href become URL spans.
        assertEquals(setOf(link, bip), message.content.urls.map { it.url }.toSet())
        assertEquals("Odpady", message.source.text.toString())
        // The shown time is the stored message's time text.
        assertEquals(stored("m103")!!.time.time, message.time.text.toString())

        message.bookmark.performClick()
        // The bookmark icon changes asynchronously.
        assertTrue(Host.waitUntil { shadowOf(message.bookmark.drawable).createdFromResId == R.drawable.favorite_check })
        assertTrue(stored("m103")!!.isFavourite)

        // Pages mark a message read only when shown: m102, on page 3, stays unread until the pager
        // moves there.
        assertFalse(stored("m102")!!.isRead)
        pager().currentItem = 3
        assertTrue(stored("m102")!!.isRead)
    }

    @Test
    // In LEGACY graphics mode the activity's window is never visible, so no drawee fetches its image.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun galleryAndLocationOpenTheirActivities() {
        startOnMainScreen()
        val gallery = open(4, "m101").gallery
        // Moving to the second picture makes the gallery lay out both pages.
        gallery.currentItem = 1
        assertTrue(Host.waitUntil { gallery.childCount == 2 })
        // Both pictures arrive from the server.
        assertTrue(Host.waitUntil { views<SimpleDraweeView>(gallery).all { it.hierarchy.hasImage() } })
        // Clicking the second picture opens GalleryActivity on it.
        gallery.getChildAt(1).performClick()
        val galleryIntent = shadowOf(activity).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, galleryIntent.component!!.className)
        // Built from that intent to check it holds both URIs and opens at index 1.
        val shown = Robolectric.buildActivity(GalleryActivity::class.java, galleryIntent).setup().get()
        assertEquals(2, shown.uris.size)
        assertEquals(1, shown.viewPager.currentItem)

        activity.onBackPressed()
        assertTrue(Host.waitUntil { screen is MainScreen })
        // Card 1 is m104, whose location view opens MapActivity.
        views<LocationView>(open(1, "m104")).single().performClick()
        val mapIntent = shadowOf(activity).nextStartedActivity
        assertEquals(MapActivity::class.java.name, mapIntent.component!!.className)
        val map = Robolectric.buildActivity(MapActivity::class.java, mapIntent).setup().get()
        // The map fragment's view is a TextView here.
        val placeholder = map.supportFragmentManager.findFragmentById(R.id.map)!!.view as TextView
        // Waits for the placeholder to show the expected text.
        assertTrue(Host.waitUntil { placeholder.text.contains("\u25CF 53.97") })
    }

    @Test
    fun audioPlaysAndAFileIsDownloadedRecordedAndOpened() {
        // On a device the public Downloads folder lies in external storage; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        startOnMainScreen()
        // Players refuse calls in the wrong state, as a device's do.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE) }
        val audio = views<AudioAttachmentView>(open(3, "m102")).single()
        // Registers a 2000 ms length and a 100 ms preparation delay for the attachment's URL, so
        // the second tap lands while the player is still preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.model.url), ShadowMediaPlayer.MediaInfo(2000, 100))
        audio.performClick()
        // A second tap while the player still prepares changes nothing.
        audio.performClick()
        assertTrue(Host.waitUntil { shadowOf(audio.icon.drawable).createdFromResId == R.drawable.pause })
        audio.performClick()
        // A tap while playing pauses at once.
        assertEquals(R.drawable.play, shadowOf(audio.icon.drawable).createdFromResId)

        // Page 2 holds m103, whose file attachment is downloaded.
        pager().currentItem = 2
        val file = views<FileAttachmentView>(page("m103")).single()
        file.performClick()
        // Storage permission is asked first; the download runs once it is granted.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions.single())
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The download is recorded in DataReader once it has run.
        assertTrue(Host.waitUntil { DataReader.getFile(file.model.url) != null })
        // Takes started activities until the ACTION_VIEW one; if none comes, first throws.
        val view = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("content", view.data!!.scheme)
        // The file is handed over through the app's FileProvider authority.
        assertEquals("pl.norratix.infolock.plk.provider", view.data!!.authority)
        assertTrue(view.data!!.path!!.endsWith("/uchwala.txt"))
        val saved = DataReader.getFile(file.model.url)!!
        // The saved file is found from the recorded path and file name.
        assertEquals("Uchwała nr 12/2024 w sprawie opłat za odpady.", File(saved.path, saved.filename).readText())
        // Once downloaded, the attachment's label offers to see the file.
        assertEquals(activity.getString(R.string.see), file.stateLabel.text.toString())
    }

    @Test
    fun filtersByAServiceAndPagesThroughTheFilteredMessages() {
        startOnMainScreen()
        // The dialog offers each service, then the bookmarks option; choosing one service leaves
        // four messages.
        assertEquals(listOf("Odpady", "Drogi", "Ulubione"), filter("Drogi"))
        assertEquals(listOf("m105", "m104", "m102", "m106"), shown())
        card(1).itemView.performClick()
        assertTrue(Host.waitUntil { screen is MessageCollectionScreen })
        assertEquals(4, pager().adapter!!.count)
        // The pager holds only the filtered messages and opens at the clicked card's position.
        assertEquals(1, pager().currentItem)
    }

    @Test
    fun theFilteredListPagesAsTheMainListDoes() {
        startOnMainScreen()
        switchToTheSchool()
        filter("Rodzice")
        // 27 messages: one page of 20, the rest once the list is scrolled to its end.
        assertEquals(20, adapter().itemCount)
        list().scrollToPosition(19)
        assertTrue(Host.waitUntil { adapter().itemCount == 27 })
    }

    @Test
    fun bookmarksSwitchedFromCardMessageAndFilteredListShowInTheBookmarksFilter() {
        startOnMainScreen()
        card(1).bookmark.performClick()
        assertTrue(Host.waitUntil { stored("m104")!!.isFavourite })
        card(2).bookmark.performClick()
        assertTrue(Host.waitUntil { stored("m103")!!.isFavourite })

        filter("Ulubione")
        // The bookmarks filter lists both, in list order.
        assertEquals(listOf("m104", "m103"), shown())
        card(0).itemView.performClick()
        assertTrue(Host.waitUntil { screen is MessageCollectionScreen })
        assertEquals(2, pager().adapter!!.count)
        // Removing the bookmark from the page updates storage.
        page("m104").bookmark.performClick()
        assertTrue(Host.waitUntil { !stored("m104")!!.isFavourite })

        activity.onBackPressed()
        // Back on the filtered list, m104 has dropped out.
        assertTrue(Host.waitUntil { screen is FilteredMessagesScreen && shown() == listOf("m103") })
        card(0).bookmark.performClick()
        // Removing a bookmark from a card in the bookmarks filter takes the card out of the list.
        assertTrue(Host.waitUntil { shown().isEmpty() })
        assertFalse(stored("m103")!!.isFavourite)
    }

    /** seed-registered, m103 in HTML with a link in its text and one of its own, and 25 older messages of the school. */
    private fun seed(): File {
        val seed = JsonParser.parseString(File("stubs/backend/seed-registered.json").readText()).asJsonObject
        val messages = seed.getAsJsonArray("messages")
        // Rewrites m103's text as HTML, with one plain link and one anchor.
        messages.map { it.asJsonObject }.first { it["id"].asString == "m103" }
                .addProperty("message", "<b>Uchwała</b> w sprawie opłat. Treść: $link, <a href=\"$bip\">BIP</a>")
        (1..25).forEach { day ->
            messages.add(JsonObject().apply {
                // s1 to s25 for the school, one per day.
                addProperty("id", "s$day")
                addProperty("senderId", "8b2d4f60")
                addProperty("message", "Plan lekcji, tydzień $day")
                // %02d pads the day, so 5 becomes 05 and every timestamp keeps the same width.
                addProperty("requestedRealization", "2024-04-%02dT08:00:00.000Z".format(day))
                // All 25 carry the same one service.
                add("services", JsonArray().apply { add("7c1e22a9b0f1") })
                add("attachments", JsonArray())
            })
        }
        // Written to a temp file whose path goes to Host.start.
        return File.createTempFile("seed-messages", ".json").apply { writeText(seed.toString()); deleteOnExit() }
    }

    private fun startOnMainScreen(): MainScreen {
        // Kept so stop can reach it.
        server = Host.start(seed().path)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Host.waitUntil { screen is ConfirmSendersScreen })
        screen.view.findViewById<View>(R.id.ok_button).performClick()
        assertTrue(Host.waitUntil { screen is MainScreen })
        // Android runs the refresh service that MainActivity starts on resume.
        Robolectric.buildService(RefreshMessagesService::class.java, shadowOf(activity).nextStartedService)
                .create().startCommand(0, 1)
        // Six is the first sender's count, so the wait ends once its list has loaded.
        assertTrue(Host.waitUntil { shown().size == 6 })
        return screen as MainScreen
    }

    private fun switchToTheSchool() {
        menu(R.id.action_change_sender)
        screen.view.findViewById<RecyclerView>(R.id.senders).let { senders ->
            Host.waitUntil { senders.findViewHolderForAdapterPosition(1) != null }
            senders.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        }
        // The switch counts as done once m204 heads the list.
        assertTrue(Host.waitUntil { shown().firstOrNull() == "m204" })
    }

    /**
     * Advances the main looper's clock by ms, running every task that falls due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun list(): RecyclerView = screen.view.findViewById(R.id.messages)

    private fun adapter() = list().adapter as MessageAdapter

    /**
     * Empty while the list has no MessageAdapter; otherwise only the first itemCount ids, the ones
     * the list shows.
     */
    private fun shown() = (list().adapter as? MessageAdapter)?.let { a -> a.messages.take(a.itemCount).map { it.id } } ?: emptyList()

    private fun card(position: Int): MessageCardViewHolder {
        // Scrolled on each try: a list shown again gets its layout manager only when its messages load.
        Host.waitUntil { list().scrollToPosition(position); list().findViewHolderForAdapterPosition(position) is MessageCardViewHolder }
        return list().findViewHolderForAdapterPosition(position) as MessageCardViewHolder
    }

    /**
     * Fires the toolbar menu item as if the user had chosen it.
     */
    private fun menu(id: Int) = (screen as MainScreen).view.toolbarMenu.performIdentifierAction(id, 0)

    /**
     * Null once the message is deleted.
     */
    private fun stored(id: String) = DataReader.messageItem(id, activity)

    /** Chooses a filter in MainScreen's dialog, returns the names it offered. */
    private fun filter(name: String): List<String> {
        menu(R.id.action_filter)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The options are read before the click, so their names can still be returned afterwards.
        val options = views<RadioButton>(dialog.window!!.decorView)
        options.first { it.text == name }.performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(Host.waitUntil { screen is FilteredMessagesScreen })
        return options.map { it.text.toString() }
    }

    /** Opens the message at a list position; returns its page. */
    private fun open(position: Int, id: String): MessageView {
        card(position).itemView.performClick()
        // Waits for the pager to lay out at least one page.
        assertTrue(Host.waitUntil { screen is MessageCollectionScreen && pager().childCount > 0 })
        return page(id)
    }

    private fun pager(): ViewPager = screen.view.findViewById(R.id.pager)

    private fun page(id: String): MessageView {
        // ViewPager keeps only the current page and its neighbours as children, so the page is
        // awaited; first throws if it never appears.
        Host.waitUntil { views<MessageView>(pager()).any { it.screen?.messageId == id } }
        return views<MessageView>(pager()).first { it.screen?.messageId == id }
    }

    /**
     * Every view of type T under root, root included.
     */
    private inline fun <reified T : View> views(root: View): List<T> = tree(root).filterIsInstance<T>()

    /**
     * Depth first, each view before its children.
     */
    private fun tree(root: View): List<View> =
            listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
}
