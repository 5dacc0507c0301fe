/*
 * Shows a picked image or video bitmap with a text field and sends it, with the typed text, to one
 * sender's chat. createView injects the api before anything else runs. onSubscribe then fills the
 * view from the Preview. onSendClick sends the message through the delegated MessageSender, stores
 * the result and navigates back. handleBack recycles the bitmap when leaving.
 */
package pl.norratix.ui.screens

import android.content.Context
import org.jetbrains.anko.info
import pl.norratix.extensions.hideKeyboard
import pl.norratix.extensions.toast
import pl.norratix.extensions.appComponent
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.model.MessageList
import pl.norratix.model.Preview
import pl.norratix.network.Api
import pl.norratix.prefs.SendersPreferences
import pl.norratix.rx.viewSubscriptionOnUiThread
import pl.norratix.ui.screens.utils.ApiRxScreen
import pl.norratix.ui.screens.utils.traits.MessageReceiver
import pl.norratix.ui.screens.utils.traits.MessageSender
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.ui.screens.view.AttachmentPreviewView
import javax.inject.Inject

/**
 * sendMessage and persistMessages are supplied by the delegates from Traits rather than
 * implemented in this class.
 */
class AttachmentPreviewScreen(private val preview: Preview) : ApiRxScreen<AttachmentPreviewView>(), MessageSender by Traits.attachmentMessageSender(), MessageReceiver by Traits.messageReceiver()
{
    @Inject override lateinit var api: Api
    /**
     * The chat the attachment was picked in, as in the title; the selected sender only when the
     * preview has none.
     */
    private val senderId : String
        get() = preview.senderId ?: SendersPreferences.selectedSender

    override fun createView(context: Context?): AttachmentPreviewView {
        // Injection happens here so the lateinit api is set before onSendClick reads it; a null
        // context throws at once.
        context!!.appComponent().inject(this)
        return AttachmentPreviewView(context)
    }

    override fun onSubscribe(context: Context) {
        super<ApiRxScreen>.onSubscribe(context)

        view.showPreview(preview.bitmap)
        // Videos get the your_movie drawable and anything else gets your_image; both go through
        // showVideoOverlay.
        val deco = if (preview.isVideo()) R.drawable.your_movie else R.drawable.your_image
        view.showVideoOverlay(deco)

        // This needs preview.senderId to be non-null and, unlike senderId, has no fallback to the
        // selected sender.
        view.toolbarTitle = DataReader.senderBasicData(preview.senderId!!).name
        view.toolbarSubtitle = context?.getString(R.string.write_to_us) ?: ""

        view.enableHomeAsUp {navigator.goBack()}
    }

    fun onSendClick(txt:String) {
        view.hideKeyboard()

        // autoUnsubscribe ties the send subscription to this screen, and
        // viewSubscriptionOnUiThread runs the handlers on the UI thread.
        autoUnsubscribe(sendMessage(api, senderId, txt, preview)
                .viewSubscriptionOnUiThread(view) {
                    next {
                        // the sent message is stored with the direct messages only
                        persistMessages(directMessages = MessageList(SendersPreferences.messagesSince, listOf(it))){
                            ok -> info {"send message success= $ok"} ; navigator.goBack()}
                    }
                    // On failure the screen stays open with the text intact, so the user can press
                    // send again.
                    error {info{"send message error $it"}; toast(R.string.send_message_error)}
                })
    }

    override fun handleBack(): Boolean {
        // The bitmap is recycled before leaving, so this Preview must not be shown again
        // afterwards.
        preview.recycle()
        return super.handleBack()
    }
}
