/*
 * Realm-stored poll record with nullable id, title and description, an expiry number, its
 * questions and a sent flag.
 */
package pl.norratix.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class PollDTO(
        @PrimaryKey
        var poll_id: String? = null,

        var expires: Long = 0,

        var description: String? = null,

        var title: String? = null,

        var questions: RealmList<QuestionDTO> = RealmList(),
        var isSent : Boolean = false
) : RealmObject()
