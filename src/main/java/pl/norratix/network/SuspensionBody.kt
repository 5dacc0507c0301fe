/*
 * Holds an optional from/to pair; either bound may be null.
 */
package pl.norratix.network

data class SuspensionBody(val from: String?, val to: String?)
