/*
 * Holds a question's option texts and its current answer as one string, with helpers for options.
 */
package pl.norratix.model

data class Question(
        val id: String,
        val type: Int,
        val title: String,
        val isRequired: Boolean,
        val order: Int,
        val min: Int,
        val max: Int,
        val options: List<String>,
        var answer: String = "",
) {

    fun hasAnswer() = answer.isNotBlank()
    /**
     * Reads the answer as semicolon-separated option indexes, so "0;2" contains 2. A non-numeric
     * part throws NumberFormatException.
     */
    fun containsOption(option: Int) = if (options.isEmpty()) {
        false
    } else {
        answer.split(";")
                .filter { it != "" }
                .map { Integer.parseInt(it) }
                .contains(option)
    }

    operator fun get(position: Int): String {
        return options[position]
    }
}
