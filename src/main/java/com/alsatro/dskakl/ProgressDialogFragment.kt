/*
 * Non-cancelable progress dialog: the type chosen at construction picks the label text, with any
 * value other than 2 or 3 giving the default, and a second line shows a current/total counter.
 */
package com.alsatro.dskakl

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cs.scan.ddsmt.R

/** Loading dialog; type 1 loading/saving, 2 image restore, 3 format conversion. */
class ProgressDialogFragment(mContext: Context? = null, private val type: Int = 1) : BaseDialogFragment() {

    private var progressText: String? = null

    override fun getLayoutId(): Int = R.layout.dialog_progress

    override fun getWidthPercent(): Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_label).text = when (type) {
            2 -> "图片修复中..."
            3 -> "格式转换中..."
            else -> "加载中..."
        }
        view.findViewById<TextView>(R.id.tv_progress).text = progressText
    }

    /** Shows "current/total" under the label. */
    fun updateProgress(current: Int, total: Int) {
        progressText = "$current/$total"
        // Before the view exists, or after it is gone, view is null: the text is only stored, and
        // initView shows it later.
        view?.findViewById<TextView>(R.id.tv_progress)?.text = progressText
    }
}
