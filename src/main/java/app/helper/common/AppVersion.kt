package app.helper.common

import com.ufsdf.sjdkzx.USHSJJBG

object AppVersion {
    /** The installed versionName from the manifest. */
    fun getVersionName(): String {
        val context = USHSJJBG.context
        // versionName is null when the manifest sets none; an empty string is returned instead.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
