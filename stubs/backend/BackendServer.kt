/*
 * Stands in for the app's own backend, the REST service behind network/Api.kt, which can't be had
 * here. It answers every endpoint of Api.kt on 127.0.0.1 with the JSON shapes of the app's network
 * and model classes, keeps its state in memory and starts from a seed JSON file. The app is
 * pointed at it through the JVM system property "api.base.url" (read in di/AppModule.kt).
 *
 * Start: `java -cp ... backend.BackendServerKt <seed.json> <port>` (port 0 = any free one) prints
 * the base URL; tests use `BackendServer(seedText, port).start()` (returns the base URL) and
 * `stop()`.
 *
 * Users are known by the X-NORRATIX-USER header (the app's stored user id, pref "uid") or, when it
 * is absent, by the X-NORRATIX-DEVICE header (pref "di") bound at registration or in the seed. So an
 * app run against a seeded user stores that user's id as "uid" and nc=true.
 *
 * Seed (all dates ISO-8601 with offset, e.g. 2024-05-06T08:30:00.000Z; suspension dates yyyy-MM-dd):
 * {
 *   "device": {"uid": ..., "nc": true}  (not read here: the preferences the device holds at start,
 *             which the launcher and tests store before the app starts),
 *   "terms": {"id": 2, "appeared": date, "termsApplyFrom": date, "text": "terms document"},
 *   "senders": [{"id", "name", "legalInfo", "dualCommunicationEnabled": bool,
 *                "services": [{"id", "name", "code", "description"}]}],
 *   "messages": [{"id", "senderId", "message", "requestedRealization": date,
 *                 "services": [service ids of the sender], "lat", "lng", "pollHashId",
 *                 "attachments": [{"kind": "image" | "audio" | "document", "name", "title", "text"}]}],
 *   "polls": [{"poll_id", "title", "description", "expires": date,
 *              "questions": [{"question_id", "kind": "open" | "single" | "multi", "title",
 *                             "required": bool, "order", "min", "max", "options": [strings]}]}],
 *   "users": [{"userId", "deviceId", "phoneNumber", "token", "acceptedTermsId",
 *              "suspension": {"from", "to"}, "directMessages": [messages as above + "fromUser"]}]
 * }
 * Every user gets every sender and its general messages. Messages are served once their
 * requestedRealization has passed. Attachment files (a PNG image, a WAV tone, a text document),
 * sender logos and the terms document are made by the server and served under /files/.
 *
 * Statuses: 400 bad request, 401 unknown user, 403 wrong code or chat disabled, 404 unknown
 * sender/poll/suspension, 409 suspension exists or poll answered, 410 poll expired, 429 a third
 * code for one number within a minute, 451 terms in force and not accepted by the user, 304 for
 * GET senders when If-None-Match matches its ETag.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.SecureRandom
import java.time.DateTimeException
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.math.sin
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    if (args.size != 2) {
        System.err.println("usage: backend.BackendServerKt <seed.json> <port>")
        exitProcess(2)
    }
    val url = BackendServer(File(args[0]).readText(), args[1].toInt()).start()
    println("Backend listening on $url")
}

class BackendServer(seed: String, private val port: Int = 0) {

    private class HttpError(val status: Int, message: String) : Exception(message)
    private class ServedFile(val contentType: String, val bytes: ByteArray)
    private class Service(val id: String, val name: String, val code: String, val description: String)
    private class Sender(val id: String, val name: String, val services: List<Service>,
                         val legalInfo: String, val dualCommunicationEnabled: Boolean)
    private class Attachment(val type: Int, val path: String, val size: Long, val title: String?, val name: String)
    private class Message(val id: String, val senderId: String, val text: String?, val date: Instant,
                          val attachments: List<Attachment>, val lat: Float?, val lng: Float?,
                          val services: List<Service>, val fromUser: Boolean, val pollHashId: String?)
    private class Question(val id: String, val type: Int, val title: String, val required: Boolean,
                           val order: Int, val min: Int?, val max: Int?, val options: List<String>)
    private class Poll(val id: String, val title: String, val description: String, val expires: Instant,
                       val questions: List<Question>)
    private class Terms(val id: Long, val appeared: Instant, val applyFrom: Instant)
    private class User(val id: String, var deviceId: String, var phoneNumber: String, var token: String,
                       var acceptedTermsId: Long?) {
        var suspension: Pair<LocalDate, LocalDate>? = null
        var onVacation = false
        val directMessages = mutableListOf<Message>()
        /** poll id -> question id -> answer string ("0;2" for choices, the text for open ones) */
        val pollAnswers = mutableMapOf<String, Map<String, String>>()
    }

    private val gson = Gson()
    private val random = SecureRandom()
    private val files = mutableMapOf<String, ServedFile>()
    private val senders = mutableListOf<Sender>()
    private val generalMessages = mutableListOf<Message>()
    private val polls = mutableMapOf<String, Poll>()
    private val users = mutableListOf<User>()
    private var terms: Terms? = null
    /** number -> the code last sent to it */
    private val codes = mutableMapOf<String, Int>()
    /** number -> times of its recent code requests */
    private val codeRequests = mutableMapOf<String, MutableList<Instant>>()
    private var server: HttpServer? = null
    private var baseUrl = ""

    init {
        val root = JsonParser.parseString(seed).asJsonObject
        root.obj("terms")?.let {
            terms = Terms(it.long("id"), instant(it.str("appeared")), instant(it.str("termsApplyFrom")))
            files["terms/${it.long("id")}.txt"] = ServedFile(TEXT, it.str("text").toByteArray())
        }
        root.array("senders").map { it.asJsonObject }.forEach { s ->
            val sender = Sender(s.str("id"), s.str("name"),
                    s.array("services").map { it.asJsonObject }.map {
                        Service(it.str("id"), it.str("name"), it.str("code"), it.optStr("description") ?: "")
                    },
                    s.optStr("legalInfo") ?: "", s.get("dualCommunicationEnabled")?.asBoolean ?: false)
            senders += sender
            files["senders/${sender.id}/logo.png"] = ServedFile("image/png", png(sender.name))
        }
        root.array("messages").forEach { generalMessages += seedMessage(it.asJsonObject) }
        root.array("polls").map { it.asJsonObject }.forEach { p ->
            val questions = p.array("questions").map { it.asJsonObject }.map {
                Question(it.str("question_id"), QUESTION_KINDS[it.str("kind")] ?: error("question kind"),
                        it.str("title"), it.get("required")?.asBoolean ?: false, it.get("order").asInt,
                        it.get("min")?.asInt, it.get("max")?.asInt,
                        it.array("options").map { o -> o.asString })
            }
            polls[p.str("poll_id")] = Poll(p.str("poll_id"), p.str("title"), p.optStr("description") ?: "",
                    instant(p.str("expires")), questions)
        }
        root.array("users").map { it.asJsonObject }.forEach { u ->
            val user = User(u.str("userId"), u.optStr("deviceId") ?: "", u.optStr("phoneNumber") ?: "",
                    u.optStr("token") ?: "", u.get("acceptedTermsId")?.asLong)
            u.obj("suspension")?.let {
                user.suspension = LocalDate.parse(it.str("from")) to LocalDate.parse(it.str("to"))
            }
            u.array("directMessages").forEach { user.directMessages += seedMessage(it.asJsonObject) }
            users += user
        }
    }

    /** Binds 127.0.0.1 at the given port and returns the base URL for Retrofit. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The code last sent to the number, as the log's SMS line shows it (for tests). */
    fun sentCode(number: String): Int? = codes[number]

    private fun handle(ex: HttpExchange) {
        val status = try {
            route(ex)
        } catch (e: HttpError) {
            reply(ex, e.status, mapOf("error" to e.message))
        } catch (e: RuntimeException) {
            when (e) {
                is JsonParseException, is DateTimeException, is NumberFormatException, is IllegalStateException,
                is ClassCastException, is UnsupportedOperationException, is NullPointerException ->
                    reply(ex, 400, mapOf("error" to "bad request: ${e.message}"))
                else -> {
                    e.printStackTrace()
                    reply(ex, 500, mapOf("error" to e.toString()))
                }
            }
        }
        println("${ex.requestMethod} ${ex.requestURI} -> $status")
        ex.close()
    }

    private fun route(ex: HttpExchange): Int {
        val path = ex.requestURI.rawPath.trim('/').split('/').map { decode(it) }
        val query = form(ex.requestURI.rawQuery ?: "")
        val method = ex.requestMethod
        return when {
            method == "GET" && path[0] == "files" -> serveFile(ex, path.drop(1).joinToString("/"))
            method == "POST" && path == listOf("generateOneTimeCode") -> generateCode(ex)
            method == "POST" && path == listOf("users") -> register(ex)
            method == "DELETE" && path == listOf("users") -> {
                users.remove(user(ex))
                reply(ex, 200, emptyMap<String, Any>())
            }
            method == "PUT" && path == listOf("users", "token") -> {
                user(ex).token = body(ex).str("token")
                reply(ex, 200, emptyMap<String, Any>())
            }
            path == listOf("users", "suspension") -> suspension(ex, termsAccepted(ex))
            method == "POST" && path == listOf("users", "profile") -> {
                termsAccepted(ex).onVacation = body(ex).get("onVacation").asBoolean
                reply(ex, 200, emptyMap<String, Any>())
            }
            method == "GET" && path == listOf("senders") -> senders(ex)
            method == "GET" && path.size == 3 && path[0] == "senders" && path[2] == "messages" -> {
                termsAccepted(ex)
                val sender = sender(path[1])
                val now = now()
                val since = time(query["since"]) ?: Instant.MIN
                reply(ex, 200, mapOf("messages_till" to format(now),
                        "messages" to generalMessages
                                .filter { it.senderId == sender.id && it.date > since && it.date <= now }
                                .map { messageJson(it) }))
            }
            method == "POST" && path.size == 2 && path[0] == "message" -> sendMessage(ex, path[1])
            method == "GET" && path == listOf("message") -> messages(ex, query)
            method == "GET" && path.size == 2 && path[0] == "poll" -> {
                val user = termsAccepted(ex)
                val json = pollJson(poll(path[1]), user.pollAnswers[path[1]])
                reply(ex, 200, mapOf("data" to Base64.getEncoder().encodeToString(json.toByteArray())))
            }
            method == "POST" && path.size == 2 && path[0] == "poll" -> answerPoll(ex, path[1])
            method == "GET" && path == listOf("terms") -> {
                val t = terms ?: throw HttpError(404, "no terms")
                reply(ex, 200, mapOf("id" to t.id, "appeared" to format(t.appeared),
                        "termsApplyFrom" to format(t.applyFrom), "url" to "${baseUrl}files/terms/${t.id}.txt"))
            }
            method == "POST" && path == listOf("terms", "acceptTerms") -> {
                val t = terms ?: throw HttpError(404, "no terms")
                user(ex).acceptedTermsId = t.id
                reply(ex, 200, emptyMap<String, Any>())
            }
            else -> throw HttpError(404, "no such endpoint")
        }
    }

    private fun generateCode(ex: HttpExchange): Int {
        val number = body(ex).str("number").trim()
        if (number.isEmpty()) throw HttpError(400, "number is empty")
        val now = Instant.now()
        val recent = codeRequests.getOrPut(number) { mutableListOf() }
        recent.removeAll { Duration.between(it, now) > CODE_WINDOW }
        if (recent.size >= CODE_LIMIT) throw HttpError(429, "too many code requests")
        recent += now
        val code = 100000 + random.nextInt(900000)
        codes[number] = code
        println("SMS to $number: code $code")
        return reply(ex, 200, mapOf("numberVerificationHashId" to newId()))
    }

    private fun register(ex: HttpExchange): Int {
        val body = body(ex)
        val number = body.str("phoneNumber").trim()
        if (codes[number] == null || codes[number] != body.get("code").asInt) throw HttpError(403, "wrong code")
        codes.remove(number)
        val device = ex.requestHeaders.getFirst(DEVICE) ?: ""
        // Registering again with the same number keeps that user; registering means accepting the terms.
        val user = users.find { it.phoneNumber == number }
                ?: User(newId(), device, number, "", null).also { users += it }
        user.deviceId = device
        user.token = body.optStr("token") ?: ""
        user.acceptedTermsId = terms?.id
        return reply(ex, 200, mapOf("userId" to user.id, "senderGroups" to senders.map { senderJson(it) }))
    }

    private fun suspension(ex: HttpExchange, user: User): Int {
        if (ex.requestMethod == "GET") {
            val s = user.suspension
            return reply(ex, 200, mapOf("from" to s?.first?.toString(), "to" to s?.second?.toString()))
        }
        if (ex.requestMethod == "DELETE") {
            user.suspension = null
            return reply(ex, 200, emptyMap<String, Any>())
        }
        when {
            ex.requestMethod == "POST" && user.suspension != null -> throw HttpError(409, "suspension exists")
            ex.requestMethod == "PUT" && user.suspension == null -> throw HttpError(404, "no suspension")
            ex.requestMethod != "POST" && ex.requestMethod != "PUT" -> throw HttpError(405, "method not allowed")
        }
        val body = body(ex)
        val from = LocalDate.parse(body.str("from"))
        val to = LocalDate.parse(body.str("to"))
        if (to < from) throw HttpError(400, "suspension ends before it starts")
        user.suspension = from to to
        return reply(ex, 200, emptyMap<String, Any>())
    }

    private fun senders(ex: HttpExchange): Int {
        termsAccepted(ex)
        val json = gson.toJson(mapOf("senders" to senders.map { senderJson(it) }))
        val etag = "\"${Integer.toHexString(json.hashCode())}\""
        ex.responseHeaders.add("ETag", etag)
        ex.responseHeaders.add("Cache-Control", "no-cache")
        if (ex.requestHeaders.getFirst("If-None-Match") == etag) {
            ex.sendResponseHeaders(304, -1)
            return 304
        }
        return send(ex, 200, JSON, json.toByteArray())
    }

    private fun messages(ex: HttpExchange, query: Map<String, String>): Int {
        val user = termsAccepted(ex)
        val senderId = query["senderId"] ?: ""
        if (senderId.isNotEmpty()) sender(senderId)
        val include = query["includeMessages"] ?: "BOTH"
        if (include !in listOf("BOTH", "GENERAL", "DIRECT")) throw HttpError(400, "includeMessages")
        val from = time(query["from"]) ?: Instant.MIN
        val to = time(query["to"]) ?: now()
        val inRange = { m: Message -> (senderId.isEmpty() || m.senderId == senderId) && m.date > from && m.date <= to }
        return reply(ex, 200, mapOf(
                "messageSearchParams" to mapOf("userId" to user.id, "senderId" to senderId,
                        "from" to (query["from"] ?: ""), "to" to format(to), "includeMessages" to include),
                "directMessages" to if (include == "GENERAL") emptyList()
                else user.directMessages.filter(inRange).map { messageJson(it) },
                "generalMessages" to if (include == "DIRECT") emptyList()
                else generalMessages.filter(inRange).map { messageJson(it) }))
    }

    /**
     * A direct message from the user: part "message" (TextMessageBody's JSON; the text is its "body",
     * as in MessageWithAttachmentBody, else its first plain field), optional "file" and "size".
     */
    private fun sendMessage(ex: HttpExchange, senderId: String): Int {
        val user = termsAccepted(ex)
        val sender = sender(senderId)
        if (!sender.dualCommunicationEnabled) throw HttpError(403, "sender does not take messages")
        val parts = multipart(ex)
        val textPart = parts.find { it.name == "message" } ?: throw HttpError(400, "no message part")
        val raw = String(textPart.data, Charsets.UTF_8)
        val text = if (raw.trimStart().startsWith("{")) {
            val obj = JsonParser.parseString(raw).asJsonObject
            (obj.get("body") ?: obj.entrySet().firstOrNull { it.value.isJsonPrimitive }?.value)?.asString ?: ""
        } else raw
        val id = newId()
        val attachments = parts.filter { it.name == "file" }.map { part ->
            val name = part.fileName ?: "file"
            val type = attachmentType(part.contentType, name)
            val path = "messages/$id/$name"
            files[path] = ServedFile(part.contentType ?: "application/octet-stream", part.data)
            Attachment(type, path, part.data.size.toLong(), null, name)
        }
        if (text.isBlank() && attachments.isEmpty()) throw HttpError(400, "empty message")
        val message = Message(id, sender.id, text, now(), attachments, null, null, emptyList(), true, null)
        user.directMessages += message
        return reply(ex, 200, messageJson(message))
    }

    private fun answerPoll(ex: HttpExchange, pollId: String): Int {
        val user = termsAccepted(ex)
        val poll = poll(pollId)
        val fields = form(String(ex.requestBody.readBytes(), Charsets.UTF_8))
        if (fields["poll_id"] != pollId) throw HttpError(400, "poll_id does not match the path")
        if (poll.expires < Instant.now()) throw HttpError(410, "poll expired")
        if (user.pollAnswers.containsKey(pollId)) throw HttpError(409, "poll already answered")
        val given = JsonParser.parseString(fields["answers"] ?: throw HttpError(400, "no answers")).asJsonArray
                .map { it.asJsonObject }.associateBy { it.str("question_id") }
        given.keys.find { id -> poll.questions.none { it.id == id } }
                ?.let { throw HttpError(400, "unknown question $it") }
        val answers = poll.questions.associate { q ->
            val a = given[q.id]
            // The app sends -1 for a single-choice question left empty.
            val chosen = a?.array("chosen")?.map { it.asInt }?.filter { it != -1 } ?: emptyList()
            if (chosen.any { it !in q.options.indices }) throw HttpError(400, "no such option in ${q.id}")
            if (q.type == SINGLE && chosen.size > 1) throw HttpError(400, "one option only in ${q.id}")
            if (q.type == MULTI && q.max != null && chosen.size > q.max) {
                throw HttpError(400, "too many options in ${q.id}")
            }
            val answer = if (q.type == OPEN) a?.optStr("text")?.trim() ?: "" else chosen.joinToString(";")
            if (q.required && answer.isEmpty()) throw HttpError(400, "${q.id} is required")
            q.id to answer
        }
        user.pollAnswers[pollId] = answers
        return reply(ex, 200, emptyMap<String, Any>())
    }

    private fun serveFile(ex: HttpExchange, path: String): Int {
        val file = files[path] ?: throw HttpError(404, "no such file")
        return send(ex, 200, file.contentType, file.bytes)
    }

    // Users and lookups

    private fun user(ex: HttpExchange): User {
        val userId = ex.requestHeaders.getFirst(USER)
        val device = ex.requestHeaders.getFirst(DEVICE)
        return when {
            !userId.isNullOrEmpty() -> users.find { it.id == userId }
            !device.isNullOrEmpty() -> users.find { it.deviceId == device }
            else -> null
        } ?: throw HttpError(401, "unknown user")
    }

    /** The user, once the terms in force are accepted. */
    private fun termsAccepted(ex: HttpExchange): User {
        val user = user(ex)
        val t = terms
        if (t != null && t.applyFrom <= Instant.now() && user.acceptedTermsId != t.id) {
            throw HttpError(451, "new terms not accepted")
        }
        return user
    }

    private fun sender(id: String) = senders.find { it.id == id } ?: throw HttpError(404, "no such sender")

    private fun poll(id: String) = polls[id] ?: throw HttpError(404, "no such poll")

    // JSON of the app's classes

    private fun senderJson(s: Sender) = mapOf("id" to s.id, "name" to s.name,
            "services" to s.services.map { serviceJson(it) },
            "thumbnail" to "${baseUrl}files/senders/${s.id}/logo.png", "legalInfo" to s.legalInfo,
            "dualCommunicationEnabled" to s.dualCommunicationEnabled)

    private fun serviceJson(s: Service) =
            mapOf("id" to s.id, "name" to s.name, "code" to s.code, "description" to s.description)

    private fun messageJson(m: Message) = mapOf("id" to m.id, "senderId" to m.senderId, "message" to m.text,
            "requestedRealization" to format(m.date),
            "attachments" to m.attachments.map {
                mapOf("type" to it.type, "url" to "${baseUrl}files/${it.path}", "size" to it.size,
                        "title" to it.title, "name" to it.name)
            },
            "lat" to m.lat, "lng" to m.lng, "services" to m.services.map { serviceJson(it) },
            "fromUser" to m.fromUser, "pollHashId" to m.pollHashId)

    /** The poll as PollDTO reads it: expires in epoch seconds, required as 1 or 0. */
    private fun pollJson(p: Poll, answers: Map<String, String>?) = gson.toJson(mapOf(
            "poll_id" to p.id, "expires" to p.expires.epochSecond, "description" to p.description, "title" to p.title,
            "isSent" to (answers != null),
            "questions" to p.questions.map {
                mapOf("question_id" to it.id, "type" to it.type, "title" to it.title,
                        "required" to if (it.required) 1 else 0, "order" to it.order, "min" to it.min,
                        "max" to it.max, "options" to it.options, "answer" to (answers?.get(it.id) ?: ""))
            }))

    // Seed

    private fun seedMessage(o: JsonObject): Message {
        val id = o.str("id")
        val sender = sender(o.str("senderId"))
        val attachments = o.array("attachments").map { it.asJsonObject }.map { a ->
            val name = a.str("name")
            val title = a.optStr("title")
            val (type, file) = when (a.str("kind")) {
                "image" -> IMAGE to ServedFile("image/png", png(name))
                "audio" -> SOUND to ServedFile("audio/wav", wav())
                "document" -> DOCUMENT to ServedFile(TEXT, (a.optStr("text") ?: title ?: name).toByteArray())
                else -> throw IllegalStateException("attachment kind of $name")
            }
            files["messages/$id/$name"] = file
            Attachment(type, "messages/$id/$name", file.bytes.size.toLong(), title, name)
        }
        val services = o.array("services").map { s -> sender.services.first { it.id == s.asString } }
        return Message(id, sender.id, o.optStr("message"), instant(o.str("requestedRealization")), attachments,
                o.get("lat")?.asFloat, o.get("lng")?.asFloat, services, o.get("fromUser")?.asBoolean ?: false,
                o.optStr("pollHashId"))
    }

    // Files the server makes

    /** A 16x16 PNG in a colour taken from the name. */
    private fun png(name: String): ByteArray {
        val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(name.hashCode() and 0xFFFFFF)
        g.fillRect(0, 0, 16, 16)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** One second of a 440 Hz tone, 8 kHz 8-bit mono PCM. */
    private fun wav(): ByteArray {
        val rate = 8000
        val buffer = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + rate).put("WAVE".toByteArray())
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate)
                .putShort(1).putShort(8)
        buffer.put("data".toByteArray()).putInt(rate)
        for (i in 0 until rate) buffer.put((128 + 60 * sin(2 * Math.PI * 440 * i / rate)).toInt().toByte())
        return buffer.array()
    }

    // HTTP helpers

    private class Part(val name: String, val fileName: String?, val contentType: String?, val data: ByteArray)

    private fun multipart(ex: HttpExchange): List<Part> {
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val boundary = type.substringAfter("boundary=", "").trim('"')
        if (!type.startsWith("multipart/") || boundary.isEmpty()) throw HttpError(400, "not multipart")
        // Latin-1 maps each byte to one char, so file bytes survive the split.
        val body = "\r\n" + String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
        return body.split("\r\n--$boundary").drop(1).filter { !it.startsWith("--") }.map { piece ->
            val headerEnd = piece.indexOf("\r\n\r\n")
            if (headerEnd < 0) throw HttpError(400, "bad part")
            val headers = piece.substring(0, headerEnd).split("\r\n").filter { ':' in it }
                    .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            val disposition = headers["content-disposition"] ?: ""
            fun param(key: String) = Regex("(^|[; ])$key=\"([^\"]*)\"").find(disposition)?.groupValues?.get(2)
            Part(param("name") ?: "", param("filename"), headers["content-type"],
                    piece.substring(headerEnd + 4).toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun body(ex: HttpExchange): JsonObject =
            JsonParser.parseString(String(ex.requestBody.readBytes(), Charsets.UTF_8)).asJsonObject

    /**
     * Query strings and form bodies. The app sends poll answers as "already encoded", so OkHttp
     * leaves '+' and '%' in them as typed: '+' stays a plus and a '%' without two hex digits stays.
     */
    private fun form(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
    }

    private fun decode(text: String): String {
        val bytes = text.toByteArray()
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < bytes.size) {
            val hex = if (bytes[i] == '%'.code.toByte() && i + 2 < bytes.size) {
                String(bytes, i + 1, 2).takeIf { h -> h.all { it.isLetterOrDigit() } }?.toIntOrNull(16)
            } else null
            if (hex != null) out.write(hex) else out.write(bytes[i].toInt())
            i += if (hex != null) 3 else 1
        }
        return String(out.toByteArray(), Charsets.UTF_8)
    }

    private fun reply(ex: HttpExchange, status: Int, body: Any): Int =
            send(ex, status, JSON, gson.toJson(body).toByteArray())

    private fun send(ex: HttpExchange, status: Int, contentType: String, bytes: ByteArray): Int {
        ex.responseHeaders.set("Content-Type", contentType)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        return status
    }

    private fun newId() = ByteArray(12).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun attachmentType(contentType: String?, name: String): Int {
        val ext = name.substringAfterLast('.', "").lowercase()
        return when {
            contentType?.startsWith("image/") == true || ext in listOf("jpg", "jpeg", "png", "gif", "webp") -> IMAGE
            contentType?.startsWith("video/") == true || ext in listOf("mp4", "3gp", "webm") -> VIDEO
            contentType?.startsWith("audio/") == true || ext in listOf("m4a", "aac", "mp3", "wav", "amr") -> SOUND
            else -> DOCUMENT
        }
    }

    private fun now() = Instant.now().truncatedTo(ChronoUnit.MILLIS)

    private fun instant(text: String) = OffsetDateTime.parse(text).toInstant()

    private fun time(text: String?) = if (text.isNullOrBlank()) null else instant(text)

    private fun format(time: Instant) = ISO.format(time)

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString
            ?: throw HttpError(400, "$key is missing")

    private fun JsonObject.optStr(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.long(key: String): Long = str(key).toLong()

    private fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonObject.array(key: String): List<JsonElement> = (get(key) as? JsonArray)?.toList() ?: emptyList()

    companion object {
        private const val USER = "X-NORRATIX-USER"
        private const val DEVICE = "X-NORRATIX-DEVICE"
        private const val JSON = "application/json; charset=utf-8"
        private const val TEXT = "text/plain; charset=utf-8"
        // Type codes of model/Type.kt and model/QuestionType.kt
        private const val IMAGE = 0
        private const val VIDEO = 1
        private const val SOUND = 2
        private const val DOCUMENT = 4
        private const val OPEN = 1
        private const val MULTI = 2
        private const val SINGLE = 3
        private val QUESTION_KINDS = mapOf("open" to OPEN, "multi" to MULTI, "single" to SINGLE)
        private const val CODE_LIMIT = 2
        private val CODE_WINDOW = Duration.ofMinutes(1)
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC)
    }
}
