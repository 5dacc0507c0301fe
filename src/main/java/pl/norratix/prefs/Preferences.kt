package pl.norratix.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * A SharedPreferences store read and written by key; the type of the default or value picks the
 * getter or setter.
 */
abstract class Preferences {

  abstract var preferences: SharedPreferences

  /**
   * Subclasses assign preferences here.
   */
  open fun init(ctx: Context) {
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> findPreference(name: String, default: T): T = with(preferences) {
    when (default) {
      is Long -> getLong(name, default)
      is String -> getString(name, default)
      is Int -> getInt(name, default)
      is Boolean -> getBoolean(name, default)
      is Float -> getFloat(name, default)
      else -> throw IllegalArgumentException("Type of $name can't be read from preferences")
    } as T
  }

  fun <T> putPreference(name: String, value: T) = with(preferences.edit()) {
    when (value) {
      is Long -> putLong(name, value)
      is String -> putString(name, value)
      is Int -> putInt(name, value)
      is Boolean -> putBoolean(name, value)
      is Float -> putFloat(name, value)
      else -> throw IllegalArgumentException("Type of $name can't be saved in preferences")
    }.apply()
  }

  fun clear() = preferences.edit().clear().apply()
}
