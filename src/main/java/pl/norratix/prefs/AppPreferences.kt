/*
 * Wraps the app's default SharedPreferences in typed properties, each tied to a short private key
 * and a default returned when nothing is stored. init must run first: it hands the context to the
 * base Preferences, binds the store, then records the device id. Setters and getters go through
 * the inherited putPreference and findPreference. The last three read-only properties derive
 * decisions from stored values: whether a user id exists, whether a token refresh is due and
 * whether new terms apply.
 */
package pl.norratix.prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import org.joda.time.format.ISODateTimeFormat
import pl.norratix.extensions.getDeviceId

object AppPreferences : Preferences() {

  override lateinit var preferences: SharedPreferences

  /**
   * Every call overwrites the stored device id with the value from getDeviceId, so a re-init
   * replaces it.
   */
  override fun init(ctx: Context) {
    super.init(ctx)
    preferences = PreferenceManager.getDefaultSharedPreferences(ctx)
    deviceId = getDeviceId(ctx)
  }

  /**
   * These strings are the persisted keys; renaming one leaves the value under the old key unread.
   */
  private val INTRO = "is"
  var wasIntroShown: Boolean
    get() = findPreference(INTRO, false)
    set(value) = putPreference(INTRO, value)

  private val NUMBER_CONFIRMED = "nc"
  var wasNumberConfirmed: Boolean
    get() = findPreference(NUMBER_CONFIRMED, false)
    set(value) = putPreference(NUMBER_CONFIRMED, value)

  private val CHAT_MESSAGE_ID = "chmi"
  var chatMessageId: Int
    get() = findPreference(CHAT_MESSAGE_ID, 0)
    set(value) = putPreference(CHAT_MESSAGE_ID, value)

  private val DEVICE_ID = "di"
  var deviceId: String
    get() = findPreference(DEVICE_ID, "")
    set(value) = putPreference(DEVICE_ID, value)

  private val USER_ID = "uid"
  var userId: String
    get() = findPreference(USER_ID, "")
    set(value) = putPreference(USER_ID, value)

  private val NOTIFICATIONS = "not"
  var holidayBreak: Boolean
    get() = findPreference(NOTIFICATIONS, false)
    set(value) = putPreference(NOTIFICATIONS, value)



  private val HOLIDAYS_BREAK_START = "hbs"
  var holidayBreakStart: Long
    get() = findPreference(HOLIDAYS_BREAK_START, 0L)
    set(value) = putPreference(HOLIDAYS_BREAK_START, value)


  private val HOLIDAYS_BREAK_END = "hbe"
  var holidayBreakEnd: Long
    get() = findPreference(HOLIDAYS_BREAK_END, 0L)
    set(value) = putPreference(HOLIDAYS_BREAK_END, value)


  /**
   * Unlike most flags here, this reads as true until a value is stored.
   */
  private val NOTIFICATIONS_SOUND = "ns"
  var notificationSound: Boolean
    get() = findPreference(NOTIFICATIONS_SOUND, true)
    set(value) = putPreference(NOTIFICATIONS_SOUND, value)

  private val TOKEN = "tk"
  var token: String
    get() = findPreference(TOKEN, "")
    set(value) = putPreference(TOKEN, value)

  /**
   * Defaults to true, so shouldRefreshToken stays false until false is explicitly stored here.
   */
  private val HAS_REFRESHED_TOKEN = "htk"
  var hasRefreshedToken: Boolean
    get() = findPreference(HAS_REFRESHED_TOKEN, true)
    set(value) = putPreference(HAS_REFRESHED_TOKEN, value)

  private val UPCOMING_MSG = "umsg"
  var upcomingMsg: String
    get() = findPreference(UPCOMING_MSG, "")
    set(value) = putPreference(UPCOMING_MSG, value)

  private val UPCOMING_MSG_SENDER_ID = "umsgsi"
  var upcomingMsgSenderId: String
    get() = findPreference(UPCOMING_MSG_SENDER_ID, "")
    set(value) = putPreference(UPCOMING_MSG_SENDER_ID, value)

  private val UPCOMING_DIRECT_MSG = "dumsg"
  var upcomingDirectMsgSenderId: String
    get() = findPreference(UPCOMING_DIRECT_MSG, "")
    set(value) = putPreference(UPCOMING_DIRECT_MSG, value)

  private val NEW_TERMS = "nt"
  var hasNewTerms: Boolean
    get() = findPreference(NEW_TERMS, false)
    set(value) = putPreference(NEW_TERMS, value)

  private val NEW_TERMS_DATE = "ntd"
  var termsApplyFrom: String
    get() = findPreference(NEW_TERMS_DATE, "")
    set(value) = putPreference(NEW_TERMS_DATE, value)

  private val LAST_TERMS_DIALOG = "ltd"
  var lastTermsDialog: String
    get() = findPreference(LAST_TERMS_DIALOG, "")
    set(value) = putPreference(LAST_TERMS_DIALOG, value)

  val hasUserId: Boolean
    get() = userId.length > 0

  /**
   * True only when false is stored in hasRefreshedToken and userId is non-empty, so a fresh
   * install with the empty userId default gives false.
   */
  val shouldRefreshToken: Boolean
    get() = !hasRefreshedToken && hasUserId

  /**
   * The length check short-circuits, so an empty value never reaches the parser; a non-empty one
   * must match Joda's ISO date-time format or parseDateTime throws. True once that instant lies
   * before the current time.
   */
  val shouldLockApp: Boolean
    get() = termsApplyFrom.length > 0 && ISODateTimeFormat.dateTime().parseDateTime(termsApplyFrom).isBeforeNow
}
