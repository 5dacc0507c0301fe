/*
 * Keeps sender-related values in a separate private SharedPreferences file, bound in init after
 * the base Preferences.init, with typed properties reading and writing through the inherited
 * helpers.
 */
package pl.norratix.prefs

import android.content.Context
import android.content.SharedPreferences
import pl.norratix.utils.FakeDataProvider

object SendersPreferences : Preferences() {

  override fun init(ctx: Context) {
    super.init(ctx)
    preferences = ctx.getSharedPreferences("senders_prefs", Context.MODE_PRIVATE)
  }

  override lateinit var preferences: SharedPreferences

  private val SENDERS_CHECKSUM = "sch"
  var sendersChecksum: String
    get() = findPreference(SENDERS_CHECKSUM, "")
    set(value) = putPreference(SENDERS_CHECKSUM, value)

  /**
   * The default is built on every read from the first entry of FakeDataProvider.getFakeSenders(),
   * and is an empty string when that entry's id is null.
   */
  private val SELECTED_SENDER = "ss"
  var selectedSender: String
    get() = findPreference(SELECTED_SENDER, FakeDataProvider.getFakeSenders().get(0).id ?: "")
    set(value) = putPreference(SELECTED_SENDER, value)
  private val MESSAGES_SINCE_PREFIX = "msp"

  var messagesSince: String
    get() = findPreference(MESSAGES_SINCE_PREFIX, "")
    set(value) = putPreference(MESSAGES_SINCE_PREFIX, value)
}
