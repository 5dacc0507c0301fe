/*
 * Converts a stored PollDTO into the domain Poll, and each nested question into a Question,
 * filling defaults for missing text and bounds.
 */
package pl.norratix.model

class PollMapper {

    /**
     * Throws if the poll or any question has a null id. Expires is multiplied by 1000, so 1700
     * becomes 1700000, and a missing title gets a fixed text.
     */
    fun toDomain(poll: PollDTO): Poll {
        return Poll(
                id = poll.poll_id!!,
                expires = poll.expires * 1000,
                description = poll.description ?: "",
                title = poll.title ?: "Tytuł",
                questions = poll.questions.map {
                    // A missing min or max becomes 1, and options keep only their value strings.
                    Question(
                            id = it.question_id!!,
                            type = it.type,
                            title = it.title ?: "",
                            isRequired = it.isRequired(),
                            order = it.order,
                            min = it.min ?: 1,
                            max = it.max ?: 1,
                            options = it.options.map { it.value },
                            answer = it.answer
                    )
                },
            isSent = poll.isSent
        )
    }

}
