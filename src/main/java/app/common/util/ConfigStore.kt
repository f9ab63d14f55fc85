/*
 * Reads and writes key–value settings in the private "config" SharedPreferences, which are fetched
 * through the app context on every access.
 */
package app.common.util

import android.content.Context
import com.ufsdf.sjdkzx.USHSJJBG

/** The app's one preference store. */
object ConfigStore {
    private val prefs get() = USHSJJBG.context.getSharedPreferences("config", Context.MODE_PRIVATE)

    fun put(key: String, value: Any) {
        prefs.edit().apply {
            // The value's runtime type picks the typed setter. Any other type, such as a Double,
            // is stored as its toString text, so it can be read back only with getString.
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    fun getString(key: String, def: String = ""): String = prefs.getString(key, def) ?: def

    fun getBoolean(key: String, def: Boolean = false): Boolean = prefs.getBoolean(key, def)

    fun getInt(key: String, def: Int = 0): Int = prefs.getInt(key, def)
}
