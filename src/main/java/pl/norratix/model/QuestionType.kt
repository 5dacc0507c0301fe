/*
 * Maps integer question codes to types; unknown codes fall back to OPEN.
 */
package pl.norratix.model

enum class QuestionType(val value: Int) {
    OPEN(1),
    SINGLE_CHOICE(3),
    MULTI_CHOICE(2);

    companion object {
        fun fromInt(value: Int) = values().find { it.value == value } ?: OPEN
    }
}
