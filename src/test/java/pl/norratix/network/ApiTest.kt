/*
 * Drives the app's Api, taken from its injector, against a BackendServer started from a named
 * seed, and checks each call's body or HTTP status. Every call is reduced to its first
 * Notification by answer, which body and status build on. The server is kept in a field so the
 * After method can stop it. Within each test the calls must run in the order written, since
 * registering, storing a user id, answering a poll or accepting terms changes what the later calls
 * get.
 */
package pl.norratix.network

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norratix.App
import pl.norratix.Host
import pl.norratix.extensions.decodeBase64
import pl.norratix.model.QuestionAnswer
import pl.norratix.prefs.AppPreferences
import pl.norratix.rx.NotModifiedThrowable
import pl.norratix.ui.screens.utils.traits.AttachmentMessageSender
import pl.norratix.ui.screens.utils.traits.PlainMessageSender
import retrofit2.HttpException
import rx.Notification
import rx.Observable
import backend.BackendServer

/** The app's own Api, from its Dagger graph, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {

    private lateinit var server: BackendServer

    /**
     * Starts the server before the Api is taken from the app's graph and keeps it so stop can
     * reach it; each test calls this once, first.
     */
    private fun api(seed: String): Api {
        server = Host.start(seed)
        return App.app(Host.app()).getInjector().api()
    }

    @After
    fun stop() = server.stop()

    /** The first answer: the body, or the error. */
    private fun <T> Observable<T>.answer(): Notification<T> = materialize().toBlocking().first()

    /**
     * Fails, with the error's text as the message, when the first notification carries no value,
     * as after an error or after completing empty.
     */
    private fun <T> Observable<T>.body(): T = answer().let { assertTrue("${it.throwable}", it.hasValue()); it.value }

    /**
     * Only an HttpException answer gives a code; a value or any other error makes the cast, and so
     * the test, fail.
     */
    private fun <T> Observable<T>.status(): Int = (answer().throwable as HttpException).code()

    @Test
    fun aCodeRegistersTheNumberWhoseSendersThenComeOncePerChange() {
        val api = api("seed-new")
        val number = "500300400"
        api.generateCode(ValidateNumberBody(number)).body()
        val code = server.sentCode(number)!!
        // Picks a code sure to differ from the one sent: 123456, or 654321 when 123456 was the
        // sent code; the server refuses it with 403.
        assertEquals(403, api.register(RegisterBody(number, if (code == 123456) 654321 else 123456, "t")).status())

        val registered = api.register(RegisterBody(number, code, "t")).body()
        assertEquals(listOf("5a1c0e7b", "8b2d4f60"), registered.senderGroups.map { it.id })
        // Stored before senders() is called, which then answers with the registered user's
        // senders.
        AppPreferences.userId = registered.userId
        assertEquals(listOf("Odpady"), api.senders().body().senders[0].services.map { it.name })
        // A repeated fetch with nothing changed comes back as a NotModifiedThrowable error, not as
        // a list.
        assertTrue(api.senders().answer().throwable is NotModifiedThrowable)
        api.addToken(AddTokenBody("t2")).body()

        api.generateCode(ValidateNumberBody(number)).body()
        // A second code request straight after another is refused with 429.
        assertEquals(429, api.generateCode(ValidateNumberBody(number)).status())

        api.deleteNumber().body()
        // Once the number is deleted the same call is refused with 401.
        assertEquals(401, api.senders().status())
    }

    @Test
    fun suspensionIsCreatedReadChangedAndDeleted() {
        val api = api("seed-registered")
        // With no suspension both dates come back null, the same body the delete at the end
        // returns it to.
        assertEquals(SuspensionBody(null, null), api.getSuspension().body())
        // Updating before anything is created is refused with 404, and a second create with 409.
        assertEquals(404, api.updateSuspension(SuspensionBody("2024-07-01", "2024-07-14")).status())
        api.createSuspension(SuspensionBody("2024-07-01", "2024-07-14")).body()
        assertEquals(409, api.createSuspension(SuspensionBody("2024-08-01", "2024-08-02")).status())
        assertEquals(SuspensionBody("2024-07-01", "2024-07-14"), api.getSuspension().body())
        api.updateSuspension(SuspensionBody("2024-07-02", "2024-07-10")).body()
        assertEquals(SuspensionBody("2024-07-02", "2024-07-10"), api.getSuspension().body())
        api.deleteSuspension().body()
        assertEquals(SuspensionBody(null, null), api.getSuspension().body())
        api.setVacationMode(VacationModeBody()).body()
    }

    @Test
    fun sentMessagesAreKeptInTheChatAndReadBackByDate() {
        val api = api("seed-registered")
        val gmina = "5a1c0e7b"
        // Sorted because only the set of ids is checked, not the order the server sends them in.
        assertEquals(listOf("m101", "m102", "m103", "m104", "m105", "m106"),
                api.messages(gmina, null).body().messages.map { it.id }.sorted())
        // With a timestamp only m104 and m105 come back, in that order.
        assertEquals(listOf("m104", "m105"),
                api.messages(gmina, "2024-05-04T10:00:00.000Z").body().messages.map { it.id })

        val text = PlainMessageSender().sendMessage(api, gmina, "Kiedy odbiór?").body()
        assertEquals("Kiedy odbiór?" to true, text.message to text.fromUser)
        val audio = File.createTempFile("nagranie", ".m4a").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val withFile = AttachmentMessageSender().sendMessage(api, gmina, "Nagranie", audio = audio).body()
        assertEquals(listOf(2 to 64L), withFile.attachments!!.map { it.type to it.size })
        // The school takes no chat messages, so the send is refused with 403.
        assertEquals(403, PlainMessageSender().sendMessage(api, "8b2d4f60", "Halo").status())

        val newest = api.getNewestMessages(gmina, "2024-05-07T08:30:00.000Z", "BOTH").body()
        // Direct messages since the timestamp: the seeded d302, then the two just sent, in sending
        // order.
        assertEquals(listOf("d302", text.id, withFile.id), newest.directMessages.map { it.id })
        assertTrue(newest.generalMessages.isEmpty())
        // With no sender id given, the same direct query still finds those three.
        assertEquals(3, api.getNewestMessages(from = "2024-05-07T08:30:00.000Z", includeMessages = "DIRECT").body().directMessages.size)
        val school = api.getMessages("8b2d4f60", null, "2024-05-03T23:00:00.000Z", "GENERAL").body()
        assertEquals(listOf("m201", "m202"), school.generalMessages.map { it.id })
        // The response echoes the upper bound it was asked for.
        assertEquals("2024-05-03T23:00:00.000Z", school.messageSearchParams.to)
    }

    @Test
    fun aPollIsAnsweredOnceBeforeItExpires() {
        val api = api("seed-registered")
        // Poll data arrives as Base64-encoded JSON; it is fetched, decoded and parsed on each
        // call, so the state after sending is read fresh.
        fun poll(id: String) = JsonParser.parseString(api.getPoll(id).body().data!!.decodeBase64()).asJsonObject
        assertFalse(poll("p-odpady").get("isSent").asBoolean)
        // Answers go as a JSON array: free text for q1 and chosen option indices for q3, with q2
        // left out.
        val answers = Gson().toJson(arrayOf(QuestionAnswer("q1", 1, text = "Częściej"),
                QuestionAnswer("q3", 3, chosen = listOf(0, 2))))

        api.sendPoll("p-odpady", "p-odpady", answers).body()
        val answered = poll("p-odpady")
        assertTrue(answered.get("isSent").asBoolean)
        // Each question's answer comes back as a string: the text, empty for the unanswered q2,
        // and the chosen indices joined by a semicolon, so 0 and 2 give 0;2.
        assertEquals(listOf("Częściej", "", "0;2"), answered.getAsJsonArray("questions").map { it.asJsonObject.get("answer").asString })
        // Answering the same poll again is refused with 409, and the second poll with 410.
        assertEquals(409, api.sendPoll("p-odpady", "p-odpady", answers).status())
        assertEquals(410, api.sendPoll("p-oswietlenie", "p-oswietlenie", "[]").status())
    }

    @Test
    fun newTermsBarTheUserUntilAccepted() {
        val seed = File.createTempFile("seed", ".json").apply {
            // Moves the accepted terms id back from 2 to 1; the replace matches only that exact
            // spacing in the seed file, and if it matches nothing the 451 check fails.
            writeText(File("stubs/backend/seed-registered.json").readText().replace("\"acceptedTermsId\": 2", "\"acceptedTermsId\": 1"))
        }
        val api = api(seed.path)
        // Until the current terms are accepted, other calls are refused with 451.
        assertEquals(451, api.senders().status())
        assertEquals(2L to "2024-02-01T00:00:00.000Z", api.getTerms().body().let { it.id to it.termsApplyFrom })
        api.acceptTerms().body()
        assertEquals(2, api.senders().body().senders.size)
        api.unregister().body()
        assertEquals(401, api.senders().status())
    }
}
