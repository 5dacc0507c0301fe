package pl.norratix.model

/**
 * Both handlers default to no-ops; each registration replaces the previous one.
 */
class WriterResult {
    internal var s: (Iterable<String>) -> Unit = {}
    internal var f: (Throwable) -> Unit = {}
    fun success(fn: (Iterable<String>) -> Unit) {
        this.s = fn
    }

    fun failure(fn: (Throwable) -> Unit) {
        this.f = fn
    }

}
