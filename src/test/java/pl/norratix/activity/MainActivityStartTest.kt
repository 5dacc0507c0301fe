package pl.norratix.activity

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.norratix.Host
import pl.norratix.ui.screens.AddNumberScreen
import pl.norratix.ui.screens.SplashScreen

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @Test
    fun startsOnSplashThenAsksANewDeviceForItsNumber() {
        val server = Host.start("seed-new")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Checked right after setup, before waitUntil runs the looper, so the splash is still
        // shown.
        assertTrue(activity.navigator.currentScreen() is SplashScreen)
        assertTrue(Host.waitUntil { activity.navigator.currentScreen() is AddNumberScreen })
        server.stop()
    }
}
