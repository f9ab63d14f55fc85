/*
 * Shows a save dialog with an editable title and two tabs, tv_pdf and tv_photo. Each tab shows its
 * own save button and hides the other one. The save_ben, album and more buttons send codes 0, 1
 * and 2 with empty text to the OptionListener and then close the dialog. Tapping the title opens
 * an InputDialog, and the entered name is sent as code 3 while the dialog stays open.
 * onViewCreated calls setupViews, and views are found through the same per-id cache that
 * onDestroyView clears.
 */
package com.alsatro.dskakl

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.export.dialog.InputDialog
import com.cs.scan.ddsmt.R
import com.ufsdf.sjdkzx.USHSJJBG

class SaveOptionsDialog(
    mContext: Context,
    var title: String
) : BaseDialogFragment() {

    /** The no-argument form the system uses when it rebuilds the dialog after recreation. */
    constructor() : this(USHSJJBG.context, "")

    // 选项点击回调
    fun interface OptionListener {
        fun onOptionSelected(option: Int, text: String)
    }

    /**
     * When this is null, the save and more buttons still close the dialog but report nothing.
     */
    private var listener: OptionListener? = null

    fun setListener(l: OptionListener?) {
        listener = l
    }

    // 已查找视图的缓存
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int = 2131427416

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 2131755726)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()

    }

    fun setupViews() {
        // 关闭按钮
        (findCachedViewById(R.id.iv_close) as ImageView).setOnClickListener {
            dismiss()
        }
        (findCachedViewById(R.id.tv_title) as TextView).text = title
        (findCachedViewById(R.id.tv_pdf) as TextView).setOnClickListener {
            (findCachedViewById(R.id.tv_save_ben) as TextView).visibility = View.VISIBLE
            (findCachedViewById(R.id.tv_save_album) as TextView).visibility = View.GONE
            (findCachedViewById(R.id.tv_pdf) as TextView)
                .setBackgroundResource(R.drawable.shape_fff_8)
            (findCachedViewById(R.id.tv_photo) as TextView)
                .setBackgroundColor(resources.getColor(2131034350))
        }
        (findCachedViewById(R.id.tv_photo) as TextView).setOnClickListener {
            (findCachedViewById(R.id.tv_save_album) as TextView).visibility = View.VISIBLE
            (findCachedViewById(R.id.tv_save_ben) as TextView).visibility = View.GONE
            (findCachedViewById(R.id.tv_photo) as TextView)
                .setBackgroundResource(R.drawable.shape_fff_8)
            (findCachedViewById(R.id.tv_pdf) as TextView)
                .setBackgroundColor(resources.getColor(2131034350))
        }
        // 保存到本地
        (findCachedViewById(R.id.tv_save_ben) as TextView).setOnClickListener {
            // The text argument is empty for every code except 3.
            listener?.onOptionSelected(0, "")
            dismiss()
        }

        // 保存到系统相册
        (findCachedViewById(R.id.tv_save_album) as TextView).setOnClickListener {
            listener?.onOptionSelected(1, "")
            dismiss()
        }

        // 更多选项
        (findCachedViewById(R.id.tv_more) as TextView).setOnClickListener {
            listener?.onOptionSelected(2, "")
            dismiss()
        }
        (findCachedViewById(R.id.tv_title) as TextView).setOnClickListener {
            // The current title fills the input, so after one rename the next edit starts from the
            // new name.
            val dialog = InputDialog(
                requireActivity(),
                "重命名",
                "重命名",
                title,
            )
            dialog.setOnInputListener(object : InputDialog.OnInputListener {
                override fun onInput(content: String) {
                    // When no listener is set, the entered text is dropped: neither the label nor
                    // title changes.
                    listener?.let {
                        (findCachedViewById(R.id.tv_title) as TextView).text = content
                        // Keeping title in step matters because it fills the next InputDialog.
                        title = content
                        it.onOptionSelected(3, content)
                    }
                }

            })
            dialog.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the cache so a rebuilt view is not served views from the old layout.
        clearFindViewByIdCache()
    }

    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        // Null entries count as misses, so an id that is missing from the layout is looked up
        // again on each call.
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById<View>(id)
            viewCache!![id] = cached
        }
        return cached
    }

    override fun clearFindViewByIdCache() {
        viewCache?.clear()
    }
}
