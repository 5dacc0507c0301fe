package pl.norratix

import com.facebook.imagepipeline.core.ImagePipelineExperiments
import com.facebook.imagepipeline.core.MemoryChunkType
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's part for Fresco, registered in robolectric.properties: on a device Fresco keeps
 * downloaded bytes in native memory, whose library (libimagepipeline) can't load in this JVM, so
 * under Robolectric it keeps them in Java buffer memory. App's Fresco.initialize stays as it is.
 */
@Implements(value = ImagePipelineExperiments::class, isInAndroidSdk = false)
class FrescoBufferMemory {

    @Implementation
    fun getMemoryType(): Long = MemoryChunkType.BUFFER_MEMORY.toLong()
}
