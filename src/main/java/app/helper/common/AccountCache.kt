package app.helper.common

import com.ufsdf.sjdkzx.USHSJJBG

/** Files the app cached while the account was in use. */
object AccountCache {
    /** Deletes everything under the app's cache directory. */
    fun clearCache() {
        // listFiles() returns null when the directory cannot be read. The cache directory itself
        // is kept.
        USHSJJBG.context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
