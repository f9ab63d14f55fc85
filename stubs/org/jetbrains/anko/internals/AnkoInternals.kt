// Stands in for Anko's AnkoInternals (org.jetbrains.anko, not served): starts an activity with its extras.
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import android.app.Activity
import java.io.Serializable

object AnkoInternals {
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) {
            // Values of other types, such as Parcelable, Bundle or arrays, and null values are
            // silently dropped here; Anko adds these extras, and throws AnkoException for types it
            // does not support.
            when (value) {
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
            }
        }
        ctx.startActivity(intent)
    }
}
