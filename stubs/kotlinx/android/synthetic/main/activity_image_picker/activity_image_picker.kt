// Stands in for the kotlin-android-extensions synthetic view accessors of layout activity_image_picker (the names PhotoPickerActivity uses).
package kotlinx.android.synthetic.main.activity_image_picker

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cs.scan.ddsmt.R

/**
 * Looks the view up on every access, unlike the plugin, which caches views per activity.
 */
val Activity.rv: RecyclerView get() = findViewById(R.id.rv)
val Activity.iv_close: ImageView get() = findViewById(R.id.iv_close)
