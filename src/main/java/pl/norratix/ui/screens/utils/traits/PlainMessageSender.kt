/*
 * Sends text-only messages: the preview and audio arguments are ignored, and the text is wrapped
 * as a multipart body and passed to api.sendPlainMessage.
 */
package pl.norratix.ui.screens.utils.traits

import java.io.File

import pl.norratix.extensions.asMultipartBody
import pl.norratix.model.Message
import pl.norratix.model.Preview
import pl.norratix.network.Api

import rx.Observable

class PlainMessageSender : MessageSender {
    override fun sendMessage(api: Api,
                             senderId: String?,
                             txt: String,
                             preview: Preview?,
                             audio: File?): Observable<Message> {
        return when (senderId) {
            // A null sender id gives an empty Observable, so subscribers complete with no Message
            // and the Api is never called.
            null -> Observable.empty<Message>()
            else -> api.sendPlainMessage(senderId, txt.asMultipartBody())
        }
    }
}
