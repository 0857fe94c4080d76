package com.cyvedex.YoutubeVideoPlayerProject.utility

import android.content.Context
import android.content.SharedPreferences

/**
 * Small helpers over SharedPreferences. Values are String, Int, Boolean, Float or Long; setting
 * null removes the key.
 */
object PrefUtils {

    fun customPrefs(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmName("customPrefsOf")
    fun Context.customPrefs(name: String): SharedPreferences = customPrefs(this, name)

    /**
     * Stores value under key and applies the edit. Usable as PrefUtils.set(prefs, key, value) or
     * PrefUtils[prefs, key] = value.
     */
    operator fun set(prefs: SharedPreferences, key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> throw UnsupportedOperationException("Unsupported preference type: ${value.javaClass}")
        }
        editor.apply()
    }

    /** The same as set(prefs, key, value), called on the preferences: prefs.set(key, value). */
    @JvmName("setOn")
    operator fun SharedPreferences.set(key: String, value: Any?) = set(this, key, value)

    /**
     * The value stored under key, or defaultValue when the key is absent. T is one of String, Int,
     * Boolean, Float or Long.
     */
    inline operator fun <reified T : Any> get(
        prefs: SharedPreferences,
        key: String,
        defaultValue: T? = null
    ): T? = read(prefs, key, defaultValue, T::class.java)

    /** The same as get(prefs, key, defaultValue). */
    inline fun <reified T : Any> getFromPrefs(
        prefs: SharedPreferences,
        key: String,
        defaultValue: T? = null
    ): T? = read(prefs, key, defaultValue, T::class.java)

    @PublishedApi
    internal fun <T : Any> read(
        prefs: SharedPreferences,
        key: String,
        defaultValue: T?,
        type: Class<T>
    ): T? {
        if (!prefs.contains(key)) return defaultValue
        val valueType: Class<*> = type
        val value: Any? = when (valueType) {
            String::class.java -> prefs.getString(key, defaultValue as String?)
            Int::class.javaObjectType -> prefs.getInt(key, (defaultValue as Int?) ?: 0)
            Boolean::class.javaObjectType -> prefs.getBoolean(key, (defaultValue as Boolean?) ?: false)
            Float::class.javaObjectType -> prefs.getFloat(key, (defaultValue as Float?) ?: 0f)
            Long::class.javaObjectType -> prefs.getLong(key, (defaultValue as Long?) ?: 0L)
            else -> throw UnsupportedOperationException("Unsupported preference type: $type")
        }
        return type.cast(value)
    }
}
