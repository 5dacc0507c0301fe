/*
 * Drives the poll feature under Robolectric against a seeded backend. startOnMainScreen boots the
 * app and passes the sender confirmation, openMessage runs the refresh service and taps a message
 * card, and openPoll opens the poll behind it. Answers typed into the question views are then
 * checked twice: on the server through serverCall and serverPoll, and in the local DataReader
 * store. The last two tests build a QuestionContainer directly from hand-made Poll objects to
 * check validation, the multi-choice maximum and how stored answers are shown back. Each backend
 * test stops the server it started when it ends.
 */
package pl.norratix.ui.screens

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.ScreenLifecycleListener
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.norratix.Host
import pl.norratix.RefreshMessagesService
import pl.norratix.activity.MainActivity
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.model.Poll
import pl.norratix.model.Question
import pl.norratix.model.QuestionAnswer
import pl.norratix.ui.adapter.MessageAdapter
import pl.norratix.ui.component.poll.MultiChoiceQuestionView
import pl.norratix.ui.component.poll.OpenQuestionView
import pl.norratix.ui.component.poll.QuestionContainer
import pl.norratix.ui.component.poll.SingleChoiceQuestionView
import pl.norratix.ui.screens.view.MessageView

/** Starts the app on a seed of a registered user and takes it, as the user would, to MainScreen. */
internal fun startOnMainScreen(seed: String): Pair<BackendServer, MainActivity> {
    // The server is started before the activity is built, and it is returned so that the caller
    // can stop it when the test ends.
    val server = Host.start(seed)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // For this seed the app first stops on ConfirmSendersScreen, and only the ok_button click
    // below moves it on to MainScreen.
    assertTrue(Host.waitUntil(30000) { activity.navigator.currentScreen() is ConfirmSendersScreen })
    activity.findViewById<View>(R.id.ok_button).performClick()
    assertTrue(Host.waitUntil(30000) { activity.navigator.currentScreen() is MainScreen })
    return server to activity
}

/** A request to the backend stand-in as the seed's user: (status, body). */
internal fun serverCall(method: String, path: String, body: String? = null): Pair<Int, String> {
    // The base URL and the path are joined as plain strings, so the property must end with a
    // separator and paths are written without a leading one, for example "poll/p-odpady".
    val c = URL(System.getProperty("api.base.url") + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    // Every call is made as this uid, which is the same value that SettingsTest later expects to
    // find under "uid" in the preferences.
    c.setRequestProperty("X-NORRATIX-USER", "u-7f3e9a21c4")
    if (body != null) {
        c.doOutput = true
        c.outputStream.use { it.write(body.toByteArray()) }
    }
    // HttpURLConnection throws when inputStream is read for an error status, so from 400 up the
    // error stream is read instead. When that stream is null, the body is "".
    val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
    return c.responseCode to (stream?.reader()?.readText() ?: "")
}

/**
 * Walks the tree depth-first and includes the receiver when it matches, so results come in child
 * order. Tests that index results, such as radio button [1], rely on that order.
 */
internal fun <T : View> View.descendants(type: Class<T>): List<T> =
        (if (type.isInstance(this)) listOf(type.cast(this)!!) else emptyList()) +
                ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants(type) } }
                        ?: emptyList())

@RunWith(RobolectricTestRunner::class)
class PollTest {

    // The application that resource strings such as poll_send_success are read from.
    private val app = Host.app()

    /** The poll as the server holds it for the seed's user. */
    private fun serverPoll(id: String): JsonObject {
        // The poll is wrapped: the response's "data" field is a Base64 string whose decoded bytes
        // are parsed again as the poll JSON.
        val data = JsonParser.parseString(serverCall("GET", "poll/$id").second).asJsonObject["data"].asString
        return JsonParser.parseString(String(Base64.getDecoder().decode(data))).asJsonObject
    }

    /** MainScreen with its messages fetched (as Android runs the service MainActivity starts) opens a message. */
    private fun openMessage(activity: MainActivity, id: String): MessageView {
        // Robolectric does not run services by itself. This takes the intent MainActivity started,
        // creates that service and sends it one start command so that the messages are fetched. It
        // requires that service to be the next started one pending.
        Robolectric.buildService(RefreshMessagesService::class.java, shadowOf(activity).nextStartedService)
                .create().startCommand(0, 1)
        val list = activity.findViewById<RecyclerView>(R.id.messages)
        // Held as a lambda so that every poll reads the list's current adapter, which may only be
        // set or replaced once messages arrive.
        val adapter = { list.adapter as? MessageAdapter }
        assertTrue(Host.waitUntil(30000) { adapter()?.messages?.any { it.id == id } == true })
        val position = adapter()!!.messages.indexOfFirst { it.id == id }
        // A view holder exists only for a bound row, so the list is scrolled first and then polled
        // until the holder appears.
        list.scrollToPosition(position)
        assertTrue(Host.waitUntil { list.findViewHolderForAdapterPosition(position) != null })
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return card(activity, id)
    }

    // Searches the whole window, not the list alone. This lets it find the card again after the
    // poll screen has closed, matched by messageId with its poll section visible.
    private fun card(activity: MainActivity, id: String): MessageView {
        var card: MessageView? = null
        assertTrue(Host.waitUntil(30000) {
            // The assignment inside the wait keeps the last match, so card is set whenever the
            // wait succeeds.
            card = activity.window.decorView.descendants(MessageView::class.java)
                    .find { it.screen?.messageId == id && it.pollRoot.visibility == View.VISIBLE }
            card != null
        })
        return card!!
    }

    private fun openPoll(activity: MainActivity, card: MessageView): PollScreen {
        // The poll opens from the card's own button, and the current screen is returned once it is
        // a PollScreen.
        card.pollButton.performClick()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is PollScreen })
        return activity.navigator.currentScreen() as PollScreen
    }

    @Test
    fun answersAPollFromItsMessageCard() {
        val (server, activity) = startOnMainScreen("seed-registered")
        val screen = openPoll(activity, openMessage(activity, "m105"))
        assertEquals("p-odpady", screen.pollId)
        val container = screen.view.findViewById<QuestionContainer>(R.id.poll_questions_container)
        // The server's poll p-odpady has three questions, and the casts below rely on their order:
        // open, single choice, multi choice.
        assertTrue(Host.waitUntil { container.childCount == 3 })
        val open = container.getChildAt(0) as OpenQuestionView
        val single = container.getChildAt(1) as SingleChoiceQuestionView
        val multi = container.getChildAt(2) as MultiChoiceQuestionView
        val send = screen.view.findViewById<View>(R.id.poll_send)

        // The required open question is left empty: an error, nothing sent.
        single.descendants(RadioButton::class.java)[1].performClick()
        // Only the single choice is answered at this point, so validation fails and the screen
        // stays on the poll.
        send.performClick()
        assertEquals("Popraw b\u0142\u0119dy", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.navigator.currentScreen() === screen)
        // The server still reports the poll as unsent, which shows that the failed validation sent
        // nothing.
        assertFalse(serverPoll("p-odpady")["isSent"].asBoolean)

        open.input.setText("Więcej koszy & częściej")
        // Boxes 0 and 2 are ticked, and the radio button at index 1 was chosen earlier. This
        // yields the server answers "0;2" and "1" checked below.
        multi.descendants(CheckBox::class.java).let { it[0].performClick(); it[2].performClick() }
        var sentWhenBack: Boolean? = null
        // The flag is captured at the moment MessageCollectionScreen is shown, so the check below
        // proves the ordering and not just the final state.
        activity.navigator.addLifecycleListener(object : ScreenLifecycleListener {
            override fun onShow(shown: Screen<*>) {
                if (shown is MessageCollectionScreen) sentWhenBack = DataReader.pollById("p-odpady")?.isSent
            }
            override fun onHide(hidden: Screen<*>) {}
        })
        send.performClick()
        assertTrue(Host.waitUntil(30000) { activity.navigator.currentScreen() is MessageCollectionScreen })
        // The screen goes back only once the poll is marked sent.
        assertEquals(true, sentWhenBack)
        assertEquals(app.getString(R.string.poll_send_success), ShadowToast.getTextOfLatestToast())
        val answers = serverPoll("p-odpady")["questions"].asJsonArray.map { it.asJsonObject["answer"].asString }
        // Open answers are stored as their text. Choice answers are stored as chosen indexes, with
        // several joined by ";".
        assertEquals(listOf("Więcej koszy & częściej", "1", "0;2"), answers)
        val stored = DataReader.pollById("p-odpady")!!
        assertTrue(stored.isSent)
        assertEquals(answers, stored.questions.map { it.answer })
        // The card for the message now shows the sent label in upper case.
        assertEquals(app.getString(R.string.sent).uppercase(), card(activity, "m105").pollStatus.text.toString())
        server.stop()
    }

    @Test
    fun leavingThePollWhileItIsSentKeepsTheUserOnTheMessage() {
        val (server, activity) = startOnMainScreen("seed-registered")
        val screen = openPoll(activity, openMessage(activity, "m105"))
        val container = screen.view.findViewById<QuestionContainer>(R.id.poll_questions_container)
        assertTrue(Host.waitUntil { container.childCount == 3 })
        (container.getChildAt(0) as OpenQuestionView).input.setText("Tak")
        (container.getChildAt(1) as SingleChoiceQuestionView).descendants(RadioButton::class.java)[1].performClick()
        (container.getChildAt(2) as MultiChoiceQuestionView).descendants(CheckBox::class.java)[0].performClick()
        screen.view.findViewById<View>(R.id.poll_send).performClick()
        // Back is pressed right after send, before the reply arrives, so the reply is handled with
        // the poll screen already gone.
        activity.onBackPressed()
        // The answer's reply finds the poll screen gone: nothing more happens.
        Host.waitUntil(3000) { false }
        assertTrue(activity.navigator.currentScreen() is MessageCollectionScreen)
        // Receiving no success toast shows that the late reply left the UI untouched.
        assertFalse(ShadowToast.getTextOfLatestToast() == app.getString(R.string.poll_send_success))
        server.stop()
    }

    @Test
    fun anExpiredPollCannotBeAnswered() {
        val (server, activity) = startOnMainScreen("seed-registered")
        val card = openMessage(activity, "m106")
        // Formatting poll_expired with an empty argument and trimming it gives the fixed prefix
        // that an expired card's status starts with.
        assertTrue(card.pollStatus.text.startsWith(app.getString(R.string.poll_expired, "").trim()))
        val screen = openPoll(activity, card)
        val container = screen.view.findViewById<QuestionContainer>(R.id.poll_questions_container)
        // m106's poll has a single question. Both send and every radio button are disabled because
        // the poll has expired.
        assertTrue(Host.waitUntil { container.childCount == 1 })
        assertFalse(screen.view.findViewById<View>(R.id.poll_send).isEnabled)
        assertTrue(container.descendants(RadioButton::class.java).none { it.isEnabled })
        server.stop()
    }

    // The views are inflated with the app theme, so that themed attributes in their layouts
    // resolve outside an activity.
    private val context = ContextThemeWrapper(app, R.style.AppTheme)

    // Builds a question with id "q<order>", title "Pytanie <order>" and options A, B, C. In these
    // tests type 1 is paired with the open view, 3 with the single-choice view and 2 with the
    // multi-choice view.
    private fun question(type: Int, order: Int, required: Boolean, max: Int = 1, answer: String = "") =
            Question("q$order", type, "Pytanie $order", required, order, 1, max, listOf("A", "B", "C"), answer)

    // Puts the three question views for orders 1, 2 and 3 over the same poll, in that order, using
    // an empty attribute set.
    private fun container(poll: Poll) = QuestionContainer(context, Robolectric.buildAttributeSet().build()).apply {
        addQuestion(OpenQuestionView(context, poll, 1))
        addQuestion(SingleChoiceQuestionView(context, poll, 2))
        addQuestion(MultiChoiceQuestionView(context, poll, 3))
    }

    @Test
    fun requiredQuestionsNeedAnAnswerAndMultiChoiceKeepsItsMaximum() {
        // A deadline of Long.MAX_VALUE keeps the poll open, so its inputs stay enabled.
        val poll = Poll("p", Long.MAX_VALUE, "", "", listOf(question(1, 1, true), question(3, 2, true),
                question(2, 3, true, max = 2)))
        val container = container(poll)
        val open = container.getChildAt(0) as OpenQuestionView
        assertFalse(container.validate())
        open.input.setText("   ")
        container.getChildAt(1).descendants(RadioButton::class.java)[2].performClick()
        val boxes = container.getChildAt(2).descendants(CheckBox::class.java)
        // All three boxes are clicked while the maximum is 2, so the third tick is undone.
        boxes.forEach { it.performClick() }
        // Blank text does not answer the open question; the third box is taken back at the maximum.
        assertFalse(container.validate())
        assertEquals(listOf(true, true, false), boxes.map { it.isChecked })
        // A box unticked makes room for one more, and only one.
        boxes[0].performClick()
        boxes[2].performClick()
        boxes[0].performClick()
        assertEquals(listOf(false, true, true), boxes.map { it.isChecked })
        open.input.setText("tak")
        assertTrue(container.validate())
        // The single choice stores radio index 2 as listOf(2), and the multi choice stores boxes 1
        // and 2. Text-only answers carry null in that place.
        assertEquals(listOf(QuestionAnswer("q1", 1, "tak"), QuestionAnswer("q2", 2, null, listOf(2)),
                QuestionAnswer("q3", 3, null, listOf(1, 2))), container.getAnswers().toList())

        // Optional questions may stay empty.
        val optional = container(poll.copy(questions = poll.questions.map { it.copy(isRequired = false) }))
        assertTrue(optional.validate())
        // An unanswered single choice is written as "-1", while an empty open or multi-choice
        // answer is "".
        assertEquals(listOf("", "-1", ""), optional.getAnswers().map { it.getAnswerString() })
    }

    @Test
    fun answersAreStoredAsTextOrChosenIndexesAndShownBackWhenSent() {
        // Indexes are joined by ";", an empty list gives "", and when text is present it wins over
        // the indexes.
        assertEquals("1;3", QuestionAnswer("q", 1, null, listOf(1, 3)).getAnswerString())
        assertEquals("", QuestionAnswer("q", 1, null, emptyList()).getAnswerString())
        assertEquals("tekst", QuestionAnswer("q", 1, "tekst", listOf(1)).getAnswerString())

        val sent = Poll("p", Long.MAX_VALUE, "", "", listOf(question(1, 1, true, answer = "tekst"),
                question(3, 2, false, answer = "1"), question(2, 3, false, max = 3, answer = "0;2")), isSent = true)
        val container = container(sent)
        assertEquals("tekst", (container.getChildAt(0) as OpenQuestionView).input.text.toString())
        assertEquals(listOf(false, true, false),
                container.getChildAt(1).descendants(RadioButton::class.java).map { it.isChecked })
        val boxes = container.getChildAt(2).descendants(CheckBox::class.java)
        assertEquals(listOf(true, false, true), boxes.map { it.isChecked })
        assertTrue(boxes.none { it.isEnabled })
    }
}
