package com.shared.preferences

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A String property stored in the app's SharedPreferences under [key]; reads give [default] when
 * nothing is stored. The Application hands over its context in onCreate.
 */
class NewSharePreferenceUtils(private val key: String, private val default: String) : ReadWriteProperty<Any?, String> {
    companion object {
        lateinit var context: Context
    }

    private val prefs get() = context.getSharedPreferences("travel_preferences", Context.MODE_PRIVATE)

    override fun getValue(thisRef: Any?, property: KProperty<*>): String = prefs.getString(key, default) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) = prefs.edit().putString(key, value).apply()
}
