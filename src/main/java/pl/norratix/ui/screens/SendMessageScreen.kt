/*
 * Shows and drives the chat with one sender. On subscribe it fills the toolbar, loads the stored
 * messages into the view, marks them read, and registers for ChatMessagesRefreshedEvent so each
 * refresh reloads the list and marks messages read again. Sending text runs an API call whose
 * emitted messages are saved locally before the view reloads. The media buttons only post RxBus
 * events tagged with senderId. Attachment taps open a gallery or go through a FileManager that is
 * built on first use.
 */
package pl.norratix.ui.screens

import android.content.Context
import javax.inject.Inject
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import pl.norratix.RxBus
import pl.norratix.activity.GalleryActivity
import pl.norratix.activity.MainActivity
import pl.norratix.data.SyncedAttachmentWriter
import pl.norratix.extensions.appComponent
import pl.norratix.extensions.hideKeyboard
import pl.norratix.extensions.realmInstance
import pl.norratix.extensions.toast
import pl.norratix.infolock.R
import pl.norratix.model.AttachmentItem
import pl.norratix.model.ChatMessagesList
import pl.norratix.model.DataReader
import pl.norratix.model.DataWriter
import pl.norratix.model.MessageList
import pl.norratix.network.Api
import pl.norratix.prefs.SendersPreferences
import pl.norratix.rx.ChatMessagesRefreshedEvent
import pl.norratix.rx.GetPictureEvent
import pl.norratix.rx.RecordAudioEvent
import pl.norratix.rx.RecordVideoEvent
import pl.norratix.rx.TakePictureEvent
import pl.norratix.rx.viewSubscriptionOnUiThread
import pl.norratix.ui.screens.utils.ApiRxScreen
import pl.norratix.ui.screens.utils.traits.MessageReceiver
import pl.norratix.ui.screens.utils.traits.MessageSender
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.ui.screens.view.SendMessageView
import pl.norratix.utils.media.FileManager

/**
 * persistMessages and the three-argument sendMessage used below are not defined in this class;
 * they come from the base class or the delegated interfaces.
 */
class SendMessageScreen(private val senderId: String) : ApiRxScreen<SendMessageView>(),
        SyncedAttachmentWriter by SyncedAttachmentWriter.instance(),
        MessageSender by Traits.plainMessageSender(),
        MessageReceiver by Traits.messageReceiver(),
        AnkoLogger {

    /**
     * Reads from DataReader on every call, so each refresh shows the current stored state.
     */
    fun getNewestChatMessages(): ChatMessagesList {
        return ChatMessagesList(DataReader.chatMessagesItem(senderId))
    }

    @Inject
    override lateinit var api: Api

    override fun createView(context: Context?): SendMessageView {
        // Injection has to run before api is used, and a null context throws here.
        context!!.appComponent().inject(this)
        return SendMessageView(context)
    }

    override fun onSubscribe(context: Context) {
        super.onSubscribe(context)
        view.toolbarTitle = DataReader.senderBasicData(senderId).name
        view.toolbarSubtitle = context?.getString(R.string.write_to_us) ?: ""
        view.enableHomeAsUp {
            navigator.goBack()
        }
        // Marks messages read when the screen opens; the refresh handler below repeats this so new
        // arrivals do not stay unread.
        readMessages()

        autoUnsubscribe(
                RxBus.register<ChatMessagesRefreshedEvent> {
                    view.refreshMessages(getNewestChatMessages())
                    readMessages()
                })
        view.setMessages(DataReader.senderBasicData(senderId), getNewestChatMessages())
    }

    fun audioClick() {
        RecordAudioEvent(senderId).post()
    }

    fun videoClick() {
        RecordVideoEvent(senderId).post()
    }

    fun getPictureClick() {
        GetPictureEvent(senderId).post()
    }

    fun takePictureClick() {
        TakePictureEvent(senderId).post()
    }

    fun sendMessage(txt: String) {
        view.hideKeyboard()
        autoUnsubscribe(
                sendMessage(api, senderId, txt).viewSubscriptionOnUiThread(view) {
                    next {
                        // Each emitted message is stored as a direct message with
                        // SendersPreferences.messagesSince, and the list is then reloaded from
                        // storage rather than appended to.
                        persistMessages(directMessages = MessageList(SendersPreferences.messagesSince, listOf(it))) {
                            view.refreshMessages(getNewestChatMessages())
                        }
                    }

                    complete {
                        // The input is cleared only on completion, so after an error the typed
                        // text stays in place.
                        view.clearInput()
                    }

                    error {
                        info("send message error")
                        view.toast(R.string.send_message_error)
                    }
                }
        )
    }
    fun onImageClick(url: String) {
        GalleryActivity.start(view.context, arrayListOf(url), 0)
    }

    fun onVideoClick(attachment: AttachmentItem) {
        // Touching fileManager here creates it, which requires the screen's activity to be a
        // MainActivity.
        fileManager.open(attachment, DataReader.getFile(attachment.url))
    }

    fun onFileClick(attachment: AttachmentItem) {
        fileManager.open(attachment, DataReader.getFile(attachment.url))
    }

    private fun readMessages() {
        // use closes this Realm instance once the mark-as-read call returns.
        realmInstance().use {
            DataWriter.markChatMessagesAsRead(it, senderId) {
                success {

                    info("messages read")
                }
            }
        }
    }

    // Created on first use, when the screen is attached to an activity
    private val fileManager by lazy {
        // MainActivity fills two constructor roles; a successful open does nothing more, and a
        // failed open shows a toast.
        FileManager(
                activity as MainActivity,
                activity as MainActivity,
                this,
                {
                    complete {  }
                    failure { view.toast(R.string.file_open_error_message) }
                }
        )
    }
}
