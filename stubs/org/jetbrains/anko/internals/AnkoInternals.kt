/*
 * Stand-in for org.jetbrains.anko.internals.AnkoInternals (anko-commons 0.10.x), which no registry
 * serves: noGetter() is the getter of write-only properties and always throws.
 */
package org.jetbrains.anko.internals

object AnkoInternals {
    fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")
}
