/*
 * Immutable record of terms data; all four fields are non-null.
 */
package pl.norratix.network

data class TermsResponse(val id: Long, val appeared: String, val termsApplyFrom: String, val url: String)
