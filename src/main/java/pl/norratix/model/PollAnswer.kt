/*
 * Links a list of question answers to the poll identified by poll_id.
 */
package pl.norratix.model

data class PollAnswer(
    val poll_id: String,
    val answers: List<QuestionAnswer>
)
