/*
 * Runs the Realm store round trip. SenderMapper and MessageMapper turn network Sender and Message
 * into Realm objects, DataWriter stores them and DataReader reads them back. Each test begins from
 * an emptied default Realm. The helpers return the ids each save reports through its success
 * callback. The first test covers ordering, service filters, favourites and removal of read
 * messages; the second covers saving over stored data.
 */
package pl.norratix.model

import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norratix.Host
import pl.norratix.infolock.R
import pl.norratix.network.Sender
import pl.norratix.network.Service

/** The store as the app fills and reads it: network models through the mappers, DataWriter, DataReader. */
@RunWith(RobolectricTestRunner::class)
class DataStoreTest {

    private val ctx = Host.app()
    private val waste = Service("s1", "Odpady", "O", "Wywóz odpadów")
    private val roads = Service("s2", "Drogi", "D", "Utrudnienia")

    /**
     * Runs before each test, so data left by earlier tests cannot change the id lists asserted.
     */
    @Before
    fun empty() = Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.deleteAll() } }

    @Test
    fun storesSendersAndMessagesAndReadsThemBackFilteredBookmarkedAndCleaned() {
        // Both senders are new, so both ids are reported.
        assertEquals(listOf("A", "B"), saveSenders(sender("A", waste, roads), sender("B")))
        saveMessages(message("a1", "A", 1, waste), message("a2", "A", 2, waste, roads), message("a3", "A", 3, roads),
                message("b1", "B", 1))

        // Newest first: a3 is dated 3 May and a1 1 May; b1 belongs to sender B and is left out.
        assertEquals(listOf("a3", "a2", "a1"), DataReader.messagesList("A", ctx).map { it.id })
        // The service names are joined with a comma and a space, in the order given.
        assertEquals("Odpady, Drogi", DataReader.messageItem("a2", ctx)!!.services)
        // Matched by service name: a1 has only Odpady, so a3 and a2 remain, still newest first.
        assertEquals(listOf("a3", "a2"), DataReader.filteredMessagesList("A", "Drogi", ctx).map { it.id })
        assertEquals(listOf("a3", "a2"), DataReader.filteredMessagesIds("A", "Drogi", ctx))

        Realm.getDefaultInstance().use { realm ->
            var switched = false
            // Success may come through the main looper, so the test waits for the flag.
            DataWriter.switchFavourite(realm, "a1") { success { switched = true } }
            assertTrue(Host.waitUntil { switched })
        }
        // The favourites filter goes by the localized name, in the list and in the ids paged through.
        val favs = ctx.getString(R.string.favs)
        assertEquals(listOf("a1"), DataReader.filteredMessagesList("A", favs, ctx).map { it.id })
        assertEquals(listOf("a1"), DataReader.filteredMessagesIds("A", favs, ctx))

        Realm.getDefaultInstance().use { realm ->
            DataWriter.markMessagesAsRead(realm, "A") {}
            DataWriter.markMessagesAsRead(realm, "B") {}
            var removed: List<String>? = null
            // A's three messages are all read, yet only a2 and a3 are reported; a1, the favourite,
            // is kept.
            DataWriter.removeReadMessages(realm, "A") { success { removed = it.toList() } }
            assertTrue(Host.waitUntil { removed != null })
            assertEquals(setOf("a2", "a3"), removed!!.toSet())
        }
        assertEquals(listOf("a1"), DataReader.messagesList("A", ctx).map { it.id })
        // Removal is per sender: B's b1 stays although it is read.
        assertEquals(listOf("b1"), DataReader.messagesList("B", ctx).map { it.id })
    }

    @Test
    fun savingAgainKeepsStoredMessagesAndDropsThoseOfSendersGone() {
        saveSenders(sender("A", waste), sender("B"))
        saveMessages(message("a1", "A", 1, waste), message("b1", "B", 1))
        // Marked read so the next save can show that the stored copy survives.
        Realm.getDefaultInstance().use { DataWriter.markMessageAsRead(it, "a1") {} }

        // A message already stored is reported but not replaced, so its read state stays.
        assertEquals(listOf("a1", "a2"), saveMessages(message("a1", "A", 1, waste, text = "inna treść"), message("a2", "A", 2)))
        DataReader.messageItem("a1", ctx)!!.let {
            assertTrue(it.isRead)
            assertEquals("Treść a1", it.content)
        }

        // Only new senders are reported; the messages of a sender no longer served go.
        assertEquals(emptyList<String>(), saveSenders(sender("A", waste)))
        // Only A is left after saving senders again.
        assertEquals(listOf("A"), DataReader.getSendersIds())
        assertNull(DataReader.messageItem("b1", ctx))
        // a2, dated later, comes before a1.
        assertEquals(listOf("a2", "a1"), DataReader.messagesList("A", ctx).map { it.id })
    }

    /**
     * The last three constructor arguments are the same for every sender here.
     */
    private fun sender(id: String, vararg services: Service) = Sender(id, "Nadawca $id", services.toList(), null, "", true)

    /**
     * day fills a single digit of the date, so only 1 to 9 give valid dates; the default text is
     * what the read-state check expects after saving other text.
     */
    private fun message(id: String, senderId: String, day: Int, vararg services: Service, text: String = "Treść $id") =
            Message(id, senderId, text, "2024-05-0${day}T08:00:00.000Z", emptyList(), null, null, services.toList())

    private fun saveSenders(vararg senders: Sender): List<String> = Realm.getDefaultInstance().use { realm ->
        var ids = emptyList<String>()
        // If success never fires, the helper returns an empty list.
        DataWriter.saveSenders(realm, SenderMapper().toRealm(senders.toList())) { success { ids = it.toList() } }
        ids
    }

    private fun saveMessages(vararg messages: Message): List<String> = Realm.getDefaultInstance().use { realm ->
        var ids = emptyList<String>()
        DataWriter.saveMessages(realm, MessageMapper().toRealm(messages.toList()), emptyList()) { success { ids = it.toList() } }
        ids
    }
}
