/*
 * Sends a chat message with one attached file, either an audio recording or the previewed image or
 * video. The file is packed into a multipart form together with the JSON text and the file's byte
 * size, and posted through the Api for the given sender.
 */
package pl.norratix.ui.screens.utils.traits

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import pl.norratix.extensions.TextMessageBody
import pl.norratix.extensions.getMimeType
import pl.norratix.model.Message
import pl.norratix.model.Preview
import pl.norratix.model.Type
import pl.norratix.network.Api

import rx.Observable

class AttachmentMessageSender : MessageSender {
    override fun sendMessage(api: Api, senderId: String?, txt: String, preview: Preview?, audio: File?): Observable<Message> {
        // With no attachment or no sender there is nothing to post, so the caller gets an
        // Observable that completes without emitting.
        if ((preview == null && audio == null) || senderId == null)
            return Observable.empty()
        val deliveryType =
            if (audio != null) Type.SOUND
            else if (preview!!.isVideo()) Type.VIDEO else Type.IMG
        // Audio takes precedence when both are given, so the preview is then ignored.
        val file =
            if (audio == null) File(preview!!.uri.path)
            else audio
        val ext = file.extension
        val fname: String = deliveryType.value.toString()
        val msgBody = TextMessageBody(txt).asJson()
        // The part is named from the source extension, so x.m4a goes as file.m4a; its MIME type
        // comes from the original file name.
        val containerBody = MultipartBody.Builder()
            .addFormDataPart("message", msgBody)
            .addFormDataPart(
                "file",
                "file.$ext",
                RequestBody.create(MediaType.parse(file.name.getMimeType()), file)
            )
            .addFormDataPart("size", file.length().toString())
            .setType(MultipartBody.FORM)
            .build()
        return api.sendMessage(senderId, containerBody)
    }
}
