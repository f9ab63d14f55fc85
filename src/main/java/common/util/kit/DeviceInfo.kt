package common.util.kit

import android.provider.Settings
import app.common.util.ConfigStore
import com.ufsdf.sjdkzx.USHSJJBG
import java.util.UUID

object DeviceInfo {
    /** ANDROID_ID, or a random id kept in the preferences where the device gives none. */
    fun getUniqueDeviceId(): String {
        val androidId = Settings.Secure.getString(USHSJJBG.context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        return ConfigStore.getString("device_id").ifEmpty {
            UUID.randomUUID().toString().also { ConfigStore.put("device_id", it) }
        }
    }
}
