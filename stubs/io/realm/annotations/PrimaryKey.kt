// Stand-in for Realm Java's io.realm.annotations.PrimaryKey (Realm's native library does not load
// on the JVM). Marks the field that insertOrUpdate keys rows by.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
