package utility

import android.content.Context
import android.preference.PreferenceManager
import kotlin.reflect.KProperty

/**
 * A String, Int or Boolean kept under [name] in the default SharedPreferences, which the settings
 * screen writes too; [default] is read while nothing is kept.
 */
class PreferenceTool<T>(private val mContext: Context, private val name: String, private val default: T) {

    private val mPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(mContext) }

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = with(mPreferences) {
        when (default) {
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            else -> throw IllegalArgumentException("No preference of this type")
        } as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(mPreferences.edit()) {
        when (value) {
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            else -> throw IllegalArgumentException("No preference of this type")
        }.apply()
    }
}
