// Stand-in for Realm Java's migration API (io.realm.RealmMigration, DynamicRealm, RealmSchema,
// RealmObjectSchema, FieldAttribute). The in-memory Realm starts empty on each run, so no
// migration is ever run; the schema classes only record the names they are given.
package io.realm

fun interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

class DynamicRealm {
    val schema = RealmSchema()
}

class RealmSchema {
    private val classes = HashMap<String, RealmObjectSchema>()

    operator fun get(className: String): RealmObjectSchema? = classes[className]

    fun create(className: String) = RealmObjectSchema().also { classes[className] = it }
}

class RealmObjectSchema {
    private val fields = HashSet<String>()

    fun hasField(name: String) = name in fields

    fun addField(name: String, type: Class<*>, vararg attributes: FieldAttribute) = apply { fields.add(name) }

    fun setNullable(name: String, nullable: Boolean) = this

    fun addRealmListField(name: String, schema: RealmObjectSchema) = apply { fields.add(name) }
}

enum class FieldAttribute { REQUIRED, PRIMARY_KEY }
