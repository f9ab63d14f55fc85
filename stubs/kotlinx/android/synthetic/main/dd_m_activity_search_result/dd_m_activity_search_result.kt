// Stands in for the kotlin-android-extensions synthetic view accessors of layout dd_m_activity_search_result (the names SearchResultActivity uses).
package kotlinx.android.synthetic.main.dd_m_activity_search_result

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cs.scan.ddsmt.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Each access calls findViewById again, unlike the Kotlin Android Extensions plugin, which caches
 * the views it finds for each activity.
 */
val Activity.sry_content: SmartRefreshLayout get() = findViewById(R.id.sry_content)
val Activity.ly_search: LinearLayout get() = findViewById(R.id.ly_search)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_cancle: TextView get() = findViewById(R.id.tv_cancle)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Activity.tv_all_selector: TextView get() = findViewById(R.id.tv_all_selector)
val Activity.tv_rename: TextView get() = findViewById(R.id.tv_rename)
val Activity.tv_share: TextView get() = findViewById(R.id.tv_share)
val Activity.tv_delete: TextView get() = findViewById(R.id.tv_delete)
val Activity.ly_top_file: LinearLayout get() = findViewById(R.id.ly_top_file)
val Activity.ly_buttom_action: LinearLayout get() = findViewById(R.id.ly_buttom_action)
val Activity.et_search_content: EditText get() = findViewById(R.id.et_search_content)
val Activity.rv_document: RecyclerView get() = findViewById(R.id.rv_document)
