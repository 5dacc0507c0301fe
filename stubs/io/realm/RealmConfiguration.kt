// Stand-in for Realm Java's io.realm.RealmConfiguration. The in-memory Realm keeps no older schema,
// so the version and migration given here are never needed and the builder keeps neither.
package io.realm

class RealmConfiguration private constructor() {

    class Builder {
        fun schemaVersion(version: Long) = this

        fun migration(migration: RealmMigration) = this

        fun build() = RealmConfiguration()
    }
}
