/*
 * Plain data holder for a service entry; every field may be null.
 */
package pl.norratix.network

data class Service(val id: String?, val name: String?, val code: String?, val description: String?)
