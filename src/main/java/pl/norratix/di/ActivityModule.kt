/*
 * Supplies activity-scoped helpers built around the MainActivity given to the constructor.
 */
package pl.norratix.di

import dagger.Module
import dagger.Provides
import pl.norratix.activity.MainActivity
import pl.norratix.utils.AttachmentManager
import pl.norratix.utils.KeyboardObserver
import pl.norratix.utils.listener.OpenUrlListener

@Module
class ActivityModule(private val activity: MainActivity) {

    @ActivityScope
    @Provides
    fun provideUrlListener(): OpenUrlListener {
        // Registered as soon as it is created.
        return OpenUrlListener(activity).apply { register() }
    }

    @ActivityScope
    @Provides
    fun provideKeyboardObserver(): KeyboardObserver {
        return KeyboardObserver(activity)
    }

    @ActivityScope
    @Provides
    fun provideAttachmentManager(): AttachmentManager {
        // AttachmentManager names one shared instance, so every component gets the same object,
        // re-attached to its own activity.
        return AttachmentManager.apply { attach(activity) }
    }
}
