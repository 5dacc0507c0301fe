/*
 * Realm record of a synced attachment, keyed by its creation time in milliseconds; the path
 * defaults to the public Downloads directory.
 */
package pl.norratix.model

import android.os.Environment
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SyncedAttachmentDTO (
    @PrimaryKey
    open var time: Long = System.currentTimeMillis(),
    open var filename: String = "",
    open var url: String = "",
    open var path: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
): RealmObject()
