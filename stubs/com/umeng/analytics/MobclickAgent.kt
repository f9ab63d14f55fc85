// Stands in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): no analytics service
// here, so events are only written to the log.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.i("MobclickAgent", "${context.packageName}: event $eventId")
    }
}
