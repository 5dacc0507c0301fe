// Stand-in for Realm Java's io.realm.RealmQuery: filters stored objects by field name through
// reflection. A dotted name follows links, and a list on the way matches if any element does.
package io.realm

class RealmQuery<E : RealmObject> internal constructor(private val rows: () -> List<E>) {

    private val conditions = ArrayList<(E) -> Boolean>()
    private var negateNext = false

    private fun add(condition: (E) -> Boolean): RealmQuery<E> {
        val negate = negateNext
        negateNext = false
        conditions.add { negate != condition(it) }
        return this
    }

    private fun valuesAt(obj: Any?, path: List<String>): List<Any?> = when {
        path.isEmpty() -> listOf(obj)
        obj is Collection<*> -> obj.flatMap { valuesAt(it, path) }
        obj is RealmObject -> valuesAt(Realm.field(obj.javaClass, path[0]).get(obj), path.drop(1))
        else -> emptyList()
    }

    private fun found(obj: E, field: String) = valuesAt(obj, field.split("."))

    fun equalTo(field: String, value: String?) = add { found(it, field).contains(value) }

    fun equalTo(field: String, value: Boolean?) = add { found(it, field).contains(value) }

    fun notEqualTo(field: String, value: String?) = add { !found(it, field).contains(value) }

    fun `in`(field: String, values: Array<String>) = add { found(it, field).any { v -> v in values } }

    fun contains(field: String, value: String) = add { found(it, field).any { v -> v is String && v.contains(value) } }

    fun not(): RealmQuery<E> {
        negateNext = !negateNext
        return this
    }

    /**
     * The list is a snapshot filtered when called, unlike Realm's RealmResults, which update live
     * as the stored objects change.
     */
    fun findAll() = RealmResults(rows().filter { row -> conditions.all { it(row) } })

    fun findFirst(): E? = findAll().firstOrNull()

    fun count() = findAll().size.toLong()
}
