package pl.norratix.activity

import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.norratix.ui.screens.SplashScreen

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @Test
    fun startsOnSplash() {
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().build())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.navigator.currentScreen() is SplashScreen)
    }
}
