/*
 * Stores success and failure callbacks, both no-ops by default; each later registration replaces
 * the earlier one.
 */
package pl.norratix.model

class WriterResult {
    internal var onSuccess: (Iterable<String>) -> Unit = {}
    internal var onFailure: (Throwable) -> Unit = {}
    fun success(fn: (Iterable<String>) -> Unit) {
        this.onSuccess = fn
    }

    fun failure(fn: (Throwable) -> Unit) {
        this.onFailure = fn
    }

}
