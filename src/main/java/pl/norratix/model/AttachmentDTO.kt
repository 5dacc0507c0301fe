/*
 * Realm-persisted attachment that stores its kind as an Int code. The companion factories fill
 * that code from a Type constant, and type() turns it back into a Type through Type.fromInt.
 */
package pl.norratix.model

import io.realm.RealmObject

/**
 * name - attachment file name
 * size - file size
 * url - file location
 * type - type of file
 */
open class AttachmentDTO: RealmObject {
  var name: String = ""
  var url: String = ""
  var size: Long = 0L
  /**
   * Raw code read back through type(); each factory sets it from a Type's value.
   */
  var type: Int = 0

  /**
   * Since every parameter has a default, Kotlin also emits the no-argument constructor that Realm
   * needs to build instances.
   */
  constructor(name: String = "", type: Int = 0, url: String = "", size: Long = 0L) {
    this.name = name
    this.type = type
    this.url = url
    this.size = size
  }

  companion object {
    fun audio(url: String, name: String = "", size: Long = 0): AttachmentDTO
            = AttachmentDTO(name, Type.SOUND.value, url, size)

    fun video(url: String, name: String = "", size: Long = 0): AttachmentDTO
            = AttachmentDTO(name, Type.VIDEO.value, url, size)

    fun doc(url: String, name: String = "", size: Long = 0): AttachmentDTO
            = AttachmentDTO(name, Type.DOCUMENT.value, url, size)

    fun image(url: String, name: String = "", size: Long = 0): AttachmentDTO
            = AttachmentDTO(name, Type.IMG.value, url, size)
  }

  fun type(): Type
          = Type.fromInt(this.type)
}
