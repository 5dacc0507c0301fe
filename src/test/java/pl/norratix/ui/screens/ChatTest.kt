/*
 * Runs the chat screens of MainActivity under Robolectric against a BackendServer started from a
 * seed, with shadows playing the camera, gallery, media player and microphone. Most tests go
 * through startOnMainScreen, which confirms the senders, runs RefreshMessagesService by hand and
 * waits for Realm to hold chat messages, and then through openChat to reach SendMessageScreen.
 * Results are checked in three places: the RecyclerView, the ChatMessageDTO rows read by
 * chatMessages, and the server's own copy fetched over HTTP by sentByUser. Each test sets server
 * and controller itself and tearDown closes both; asynchronous steps are awaited with
 * Host.waitUntil.
 */
package pl.norratix.ui.screens

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.realm.Realm
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.joda.time.DateTime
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
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.util.DataSource
import pl.norratix.Host
import pl.norratix.MyFirebaseMessagingService
import pl.norratix.RefreshMessagesService
import pl.norratix.activity.GalleryActivity
import pl.norratix.activity.MainActivity
import pl.norratix.infolock.R
import pl.norratix.model.ChatMessageDTO
import pl.norratix.model.ChatMessageItem
import pl.norratix.model.ChatMessagesList
import pl.norratix.model.SenderBasicData
import pl.norratix.ui.adapter.ChatMessageAdapter
import pl.norratix.ui.component.AudioPreview
import pl.norratix.utils.media.AudioRecorder

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    private lateinit var server: BackendServer
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller on each access, so it is valid only once controller is set.
     */
    private val activity get() = controller.get()

    // A fresh process: FileProvider keeps the storage roots of the JVM's first test (each test has
    // its own), and activities that earlier tests left undestroyed keep their registrations on the
    // event bus (AttachmentManager's among them), which would answer this test's events too.
    @After
    fun tearDown() {
        // Both guards are needed: the adapter test starts neither, and a test that fails early may
        // have started only the server.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        if (::server.isInitialized) server.stop()
    }

    @Test
    fun historyIsGroupedByDayMarkedReadAndItsAttachmentsOpen() {
        startOnMainScreen(seedWithDirectMessages())
        // Four direct messages, d400 and d401 from seedWithDirectMessages among them, and none is
        // read before the chat opens.
        assertEquals(4, chatMessages().size)
        assertTrue(chatMessages().none { it.isRead })

        val list = openChat().view.findViewById<RecyclerView>(R.id.direct_communication_list)

        // Opening the chat marks every stored message read.
        assertTrue(chatMessages().all { it.isRead })
        // Six rows: two day headers, at 0 and 3, each followed by that day's messages; d400 and
        // d401 fall on the later day, at rows 4 and 5.
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals("7.05.2024", text(list, 0, R.id.date_view))
        assertEquals("Dzień dobry, kiedy odbiór gabarytów?", text(list, 1, R.id.chat_message_text))
        assertEquals("8.05.2024", text(list, 3, R.id.date_view))

        // Row 2 is the message with a picture; clicking it opens GalleryActivity with that one
        // picture's URI.
        item(list, 2).findViewById<View>(R.id.chat_message_attachment_img).performClick()
        val gallery = shadowOf(activity).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        assertTrue(gallery.getStringArrayListExtra("extra_uris")!!.single().endsWith("/punkty.png"))

        // The decoder is the host's: the shadow player is told the recording's length.
        val audioUrl = chatMessages().single { it.id == "d400" }.attachments.single().url
        // Registers a 1000 ms length for the attachment's URL so the shadow player can prepare and
        // start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl), ShadowMediaPlayer.MediaInfo(1000, 0))
        val audio = item(list, 4).findViewById<AudioPreview>(R.id.chat_message_audio)
        audio.performClick()
        // The icon turns to pause once playback has started, which happens asynchronously.
        assertTrue(Host.waitUntil { shadowOf(audio.icon.drawable).createdFromResId == R.drawable.pause })

        // A device's public Downloads folder lies in its external storage, as FileProvider's paths expect.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // Granted ahead, so the file click goes straight to the download without asking for the
        // permission.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        item(list, 5).findViewById<View>(R.id.chat_message_attachment_file).performClick()
        // The viewer starts only after the download finishes, so it is polled with peek before
        // being taken.
        assertTrue(Host.waitUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The intent's data names the downloaded file.
        assertTrue(opened.data.toString().endsWith("/wniosek.txt"))
    }

    @Test
    fun typedTextIsSentStoredAndShownAsSent() {
        startOnMainScreen("seed-registered")
        val view = openChat().view
        val input = view.findViewById<EditText>(R.id.chat_input)
        input.setText("Proszę o kontakt")
        // The active send button is the one shown once the input holds text.
        view.findViewById<View>(R.id.chat_send_active).performClick()

        // The input is cleared only after a successful send; a failed send keeps the text, as the
        // empty-text test shows.
        assertTrue(Host.waitUntil { input.text.isEmpty() })
        assertEquals("Proszę o kontakt", sentByUser().last()["message"].asString)
        // The message is stored in Realm as well, flagged as the user's own.
        assertTrue(chatMessages().any { it.content == "Proszę o kontakt" && it.fromUser })
        val list = view.findViewById<RecyclerView>(R.id.direct_communication_list)
        // The sent message is added as the list's last row, at position 4.
        assertTrue(Host.waitUntil { list.adapter!!.itemCount == 5 })
        assertEquals("Proszę o kontakt", text(list, 4, R.id.chat_message_text))
        // The user's own rows show no sender image.
        assertNull(item(list, 4).findViewById(R.id.chat_message_sender_image))
    }

    @Test
    // As the start runs: in NATIVE graphics mode the camera's file is decoded by the real decoder.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun photoFromAPushedChatAsksForStorageThenIsPreviewedAndSentToThatChat() {
        // The school is the selected sender while the new user confirms the senders.
        server = Host.start("seed-registered")
        // Commits the school as the selected sender before the activity is built, so the pushed
        // message belongs to a sender that is not selected.
        Host.app().getSharedPreferences("senders_prefs", 0).edit().putString("ss", SCHOOL).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is ConfirmSendersScreen })
        // Delivers a push the way the messaging service receives one: a MESSAGE_DIRECT command
        // whose payload is a new direct message from SENDER.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(
                "command" to "MESSAGE_DIRECT",
                "commandPayload" to """{"id": "d500", "senderId": "$SENDER", "message": "Prosimy o zdjęcie",
                    "requestedRealization": "2024-05-09T08:00:00.000Z", "fromUser": false, "attachments": []}""")))
        // Waits for a view offering the show text, which the push brings up.
        assertTrue(Host.waitUntil { viewWithText(activity.window.decorView, activity.getString(R.string.show)) != null })
        viewWithText(activity.window.decorView, activity.getString(R.string.show))!!.performClick()
        // Showing it opens the chat of the push's sender rather than the selected school, as the
        // sent message's senderId later confirms.
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is SendMessageScreen })
        val chat = activity.navigator.currentScreen() as SendMessageScreen
        // The chat shows its attachment buttons; the preview screens hide them.
        assertEquals(View.VISIBLE, chat.view.findViewById<View>(R.id.attachments_container).visibility)

        chat.view.findViewById<View>(R.id.chat_attach).performClick()
        chat.view.findViewById<View>(R.id.chat_add_camera).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Before the camera, the app asks only for reading storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions.single())
        // Robolectric records the permission request as an activity started for a result; once it
        // is taken nothing else is queued, so the camera has not started yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The permission is granted first and the result delivered after, in the order the system
        // would use.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // The camera's answer is a 64 by 48 PNG written to the file the app asked for.
        val file = answerCamera(MediaStore.ACTION_IMAGE_CAPTURE) { picture(it) }
        val preview = activity.navigator.currentScreen() as AttachmentPreviewScreen
        // The preview screen hides the attachment buttons.
        assertEquals(View.GONE, preview.view.findViewById<View>(R.id.attachments_container).visibility)
        preview.view.findViewById<View>(R.id.chat_send_active).performClick()

        // Sending returns to the same chat screen instance.
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() === chat })
        val sent = sentByUser().single { it["attachments"].asJsonArray.size() > 0 }
        assertEquals(SENDER, sent["senderId"].asString)
        val attachment = sent["attachments"].asJsonArray.single().asJsonObject
        // A photo is type 0, and its size is the written file's length.
        assertEquals(0, attachment["type"].asInt)
        assertEquals(file.length(), attachment["size"].asLong)
        val shown = chatMessages().single { it.id == sent["id"].asString }
        // The Realm copy points at the URL the server gave the attachment.
        assertEquals(attachment["url"].asString, shown.attachments.single().url)
    }

    @Test
    fun galleryPictureAndVideoArePreviewedAndSent() {
        startOnMainScreen("seed-registered")
        // Granted up front, so no permission request comes before the picker.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val chat = openChat()

        chat.view.findViewById<View>(R.id.chat_add_picture).performClick()
        // The picker's answer carries this file's Uri as its data; with no EXTRA_OUTPUT,
        // answerCamera takes the file from that data and the lambda returns it unchanged.
        val picked = picture(File(Host.app().cacheDir, "z-galerii.png"))
        answerCamera(Intent.ACTION_GET_CONTENT, Intent().setData(Uri.fromFile(picked))) { it }
        (activity.navigator.currentScreen() as AttachmentPreviewScreen).view.findViewById<View>(R.id.chat_send_active).performClick()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() === chat })

        chat.view.findViewById<View>(R.id.chat_add_video).performClick()
        val video = answerCamera(MediaStore.ACTION_VIDEO_CAPTURE) { file ->
            // The decoder is the host's: the shadow retriever is told the video's size, length and frame.
            file.writeBytes(ByteArray(2048) { it.toByte() })
            mapOf(METADATA_KEY_VIDEO_WIDTH to "64", METADATA_KEY_VIDEO_HEIGHT to "48", METADATA_KEY_DURATION to "1000")
                    .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(file.path, key, value) }
            // A frame for the preview to show, the same size as the reported video.
            ShadowMediaMetadataRetriever.addFrame(file.path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
            file
        }
        (activity.navigator.currentScreen() as AttachmentPreviewScreen).view.findViewById<View>(R.id.chat_send_active).performClick()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() === chat })

        val sent = sentByUser().filter { it["attachments"].asJsonArray.size() > 0 }
                .map { it["attachments"].asJsonArray.single().asJsonObject }
        // Photo then video, types 0 and 1, each sized as its file.
        assertEquals(listOf(0 to picked.length(), 1 to video.length()), sent.map { it["type"].asInt to it["size"].asLong })
        // Realm holds the user's attachments with the server's URLs, in the same order.
        assertEquals(sent.map { it["url"].asString }, chatMessages().filter { it.fromUser }.flatMap { it.attachments }.map { it.url })
    }

    @Test
    fun audioIsRecordedPlayedBackAndSentAskingBeforeBackDropsIt() {
        startOnMainScreen("seed-registered")
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = openChat()
        chat.view.findViewById<View>(R.id.chat_add_audio).performClick()
        // The recording screen opens asynchronously.
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is RecordAudioScreen })
        val screen = activity.navigator.currentScreen() as RecordAudioScreen
        val record = screen.view.findViewById<View>(R.id.audio_record_button)
        val play = screen.view.findViewById<View>(R.id.audio_playback_button)
        val playLabel = screen.view.findViewById<TextView>(R.id.playback_button_label)
        assertEquals(View.GONE, screen.view.findViewById<View>(R.id.attachments_container).visibility)
        // Playback stays off until something has been recorded.
        assertFalse(play.isEnabled)

        val recordLabel = screen.view.findViewById<TextView>(R.id.record_button_label)
        record.performClick()
        assertEquals(activity.getString(R.string.stop), recordLabel.text)
        // A wake lock is held once recording starts.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        record.performClick()
        assertEquals(activity.getString(R.string.recording), recordLabel.text)
        // The screen stays on only while recording or playing.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        // The microphone's recording, which the shadow recorder doesn't write.
        val recording = AudioRecorder.recordFile(activity).apply { writeBytes(ByteArray(4000) { it.toByte() }) }
        // Registers a 3000 ms length for the recording's path so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.path), ShadowMediaPlayer.MediaInfo(3000, 0))

        play.performClick()
        assertEquals(activity.getString(R.string.stop), playLabel.text)
        play.performClick()
        assertEquals(activity.getString(R.string.play_back), playLabel.text)
        // Playback stays available after it is stopped.
        assertTrue(play.isEnabled)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)

        activity.onBackPressed()
        // Pressing back with a recording made asks before dropping it.
        val question = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(question.isShowing)
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The negative answer keeps the recording screen current.
        assertTrue(activity.navigator.currentScreen() === screen)

        screen.view.findViewById<View>(R.id.chat_send_active).performClick()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() === chat })
        val sent = sentByUser().single { it["attachments"].asJsonArray.size() > 0 }
        val attachment = sent["attachments"].asJsonArray.single().asJsonObject
        // A recording is type 2 and is sized as the 4000 bytes written.
        assertEquals(2 to recording.length(), attachment["type"].asInt to attachment["size"].asLong)
        assertTrue(chatMessages().any { it.id == sent["id"].asString })
    }

    @Test
    fun emptyTextIsNotOfferedAndAFailedSendKeepsTheText() {
        startOnMainScreen("seed-registered")
        val view = openChat().view
        val input = view.findViewById<EditText>(R.id.chat_input)
        val send = view.findViewById<View>(R.id.chat_send_active)
        // With empty input only the inactive send button shows, and it is disabled.
        assertEquals(View.GONE, send.visibility)
        assertFalse(view.findViewById<View>(R.id.chat_send_inactive).isEnabled)
        input.setText("a")
        assertEquals(View.VISIBLE, send.visibility)
        input.setText("")
        // The button hides again asynchronously after the input is cleared, so the test waits for
        // it.
        assertTrue(Host.waitUntil { send.visibility == View.GONE })

        input.setText("Nie dotrze")
        // With the server stopped, the send fails.
        server.stop()
        send.performClick()
        // The condition is never true, so this always waits the full 2000 ms, giving the failed
        // send time to finish.
        Host.waitUntil(2000) { false }
        // A failed send leaves the text in the input and stores no message.
        assertEquals("Nie dotrze", input.text.toString())
        assertTrue(chatMessages().none { it.content == "Nie dotrze" })
    }

    @Test
    fun deniedStorageStartsNoCameraAndACancelledCameraShowsNoPreview() {
        startOnMainScreen("seed-registered")
        val chat = openChat()
        chat.view.findViewById<View>(R.id.chat_add_camera).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Takes the permission request off the queue, so a camera started after the denial would
        // be next.
        shadowOf(activity).nextStartedActivityForResult
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial starts no camera.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())

        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        chat.view.findViewById<View>(R.id.chat_add_camera).performClick()
        // With the permission already held, the camera starts at once, with no request first.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // As on a device, a file the camera didn't write decodes to no picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // The camera is cancelled without writing any file.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null)
        Host.waitUntil(2000) { false }
        // No preview follows a cancelled capture; the chat stays current.
        assertTrue(activity.navigator.currentScreen() === chat)
    }

    @Test
    fun messagesAreGroupedByDayInDateOrderEachUnderItsDate() {
        // Each message's text is its own id, so a row can be read back as the id.
        fun message(id: String, time: DateTime) = ChatMessageItem(id, id, null, null, null, null, true, time, SENDER, false)
        // The four come out of order and span two years, to check both the grouping and its order.
        val adapter = ChatMessageAdapter(ChatMessagesList(listOf(
                message("b", DateTime(2024, 3, 5, 10, 0)), message("z", DateTime(2023, 12, 31, 23, 0)),
                message("c", DateTime(2024, 3, 5, 9, 0)), message("a", DateTime(2024, 1, 1, 8, 0)))),
                SenderBasicData(SENDER, "Gmina", "", true))
        // A parent themed with the app's theme, so the rows inflate as they do in the activity.
        val parent = FrameLayout(ContextThemeWrapper(Host.app(), R.style.AppTheme))
        val shown = (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            // Header rows have a date view; message rows fall back to their text, which is the id.
            holder.itemView.findViewById<TextView>(R.id.date_view)?.text?.toString()
                    ?: holder.itemView.findViewById<TextView>(R.id.chat_message_text).text.toString()
        }
        // Days run oldest first, each header before its messages; b is shown ahead of c although c
        // is an hour earlier.
        assertEquals(listOf("31.12.2023", "z", "1.01.2024", "a", "5.03.2024", "b", "c"), shown)
    }

    // The app as the user starts it against the server seeded with seed, its senders confirmed.
    private fun startOnMainScreen(seed: String) {
        // Kept so tearDown stops it.
        server = Host.start(seed)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is ConfirmSendersScreen })
        // Confirms the senders as offered.
        activity.findViewById<View>(R.id.ok_button).performClick()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is MainScreen })
        // The RefreshMessagesService that MainActivity.onResume started fetches the messages.
        var intent: Intent? = shadowOf(Host.app()).nextStartedService
        // Takes, and drops, any other services started; if none is the refresh service, intent
        // ends up null.
        while (intent != null && intent.component?.className != RefreshMessagesService::class.java.name) {
            intent = shadowOf(Host.app()).nextStartedService
        }
        // Runs the service's start by hand, since Robolectric only records the service as started.
        Robolectric.buildService(RefreshMessagesService::class.java, intent).create().startCommand(0, 1)
        // Returns once Realm holds the fetched chat.
        assertTrue(Host.waitUntil { chatMessages().isNotEmpty() })
    }

    private fun openChat(): SendMessageScreen {
        // The write-to-us button on MainScreen opens the chat.
        activity.findViewById<View>(R.id.write_to_us).performClick()
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is SendMessageScreen })
        return activity.navigator.currentScreen() as SendMessageScreen
    }

    private fun item(list: RecyclerView, position: Int): View {
        // RecyclerView binds only rows near the visible ones, so the row is scrolled to and then
        // awaited.
        list.scrollToPosition(position)
        assertTrue(Host.waitUntil { list.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(list: RecyclerView, position: Int, id: Int) =
            item(list, position).findViewById<TextView>(id).text.toString()

    // Stands in for the camera or gallery app: answers the request the app started with the file
    // that write made from the requested output file, and waits for the preview.
    private fun answerCamera(action: String, result: Intent? = null, write: (File) -> File): File {
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        // Camera requests carry EXTRA_OUTPUT, whose last path segment names the file in the app's
        // external Pictures folder; a picker request has none, and the file comes from the
        // result's data path, so result must be given then.
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        val file = write(output?.let { File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), it.lastPathSegment!!) }
                ?: File(result!!.data!!.path!!))
        // Delivers RESULT_OK, with result as the data intent, to the request just taken.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is AttachmentPreviewScreen })
        return file
    }

    private fun picture(file: File): File = file.apply {
        // A 64 by 48 bitmap saved as PNG, so it decodes as a real picture.
        outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun viewWithText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        // Searches depth first and returns the first TextView whose text matches exactly, or null.
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { viewWithText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun chatMessages(): List<ChatMessageDTO> = Realm.getDefaultInstance().use {
        // copyFromRealm detaches the rows, so they stay readable after use closes the instance.
        it.copyFromRealm(it.where(ChatMessageDTO::class.java).findAll())
    }

    // The messages the user sent, as the server holds them.
    private fun sentByUser(): List<JsonObject> {
        // The api.base.url property must be set when this runs and must end with a slash for the
        // path to join onto it.
        val url = URL(System.getProperty("api.base.url") + "message?includeMessages=DIRECT")
        val connection = url.openConnection() as HttpURLConnection
        // Asks as USER, through the X-NORRATIX-USER header.
        connection.setRequestProperty("X-NORRATIX-USER", USER)
        val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        // Keeps only the messages the user sent, in the server's order.
        return JsonParser.parseString(body).asJsonObject.getAsJsonArray("directMessages")
                .map { it.asJsonObject }.filter { it["fromUser"].asBoolean }
    }

    // seed-registered with a sender's audio and document messages a day after the others.
    private fun seedWithDirectMessages(): String {
        val seed = JsonParser.parseString(File("stubs/backend/seed-registered.json").readText()).asJsonObject
        // The chat lies under the first user's directMessages.
        val messages = seed.getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("directMessages")
        // Adds d400 (audio) and d401 (document); i fills both the id and the hour's last digit,
        // giving hours 10 and 11 on the same day.
        listOf("audio" to "nagranie.wav", "document" to "wniosek.txt").forEachIndexed { i, (kind, name) ->
            messages.add(JsonParser.parseString("""{"id": "d40$i", "senderId": "$SENDER", "message": "",
                "requestedRealization": "2024-05-08T1$i:00:00.000Z", "fromUser": false,
                "attachments": [{"kind": "$kind", "name": "$name", "title": "$name"}]}"""))
        }
        // Returns the temp file's path, which startOnMainScreen passes to Host.start as the seed.
        return File.createTempFile("seed-chat", ".json").apply { deleteOnExit(); writeText(seed.toString()) }.path
    }

    companion object {
        /**
         * SENDER has the chat used here, SCHOOL is the other sender, and USER is the id sentByUser
         * asks as.
         */
        private const val SENDER = "5a1c0e7b"
        private const val SCHOOL = "8b2d4f60"
        private const val USER = "u-7f3e9a21c4"
    }
}
