/*
 * Seeds the Realm database with six sample chat messages from one sender, four of which carry one
 * attachment taken from MockApi's list. addMessages builds every message in memory first, then
 * writes the whole list in a single transaction, so either all six are stored or none are.
 */
package pl.norratix.utils.mock

import io.realm.RealmList
import pl.norratix.extensions.realmInstance
import pl.norratix.model.AttachmentDTO
import pl.norratix.model.ChatMessageDTO
import pl.norratix.network.MockApi
import pl.norratix.prefs.AppPreferences

object ChatMock {
    /**
     * Adds sample chat messages to the Realm database.
     */
    fun addMessages() {
        // Indices 0, 3, 4 and 5 are read, so ATTACHMENTS needs at least six entries, or this
        // throws before anything is written.
        val attach1 = MockApi.ATTACHMENTS[0]
        val attach2 = MockApi.ATTACHMENTS[3]
        val attach3 = MockApi.ATTACHMENTS[4]
        val attach4 = MockApi.ATTACHMENTS[5]
        // Each constructor call reads AppPreferences.chatMessageId and lowers it by one, so every
        // call lowers it by six. Each apply block then sets id to a fixed value, so the stored ids
        // are "1" to "6" whatever the preference holds.
        val messages = listOf(
                ChatMessageDTO(
                        id = (AppPreferences.chatMessageId--).toString(),
                        content = "Obczaj, że przed chwilą zapdejtowali gajdlajnsy, także ktoś się będzie musiał tym zająć. Wiem, że pracujemy w ołpenspejsie, ale to nie czas na szybkie fokusy, więc pakuj się i wypad! Mam dla ciebie czelendż: zamykaj tego fejsa i siedź cicho, ale wiesz, zawsze możesz kupić sobie kota.",
                        sent = System.currentTimeMillis() / 1000L,
                        senderId = MockApi.SENDER1.id!!)
                        .apply {
                            id = "1"
                            // The attachment is copied field by field into a new AttachmentDTO,
                            // and the !! on name and url throws if the mock entry lacks either
                            // one.
                            attachments = RealmList<AttachmentDTO>().apply {
                                add(AttachmentDTO(attach1.name!!, attach1.type, attach1.url!!, attach1.size))
                            }
                            // sent counts seconds since the epoch, so subtracting 110000 dates
                            // this message about 30.6 hours back and 10000 s before the next one.
                            // Messages 3 to 6 keep the current time set in their constructor.
                            sent = (System.currentTimeMillis() / 1000L) - 110000
                        },
                ChatMessageDTO(
                        id = (AppPreferences.chatMessageId--).toString(),
                        content = "Ok",
                        sent = System.currentTimeMillis() / 1000L,
                        senderId = MockApi.SENDER1.id,
                        isRead = true)
                        .apply {
                            id = "2"
                            // 100000 s is about 27.8 hours ago, which puts this reply after
                            // message 1 and before messages 3 to 6.
                            sent = (System.currentTimeMillis() / 1000L) - 100000
                        },
                ChatMessageDTO(
                        id = (AppPreferences.chatMessageId--).toString(),
                        content = "Bez kitu. Najwyżej w przyszłym miesiącu szykuje się impreza firmowa. Generalnie wszystko okej, ale ten tim nie daje sobie rady z tak prostymi czelendżami, dlatego czas na kawę! Obczaj, że poszły wszystkie deplojmenty, także klient będzie usytasy. Przykro mi to mówić, ale zostało tylko pół akceptu do dedlajnu, także musimy wyrobić plan na ten miesiąc.",
                        sent = System.currentTimeMillis() / 1000L,
                        senderId = MockApi.SENDER1.id)
                        .apply { id = "3" },
                ChatMessageDTO(
                        id = (AppPreferences.chatMessageId--).toString(),
                        content = "Na szczęście to będzie lekkie jak czilałt w sobotę, dlatego zapomnijmy na chwilę o gajdlajnsach i zróbmy to po swojemu. Generalnie wszystko jest on trak, ale zredżektowali nam te zmiany, a Diana ma jutro miting w tej sprawie, więc będziemy jeszcze kombinować z suportem. Nie zapomnij, że we czwartek przychodzimy na biznes każual. Fakap. Musisz wziąć pracę na łikend do domu.",
                        sent = System.currentTimeMillis() / 1000L,
                        senderId = MockApi.SENDER1.id)
                        .apply {
                            // Messages 1, 4, 5 and 6 each get a different ATTACHMENTS entry, and
                            // messages 2 and 3 have none.
                            id = "4"
                            attachments = RealmList<AttachmentDTO>().apply {
                                add(AttachmentDTO(attach2.name!!, attach2.type, attach2.url!!, attach2.size))
                            }
                        },
                ChatMessageDTO(
                        id = (AppPreferences.chatMessageId--).toString(),
                        content = "Wyglądasz na zagubionego, wyłącz te głupie gify z kotami, ale jak coś to wiesz, dalej mamy statusy poniżej rikłestowanego planu. Zamawia ktoś żarcie? Mam takie dziwne wrażenie, że nie bardzo identyfikujecie się z misją naszej firmy, także potrzeba wam porządnego kołczowania. Tak myślę, że nie potraficie ogarnąć nawet najprostszego fakapu, więc musicie ogarnąć się i to jeszcze dzisiaj.",
                        sent = System.currentTimeMillis() / 1000L,
                        senderId = MockApi.SENDER1.id,
                        isRead = true)
                        .apply {
                            id = "5"
                            attachments = RealmList<AttachmentDTO>().apply {
                                add(AttachmentDTO(attach3.name!!, attach3.type, attach3.url!!, attach3.size))
                            }
                        },
                ChatMessageDTO(
                        id = (AppPreferences.chatMessageId--).toString(),
                        content = "Wyglądasz na zagubionego, wyłącz te głupie gify z kotami, ale jak coś to wiesz, dalej mamy statusy poniżej rikłestowanego planu. Zamawia ktoś żarcie? Mam takie dziwne wrażenie, że nie bardzo identyfikujecie się z misją naszej firmy, także potrzeba wam porządnego kołczowania. Tak myślę, że nie potraficie ogarnąć nawet najprostszego fakapu, więc musicie ogarnąć się i to jeszcze dzisiaj.",
                        sent = System.currentTimeMillis() / 1000L,
                        senderId = MockApi.SENDER1.id,
                        isRead = true)
                        .apply {
                            id = "6"
                            attachments = RealmList<AttachmentDTO>().apply {
                                add(AttachmentDTO(attach4.name!!, attach4.type, attach4.url!!, attach4.size))
                            }
                        }
        )
        // use closes the Realm once the transaction returns, and also when it throws.
        realmInstance().use {
            // executeTransaction commits when the block finishes and cancels the whole write if
            // the block throws.
            it.executeTransaction {
                // Rows whose primary key already exists are replaced rather than rejected, so
                // calling addMessages again overwrites the same six records.
                it.insertOrUpdate(messages)
            }
        }
    }
}
