package com.sysania.data.datamanager.sharedpreferences

import android.content.Context
import android.content.SharedPreferences
import com.sysania.utils.Config

/**
 * The app's one preferences file, opened through [Config.context] on each access (so it works as
 * soon as the application has set the context).
 */
object SharedPreferencesManager {

    private const val PREFERENCES_NAME = "data"
    private const val KEY_BUILD = "build"

    private val preferences: SharedPreferences
        get() = Config.context!!.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** Stores the app build that ran last (the version control compares it with the running one). */
    fun storeBuild(build: Int) = preferences.edit().putInt(KEY_BUILD, build).apply()

    /** The stored build, 0 when none. */
    fun getBuild(): Int = preferences.getInt(KEY_BUILD, 0)

    fun storeString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    /** The stored text of [key], null when none. */
    fun getString(key: String): String? = preferences.getString(key, null)

    fun remove(vararg keys: String) = preferences.edit().apply { keys.forEach { remove(it) } }.apply()
}
