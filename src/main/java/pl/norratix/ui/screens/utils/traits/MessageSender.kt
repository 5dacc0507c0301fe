/*
 * Declares sending text, with an optional preview and audio file, through an Api for a nullable
 * sender id, yielding an Observable of Message.
 */
package pl.norratix.ui.screens.utils.traits

import java.io.File

import pl.norratix.model.Message
import pl.norratix.model.Preview
import pl.norratix.network.Api

import rx.Observable

interface MessageSender {

    fun sendMessage(api: Api,
                    senderId: String?,
                    txt: String,
                    preview: Preview? = null,
                    audio: File? = null): Observable<Message>
}
