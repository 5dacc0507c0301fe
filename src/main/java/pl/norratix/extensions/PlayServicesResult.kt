/*
 * Holds two callbacks set through supported and notSupported; reading either one before it is set
 * throws UninitializedPropertyAccessException.
 */
package pl.norratix.extensions

class PlayServicesResult {

    lateinit var onSupported: () -> Unit
    lateinit var onNotSupported: () -> Unit

    fun supported(func: () -> Unit) {
        onSupported = func
    }

    fun notSupported(func: () -> Unit) {
        onNotSupported = func
    }
}
