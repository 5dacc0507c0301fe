// Stand-in for Realm Java's io.realm.Realm, whose native library loads only on Android. Every
// instance shares one in-memory store that lasts as long as the process: a table of objects per
// model class. Queries return the stored objects themselves, so changes made to them inside a
// transaction are seen later; insertOrUpdate stores copies and copyFromRealm hands copies out.
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.IdentityHashMap
import kotlin.concurrent.thread

class Realm private constructor() : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)

        fun interface OnSuccess {
            fun onSuccess()
        }

        fun interface OnError {
            fun onError(error: Throwable)
        }
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> =
            RealmQuery { synchronized(lock) { @Suppress("UNCHECKED_CAST") (tables[clazz].orEmpty().toList() as List<E>) } }

    // Runs the transaction alone; if it throws, the tables get back the rows they held before and
    // the error is rethrown.
    fun executeTransaction(transaction: Transaction) = synchronized(lock) {
        val saved = tables.mapValues { ArrayList(it.value) }
        try {
            transaction.execute(this)
        } catch (e: Throwable) {
            tables.clear()
            saved.forEach { (clazz, rows) -> rows.forEach { it.deleted = false }; tables[clazz] = rows }
            throw e
        }
    }

    // Runs the transaction on a background thread, then the matching callback on the main looper.
    fun executeTransactionAsync(transaction: Transaction, onSuccess: Transaction.OnSuccess, onError: Transaction.OnError) {
        val main = Handler(Looper.getMainLooper())
        thread(isDaemon = true) {
            try {
                Realm().executeTransaction(transaction)
                main.post { onSuccess.onSuccess() }
            } catch (e: Throwable) {
                main.post { onError.onError(e) }
            }
        }
    }

    fun insertOrUpdate(obj: RealmObject) {
        copy(obj, IdentityHashMap(), true)
    }

    fun insertOrUpdate(objects: Collection<RealmObject>) {
        val copies = IdentityHashMap<RealmObject, RealmObject>()
        objects.forEach { copy(it, copies, true) }
    }

    fun delete(clazz: Class<out RealmObject>) {
        synchronized(lock) { tables.remove(clazz)?.forEach { it.deleted = true } }
    }

    fun deleteAll() = synchronized(lock) {
        tables.values.forEach { rows -> rows.forEach { it.deleted = true } }
        tables.clear()
    }

    fun <E : RealmObject> copyFromRealm(obj: E): E = copy(obj, IdentityHashMap(), false)

    fun <E : RealmObject> copyFromRealm(objects: Iterable<E>): List<E> {
        val copies = IdentityHashMap<RealmObject, RealmObject>()
        return objects.map { copy(it, copies, false) }
    }

    // The store outlives every instance, so closing one releases nothing.
    override fun close() {}

    companion object {
        private val lock = Any()
        private val tables = HashMap<Class<*>, MutableList<RealmObject>>()

        @JvmStatic
        fun init(context: Context) {}

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {}

        @JvmStatic
        fun getDefaultInstance() = Realm()

        internal fun remove(obj: RealmObject) {
            synchronized(lock) {
                tables[obj.javaClass]?.removeAll { it === obj }
                obj.deleted = true
            }
        }

        // The model's own fields, from its class up to RealmObject.
        private fun fields(clazz: Class<*>): List<Field> =
                generateSequence(clazz) { it.superclass }
                        .takeWhile { it != RealmObject::class.java && it != Any::class.java }
                        .flatMap { it.declaredFields.asSequence() }
                        .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                        .onEach { it.isAccessible = true }
                        .toList()

        internal fun field(clazz: Class<*>, name: String) = fields(clazz).first { it.name == name }

        // Copies obj with the objects it links to, each once. With store, every copy goes into its
        // class's table, replacing the row with the same primary key.
        private fun <E : RealmObject> copy(obj: E, copies: IdentityHashMap<RealmObject, RealmObject>, store: Boolean): E {
            @Suppress("UNCHECKED_CAST")
            copies[obj]?.let { return it as E }
            val copy = obj.shallowCopy()
            copies[obj] = copy
            fields(obj.javaClass).forEach { field ->
                when (val value = field.get(copy)) {
                    is RealmObject -> field.set(copy, copy(value, copies, store))
                    is RealmList<*> -> field.set(copy, value.mapTo(RealmList<Any?>()) {
                        if (it is RealmObject) copy(it, copies, store) else it
                    })
                }
            }
            if (store) synchronized(lock) {
                val rows = tables.getOrPut(copy.javaClass) { ArrayList() }
                val key = fields(copy.javaClass).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
                val index = if (key == null) -1 else rows.indexOfFirst { key.get(it) == key.get(copy) }
                if (index >= 0) rows[index] = copy else rows.add(copy)
            }
            @Suppress("UNCHECKED_CAST")
            return copy as E
        }
    }
}
