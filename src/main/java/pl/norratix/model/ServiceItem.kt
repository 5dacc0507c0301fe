package pl.norratix.model

/**
 * A filter choice: one of the sender's services, or the favourites entry.
 */
data class ServiceItem(val id: String, val name: String)
