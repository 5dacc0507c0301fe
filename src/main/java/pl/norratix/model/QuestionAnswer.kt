/*
 * Answer to one question, as free text or chosen option indexes.
 */
package pl.norratix.model

data class QuestionAnswer(
        val question_id: String,
        val order_id: Int,
        val text: String? = null,
        val chosen: List<Int>? = null
) {

    /**
     * Text wins. Otherwise chosen [1, 3] gives "1;3", and a null or empty list gives "".
     */
    fun getAnswerString(): String {
        return text ?: if (chosen.isNullOrEmpty()) {
            ""
        } else {
            chosen.map { it.toString() }.reduce { acc, s -> "$acc;$s" }
        }
    }
}
