package pl.norratix.network

/**
 * The push token, sent under the same name RegisterBody uses.
 */
data class AddTokenBody(val token: String)
