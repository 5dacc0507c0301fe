/*
 * A poll whose expires value is compared against current epoch milliseconds.
 */
package pl.norratix.model

data class Poll(
    val id: String,
    val expires: Long,
    val description: String,
    val title: String,
    val questions: List<Question>,
    val isSent: Boolean = false
) {
    fun isExpired() = expires < System.currentTimeMillis()
}
