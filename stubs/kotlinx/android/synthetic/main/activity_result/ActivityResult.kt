// Stands in for the kotlin-android-extensions synthetic views of layout activity_result (no compiler plugin
// for Kotlin 2): each property looks up the same-named id.
package kotlinx.android.synthetic.main.activity_result

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cs.scan.ddsmt.R

/**
 * Each access calls findViewById anew, unlike the plugin, which caches views per activity.
 */
val Activity.ll_result_top_title: View get() = findViewById(R.id.ll_result_top_title)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.iv_img: ImageView get() = findViewById(R.id.iv_img)
val Activity.tv_right: TextView get() = findViewById(R.id.tv_right)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_photo_result_message: TextView get() = findViewById(R.id.tv_photo_result_message)
val Activity.fl_container: FrameLayout get() = findViewById(R.id.fl_container)
