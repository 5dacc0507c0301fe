/*
 * Write-once delegate: reading before a non-null assignment throws, and a second non-null
 * assignment also throws, even when the value is equal.
 */
package pl.norratix.delegates

import kotlin.reflect.KProperty

class NotNullSingleValueVar<T>(val onNullAssign: () -> Unit) {
    private var value: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value ?: throw IllegalStateException("${property.name} not initialized")
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // Null never stores or clears anything; it only runs onNullAssign.
        if (value == null) {
            onNullAssign.invoke()
        } else {
            if (this.value != null) {
                throw IllegalStateException("${property.name} already initialized")
            } else {
                this.value = value
            }
        }
    }
}
