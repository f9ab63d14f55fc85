package app.core.common

import app.common.util.ConfigStore

/** The settings tab's personalised-recommendation switch, kept in the preferences (on until turned off). */
class FormatDialog private constructor() {

    fun isChecked(): Boolean = ConfigStore.getBoolean(KEY, true)

    fun setChecked(checked: Boolean) = ConfigStore.put(KEY, checked)

    companion object {
        private const val KEY = "personal_recommend"
        // One shared instance that holds no state; the value lives only in the preferences.
        private val instance = FormatDialog()

        @JvmStatic
        fun getInstance(): FormatDialog = instance
    }
}
