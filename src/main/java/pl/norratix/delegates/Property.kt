/*
 * Base delegate: property reads go to the subclass's getValue(), and writes run update, then
 * setValue.
 */
package pl.norratix.delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class Property<T> : ReadWriteProperty<Any?, T> {
    protected abstract fun getValue(): T
    protected abstract fun setValue(value: T)

    abstract fun update(value: T)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return getValue()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Because persisting comes first, an update that throws leaves the cached value unchanged.
        update(value)
        setValue(value)
    }
}
