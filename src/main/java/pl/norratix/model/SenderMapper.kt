/*
 * Converts network Sender objects into Realm SenderDTO records and nests each sender's services as
 * ServiceDTO entries in a RealmList.
 */
package pl.norratix.model

import io.realm.RealmList
import pl.norratix.network.Sender
import pl.norratix.network.Service

class SenderMapper {


    /**
     * Senders with a null id are dropped because id is the primary key; description is left null,
     * order starts at 0, a missing legalInfo becomes "" and a missing dual-communication flag
     * becomes true.
     */
    fun toRealm(senders:List<Sender>): List<SenderDTO> {
        return senders.filter{ it.id != null }.map { SenderDTO(
                it.id,
                it.name,
                servicesToRealm(it.services),
                null,
                it.thumbnail,
                0,
                it.legalInfo ?: "",
                it.dualCommunicationEnabled ?: true
        )
        }
    }

    private fun servicesToRealm(services: List<Service>):RealmList<ServiceDTO> {
        val list = RealmList<ServiceDTO>()
        // Each service keeps its id, name and description and gets order 0.
        list.addAll(services.map{ it -> ServiceDTO(it.id,it.name, it.description, 0)})
        return list
    }

}
