/*
 * Realm-stored survey question whose options are RString entries and whose answer is one string.
 * The helpers read the required flag, look up option text by position and turn the answer into
 * option indexes.
 */
package pl.norratix.model

import io.realm.RealmList
import io.realm.RealmObject

open class QuestionDTO(
        open var type: Int = 0,
        open var title: String? = null,
        open var question_id: String? = null,
        open var required: Int = 0,
        open var order: Int = 0,
        open var min: Int? = null,
        open var max: Int? = null,
        open var options: RealmList<RString> = RealmList(),
        open var answer: String = ""
) : RealmObject() {

    fun isRequired(): Boolean {
        // Only the value 1 counts as required; 0 or 2 give false.
        return required == 1
    }

    operator fun get(position: Int): String {
        // A null entry gives an empty string.
        return options[position]?.value ?: ""
    }

    fun hasAnswer(): Boolean {
        return !answer.isBlank()
    }

    // The answer stores the chosen option indexes separated by ';'
    fun containsOption(option: Int): Boolean {
        // With no options this returns false without parsing. The answer "0;2;" gives [0, 2], and
        // a non-numeric part throws NumberFormatException.
        return options.isNotEmpty() && answer.split(";").filter { it != "" }.map { it.toInt() }.contains(option)
    }
}
