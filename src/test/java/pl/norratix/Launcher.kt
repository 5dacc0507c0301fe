package pl.norratix

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pl.norratix.activity.MainActivity
import pl.norratix.ui.screens.SplashScreen

/**
 * The start: `mvn -B -ntp test -Dtest=Launcher -Dseed=stubs/backend/seed-registered.json`.
 * Starts the backend stand-in with the seed, then the app from its launcher activity, lets it
 * route past the splash, prints the shown screen and writes the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {

    @Test
    fun start() {
        val server = Host.start(System.getProperty("seed", "stubs/backend/seed-registered.json"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.waitUntil { activity.navigator.currentScreen() !is SplashScreen }
        Host.waitUntil(1500) { false }
        println("Shown screen: " + activity.navigator.currentScreen().javaClass.name)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("png", "target/screen.png"))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window saved to " + png.path)
        server.stop()
    }
}
