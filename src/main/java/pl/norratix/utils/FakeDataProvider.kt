/*
 * Builds sample senders and random Polish messages and writes them to the default Realm, then
 * moves the navigator to a screen based on the result. provide saves the senders first and only
 * saves messages once that succeeds. A failure at either step leads to the same fallback screen.
 */
package pl.norratix.utils

import com.wealthfront.magellan.Navigator
import io.realm.Realm
import io.realm.RealmList
import pl.norratix.model.DataWriter
import pl.norratix.model.MessageDTO
import pl.norratix.model.SenderDTO
import pl.norratix.model.ServiceDTO
import pl.norratix.model.AttachmentDTO
import pl.norratix.ui.screens.MainScreen
import pl.norratix.ui.screens.NoSendersScreen
import java.util.Random

object FakeDataProvider {
    private val random = Random()
    private val words = arrayOf("Zapomnij", "o", "przerwie", "na", "lancz", "serwer", "się", "zaciął,", "ale", "co", "tam", "nie", "płacą", "nam", "za", "nadgodziny.", "Tak", "czy", "inaczej,", "fakap.", "Mamy", "info", "od", "koordynatora", "poszedł", "sajnof", "na", "tym", "rilisie,", "także", "jest", "jeszcze", "szansa", "na", "premie.", "Nie", "podoba", "mi", "się", "twój", "bihejwior,", "wyłącz", "te", "głupie", "gify", "z", "kotami,", "ale", "wiesz,", "musimy", "działać", "loł", "badżetowo.", "Na", "szczęście", "nie", "ma", "już", "żadnych", "bagów,", "więc", "sprawa", "jest", "jasna:", "prezes", "będzie", "zadowolony.", "Dobrze,", "że", "poszły", "wszystkie", "deplojmenty,", "więc", "piłeczka", "jest", "teraz", "po", "ich", "stronie", "Kawał", "dobrej", "nikomu", "nie", "potrzebnej", "roboty")

    private fun generateRandomText(): String {
        // nextInt(50) gives 0 to 49, so size is 20 to 69. The inclusive range below yields 21 to
        // 70 words, and each word is followed by a space, including the last one.
        val size = random.nextInt(50) + 20
        return (0..size).map { words[random.nextInt(words.size)] }.map { it + " " }.reduce { acc, s ->
            acc + s
        }
    }

    /**
     * A new list with new RealmLists is built on every call, so callers that index into it twice
     * get two separate lists.
     */
    fun getFakeSenders() = listOf(
            SenderDTO(
                    id = "abc",
                    name = "Testowy Sender",
                    groups = RealmList<ServiceDTO>().apply {
                        add(ServiceDTO("1", "Grupa 1", "desc") )
                    },
                    description = "opis",
                    logoUrl = "https://www.redditstatic.com/new-icon.png",
                    order = 1
            ),
            SenderDTO(
                    id = "def",
                    name = "Drugi Sender",
                    groups = RealmList<ServiceDTO>().apply {
                        add(ServiceDTO("2", "Grupa 2", "desc") )
                    },
                    description = "opis",
                    logoUrl = "http://images.example/files/logo_web.png",
                    order = 2
            )

    )

    /**
     * The range is inclusive, so count+1 messages are made, with indexes 0 through count.
     */
    fun generateMessages(count: Int) = (0..count).map {
        // The index suffix keeps ids distinct within one batch even when the millisecond value
        // repeats. Senders alternate by index parity: 0 gets "abc" and 1 gets "def". The services
        // string joins group names with commas and drops the trailing comma, so "Grupa 1," becomes
        // "Grupa 1".
        MessageDTO(
                id = "${System.currentTimeMillis()}-$it",
                content = generateRandomText(),
                date = System.currentTimeMillis(),
                attachments = RealmList<AttachmentDTO>(),
                senderId = getFakeSenders()[it % getFakeSenders().size].id ?: "1",
                services = getFakeSenders()[it % getFakeSenders().size].groups.map { it.name ?: "" }.fold("") { acc, s -> acc + s + "," }.dropLast(1)
        )
    }

    fun provide(navigator: Navigator) {
        val realm = Realm.getDefaultInstance()
        DataWriter.saveSenders(realm, data = getFakeSenders()) {
            success {
                // Messages go into the general list, 101 of them from generateMessages(100), and
                // the direct list is empty.
                DataWriter.saveMessages(realm, general = generateMessages(100), direct = listOf(), init = {
                    success {
                        navigator.replace(MainScreen())
                    }
                    failure {
                        // Both failure paths open the same screen with an empty string argument.
                        navigator.replace(NoSendersScreen(""))
                    }
                })
            }
            failure {
                navigator.replace(NoSendersScreen(""))
            }
        }
        // Both writes above finish before saveSenders returns.
        realm.close()
    }


}
