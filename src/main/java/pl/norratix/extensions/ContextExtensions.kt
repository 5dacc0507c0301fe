package pl.norratix.extensions

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.realm.Realm
import pl.norratix.App
import pl.norratix.di.AppComponent
import pl.norratix.model.MessageItem

/**
 * The application's component; throws if App.onCreate has not run yet.
 */
fun Context.appComponent(): AppComponent = App.app(this).getInjector()

/**
 * A Realm on the default configuration; callers close it, usually through use.
 */
fun realmInstance(): Realm = Realm.getDefaultInstance()

fun Context.getLocalBroadcastManager(): LocalBroadcastManager = LocalBroadcastManager.getInstance(this)

fun Context.color(id: Int): Int = ContextCompat.getColor(this, id)

@JvmName("colorOf")
fun color(ctx: Context, id: Int): Int = ctx.color(id)

fun Context.drawable(id: Int) = ContextCompat.getDrawable(this, id)

/**
 * Settings.Secure.ANDROID_ID, or "" where the system gives none. Not a Context extension: Context
 * has its own getDeviceId() (the virtual device id) since API 34.
 */
fun getDeviceId(ctx: Context): String = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

/**
 * Opens a mail app with a message to the support address from remote config.
 */
fun Context.emailSupport() = startActivity(Intent.createChooser(
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${App.supportEmail}")), null))

/**
 * Copies the message text, without its HTML markup.
 */
fun Context.copyMessageToClipboard(message: MessageItem) =
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("message", App.fromHtml(message.content)))

/**
 * An acquired lock that keeps the screen on until it is released.
 */
@Suppress("DEPRECATION")
fun Context.createScreenWakeLock(): PowerManager.WakeLock =
        (getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "infolock:screen")
                .apply { acquire() }

fun Activity.hideSoftKeyboard() = (currentFocus ?: window.decorView).hideKeyboard()
