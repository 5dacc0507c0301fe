package pl.norratix.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

// Property delegate that forwards assignments to a function; reading is not supported.
class WriteOnlyDelegate<T>(private val assign: (T) -> Unit) : ReadWriteProperty<Any, T> {
    /**
     * Any read of the delegated property throws.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        throw UnsupportedOperationException()
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        assign(value)
    }
}

/**
 * Each assignment to a `by writeOnly { }` property is passed to f.
 */
fun <T> writeOnly(f: (T) -> Unit): WriteOnlyDelegate<T> = WriteOnlyDelegate(f)
