package pl.norratix.rx

/**
 * Reported instead of a body when the server answers 304 to a cached request.
 */
class NotModifiedThrowable : Throwable()
