// Stands in for the kotlin-android-extensions synthetic view accessors of layout cp_activity_comic_camera (the names ComicCameraActivity uses).
package kotlinx.android.synthetic.main.cp_activity_comic_camera

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.cs.scan.ddsmt.R

/**
 * Each access calls findViewById again; the Kotlin Android Extensions plugin caches views it has
 * looked up for each activity.
 */
val Activity.previewView: PreviewView get() = findViewById(R.id.previewView)
val Activity.iv_gallery: ImageView get() = findViewById(R.id.iv_gallery)
val Activity.iv_light: ImageView get() = findViewById(R.id.iv_light)
val Activity.iv_close: ImageView get() = findViewById(R.id.iv_close)
val Activity.tv_switch_camera: TextView get() = findViewById(R.id.tv_switch_camera)
val Activity.iv_take_picture: ImageView get() = findViewById(R.id.iv_take_picture)
val Activity.rl_take_picture: RelativeLayout get() = findViewById(R.id.rl_take_picture)
val Activity.iv_take_image_show: ImageView get() = findViewById(R.id.iv_take_image_show)
val Activity.rl_setting_take_camera: RelativeLayout get() = findViewById(R.id.rl_setting_take_camera)
