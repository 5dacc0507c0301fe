/*
 * Implements Api as an in-memory fake built on Retrofit's BehaviorDelegate. Each endpoint that
 * answers picks a canned body from the companion constants and passes it to
 * delegate.returningResponse, whose Api proxy emits it as an Observable under the delegate's
 * simulated network behavior. Three endpoints keep state between calls. resendCounter and lock
 * rate-limit generateCode, sendersCounter changes the senders list from call to call, and the
 * since token moves messages through a fixed chain of pages. Error replies are built directly as
 * HttpException observables instead of going through the delegate.
 */
package pl.norratix.network

import java.util.Random
import java.util.Timer
import java.util.TimerTask

import kotlin.properties.Delegates

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.ResponseBody

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import pl.norratix.model.Attachment
import pl.norratix.model.Message
import pl.norratix.model.MessageList
import pl.norratix.model.Type

import retrofit2.Response
import retrofit2.adapter.rxjava.HttpException
import retrofit2.mock.BehaviorDelegate

import rx.Observable

class MockApi(private val delegate: BehaviorDelegate<Api>) : Api, AnkoLogger {

    companion object {
        private val VALID_CODE = "111111"
        private val USER_ID = "123456789asdfgh"
        private val SENDERS_CHECKSUM_1 = "KJNLFNSADN"
        private val SENDERS_CHECKSUM_2 = "KMDIQSDQQ"
        private val EMPTY_SENDERS_CHECKSUM = "fafasa"
        /**
         * SERVICES1 is the only list with two entries, and MESSAGE1 drops its first one.
         */
        private val SERVICES1 = listOf(Service("0b5fd7222ce3b2e6eee35d59", "Radni", "DWL01R", ""),
                Service("90876a457604c0d12b8482c8", "Sołtysi", "DWL01S", ""))
        private val SERVICES2 = listOf(Service("89e9cd0afb044fc84e9aebf4", "Dzielnica Lesisko", "SBI04LE", ""))
        private val SERVICES3 = listOf(Service("8dsa10afb044fc84e9aebf4", "Serwis", "SBI04LA", ""))


        val SENDER1 = Sender("75489d3a", "Gmina Stawiguda", SERVICES1, "https://www.brokerforex.it/wp-content/uploads/2016/01/broker-forex-bitcoin.png", "")
        val SENDER2 = Sender("d68380a8", "Gmina Ojrzeń", SERVICES2, "http://gloria-project.eu/wp-content/uploads/2012/06/logo-256-transp.png", "")
        val SENDER3 = Sender("d68380af", "Gmina Góra", SERVICES3, "http://gloria-project.eu/wp-content/uploads/2012/06/logo-256-transp.png", "")

        /**
         * SENDER4 to SENDER6 reuse SENDER3's name and SERVICES3. SENDER6 also has SENDER3's id, so
         * messages() answers it from the SENDER3 branch.
         */
        val SENDER4 = Sender("d68380ae", "Gmina Góra", SERVICES3, "http://gloria-project.eu/wp-content/uploads/2012/06/logo-256-transp.png", "")
        val SENDER5 = Sender("d68380ac", "Gmina Góra", SERVICES3, "http://gloria-project.eu/wp-content/uploads/2012/06/logo-256-transp.png", "")
        val SENDER6 = Sender("d68380af", "Gmina Góra", SERVICES3, "http://gloria-project.eu/wp-content/uploads/2012/06/logo-256-transp.png", "")

        /**
         * Holds three identical image entries plus one sound, one document and one video entry,
         * and only MESSAGE1 uses it.
         */
        val ATTACHMENTS: List<Attachment> = listOf(
            Attachment(Type.IMG.value, "http://eloblog.pl/wp-content/uploads/2015/10/Monkey-selfie.jpg", 0, "Title", "Filename"),
            Attachment(Type.IMG.value, "http://eloblog.pl/wp-content/uploads/2015/10/Monkey-selfie.jpg", 0, "Title", "Filename"),
            Attachment(Type.IMG.value, "http://eloblog.pl/wp-content/uploads/2015/10/Monkey-selfie.jpg", 0, "Title", "Filename"),
            Attachment(Type.SOUND.value, "https://ia802508.us.archive.org/5/items/testmp3testfile/mpthreetest.mp3", 0, "Title", "testowe_audio.mp3"),
            Attachment(Type.DOCUMENT.value, "http://www.pdf995.com/samples/pdf.pdf", 1024, "Title", "pdf_sample.pdf"),
            Attachment(Type.VIDEO.value, "http://www.sample-videos.com/video/mp4/720/big_buck_bunny_720p_1mb.mp4", 123456, "Title", "testowe_video.mp4")
        )
        /**
         * MESSAGE1 takes ATTACHMENTS and SENDER1's services minus the first one, and MESSAGE10
         * gets an empty service list. The rest carry their sender's full list.
         */
        private val MESSAGE1 = Message("1", SENDER1.id!!, "Wiadomość testowa 1 do nadawcy ${SENDER1.name}", "", ATTACHMENTS, 0f, 0f, SENDER1.services.drop(1), false)
        private val MESSAGE2 = Message("2", SENDER1.id!!, "Wiadomość testowa 2 do nadawcy ${SENDER1.name}", "", emptyList(), 0f, 0f, SENDER1.services, false)
        private val MESSAGE3 = Message("3", SENDER2.id!!, "Wiadomość testowa 3 do nadawcy ${SENDER2.name}", "", emptyList(), 0f, 0f, SENDER2.services, false)
        private val MESSAGE4 = Message("4", SENDER2.id!!, "Wiadomość testowa 4 do nadawcy ${SENDER2.name}", "", emptyList(), 0f, 0f, SENDER2.services, false)
        private val MESSAGE5 = Message("5", SENDER2.id!!, "Wiadomość testowa 5 do nadawcy ${SENDER2.name}", "", emptyList(), 0f, 0f, SENDER2.services, false)
        private val MESSAGE6 = Message("6", SENDER3.id!!, "Wiadomość testowa 6 do nadawcy ${SENDER3.name}", "", emptyList(), 0f, 0f, SENDER3.services, false)
        private val MESSAGE7 = Message("7", SENDER3.id!!, "Wiadomość testowa 7 do nadawcy ${SENDER3.name}", "", emptyList(), 0f, 0f, SENDER3.services, false)
        private val MESSAGE8 = Message("8", SENDER3.id!!, "Wiadomość testowa 8 do nadawcy ${SENDER3.name}", "", emptyList(), 0f, 0f, SENDER3.services, false)
        private val MESSAGE9 = Message("9", SENDER1.id!!, "Wiadomość testowa 9 do nadawcy ${SENDER1.name}", "", emptyList(), 0f, 0f, SENDER1.services, false)
        private val MESSAGE10 = Message("10", SENDER1.id!!, "Wiadomość testowa 10 do nadawcy ${SENDER1.name}", "", emptyList(), 0f, 0f, emptyList(), false)
        /**
         * Paging tokens for messages(), which advances "0" to SINCE_1, then SINCE_2, then SINCE_3,
         * and keeps SINCE_3 unchanged once reached.
         */
        private val SINCE_1 = "2"
        private val SINCE_2 = "22"
        private val SINCE_3 = "22121"
    }

    /**
     * Set by the resendCounter observer and cleared only by the scheduled task; while it is true,
     * generateCode answers 429.
     */
    var lock = false

    /**
     * Holds the most recently scheduled unlock task.
     */
    var lockTimer: TimerTask? = null

    /**
     * Counts senders() calls and selects which sender list is returned.
     */
    var sendersCounter = 0

    private val rand by lazy { Random() }

    /**
     * True when nextInt(100) yields 16 to 99, so 84 of the 100 possible values.
     */
    private val randBoolean: Boolean
        get() = rand.nextInt(100) > 15

    // After the third resend request, lock code generation for one minute
    var resendCounter: Int by Delegates.observable(0) { prop, old, new ->
        if (new == 3) {
            // Fires only on the exact step to 3, including a direct assignment of 3. Counts of 4,
            // 5 and so on while locked do nothing, so one lock lasts until the timer runs.
            lock = true
            val task = object : TimerTask() {
                // Labelled this targets MockApi rather than the TimerTask, giving the same monitor
                // @Synchronized generateCode holds, so the reset cannot interleave with an
                // increment and lock check.
                override fun run() = synchronized(this@MockApi) {
                    resendCounter = 0
                    lock = false
                }
            }
            // The task runs on the Timer's own background thread after 60000 ms.
            Timer().schedule(task, 1000*60)
            lockTimer = task
        }
    }

    /**
     * Response.error needs a code of 400 or more. The result goes straight to Observable.error,
     * skipping the delegate's delay and failure simulation, and the generic T lets it stand in for
     * any endpoint's return type.
     */
    private fun <T> errorResponse(code: Int, content: String): Observable<T> {
        val response = Response.error<Any>(code,
                ResponseBody.create(MediaType.parse("text/plain"), content))
        return Observable.error(HttpException(response))
    }

    /**
     * Within f the innermost receiver is the delegate's Api proxy, so a call such as
     * addToken(body) inside the lambda reaches the proxy, not this class, and does not recurse.
     */
    private fun <T> validResponse(body: T, f: Api.() -> Observable<T>): Observable<T> {
        return delegate.returningResponse(body).f()
    }

    override fun updateSuspension(body: SuspensionBody): Observable<Any> {
        TODO("not implemented")
    }

    override fun getSuspension(): Observable<SuspensionBody> {
        TODO("not implemented")
    }

    override fun deleteSuspension(): Observable<Any> {
        TODO("not implemented")
    }

    override fun createSuspension(body: SuspensionBody): Observable<Any> {
        TODO("not implemented")
    }

    override fun getPoll(pollId: String): Observable<EncodedPoll> {
        TODO("not implemented")
    }

    override fun sendPoll(pollId: String, pollIdField: String, answers: String): Observable<Any> {
        TODO("not implemented")
    }

    override fun getTerms(): Observable<TermsResponse> {
        TODO("not implemented")
    }

    override fun acceptTerms(): Observable<Any> {
        TODO("not implemented")
    }

    override fun setVacationMode(body: VacationModeBody): Observable<Any> {
        TODO("not implemented")
    }

    override fun getNewestMessages(from: String?, includeMessages: String?): Observable<MessagesResponse> {
        TODO("not implemented")
    }

    override fun getNewestMessages(senderId: String, from: String?, includeMessages: String?): Observable<MessagesResponse> {
        TODO("not implemented")
    }

    override fun getMessages(senderId: String, from: String?, to: String, includeMessages: String?): Observable<MessagesResponse> {
        TODO("not implemented")
    }

    override fun sendPlainMessage(senderId: String, body: MultipartBody): Observable<Message> {
        TODO("not implemented")
    }

    override fun sendMessage(senderId: String, parts: MultipartBody): Observable<Message> {
        TODO("not implemented")
    }

    override fun unregister(): Observable<Any> {
        TODO("not implemented")
    }

    override fun addToken(body: AddTokenBody): Observable<Any> {
        return validResponse(Any()) {
            addToken(body)
        }
    }

    @Synchronized
    override fun generateCode(phoneNumber: ValidateNumberBody): Observable<Any> {
        // Counting before the lock check means the third call itself is refused. Calls 1 and 2 get
        // the code, call 3 sets lock and receives 429.
        ++resendCounter
        info { "couter= $resendCounter" }
        if (lock) {
            return errorResponse(429, "too many requests")
        } else {
            // The body is a ResendResponse holding VALID_CODE, widened to Any to fit the
            // Observable<Any> signature.
            return validResponse(ResendResponse(VALID_CODE)) {
                generateCode(phoneNumber)
            }
        }
    }

    override fun register(body: RegisterBody): Observable<RegisterResponse> {
        // Every registration yields the same USER_ID with an empty list.
        return validResponse(RegisterResponse(USER_ID, emptyList())) {
            register(body)
        }
    }

    override fun senders(): Observable<SendersResponse> {
        // The first call (counter 0) gets no senders, calls two to five get all six, and every
        // later call gets SENDER1 to SENDER3.
        val (s, re) = when (sendersCounter) {
            0 -> EMPTY_SENDERS_CHECKSUM to SendersResponse(emptyList())
            in 1..4 -> SENDERS_CHECKSUM_1 to SendersResponse(listOf(SENDER1, SENDER2, SENDER3, SENDER4, SENDER5, SENDER6))
            else -> SENDERS_CHECKSUM_2 to SendersResponse(listOf(SENDER1, SENDER2, SENDER3))
        }
        info { "sc= $sendersCounter" }
        // Incremented after the choice, so the value logged above is the one that picked the
        // response.
        sendersCounter++
        return delegate.returningResponse(re).senders()
    }

    override fun deleteNumber(): Observable<Any> {
        // Returns an empty Any body for any call.
        return delegate.returningResponse(Any()).deleteNumber()
    }

    override fun messages(senderId: String, since: String?): Observable<MessageList> {
        info { "id= $senderId; since= $since" }
        // Only listed sender and token pairs yield messages. For example SENDER1 from "0" gets
        // MESSAGE1 and MESSAGE2, then MESSAGE9, then MESSAGE10, and nothing after that. A null
        // since or an unknown sender gives an empty list.
        val m = if (senderId == SENDER1.id) when (since) {
            "0" -> listOf(MESSAGE1, MESSAGE2)
            SINCE_1 -> listOf(MESSAGE9)
            SINCE_2 -> listOf(MESSAGE10)
            else -> emptyList()
        } else if (senderId == SENDER2.id) when (since) {
            SINCE_2 -> listOf(MESSAGE3)
            SINCE_3 -> listOf(MESSAGE4, MESSAGE5)
            else -> emptyList()
        } else if (senderId == SENDER3.id) when (since) {
            SINCE_3 -> listOf(MESSAGE6, MESSAGE7, MESSAGE8)
            else -> emptyList()
        } else
            emptyList()

        // A null or unrecognised token also maps to SINCE_3. Because SINCE_3 maps to itself,
        // SENDER2 and SENDER3 keep receiving their SINCE_3 messages on every further poll.
        val newSince = when (since) {
            "0" -> SINCE_1
            SINCE_1 -> SINCE_2
            SINCE_2 -> SINCE_3
            else -> SINCE_3
        }
        val re = MessageList(newSince, m)

        info { re }
        // The proxy emits re whatever senderId and since it receives, and the arguments only match
        // the Api signature.
        return delegate.returningResponse(re).messages(senderId, since)
    }


}
