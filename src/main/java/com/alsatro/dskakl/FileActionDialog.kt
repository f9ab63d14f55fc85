/*
 * Shows a title, an item count and rename, move and delete buttons, and reports the tapped action
 * to a listener as 0, 1 or 2. When the view is created, onViewCreated calls setupViews, which
 * wires the buttons and binds the constructor's title and size through bindData; setData rebinds
 * later. Every view lookup goes through findCachedViewById, which fills a per-id map from the root
 * view, and onDestroyView empties that map so a rebuilt layout is searched afresh.
 */
package com.alsatro.dskakl

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.database.entity.PhotoGroup
import com.cs.scan.ddsmt.R
import com.ufsdf.sjdkzx.USHSJJBG
import com.google.gson.Gson

class FileActionDialog(mContext: Context, private var title: String, private var size: String) :
    BaseDialogFragment() {

    /** The no-argument form the system uses when it rebuilds the dialog after recreation. */
    constructor() : this(USHSJJBG.context, "", "")

    // 操作回调
    interface ActionListener {
        // 0-重命名 1-移动 2-删除
        fun onActionSelected(action: Int)
    }

    /**
     * When this is null, rename, move and delete taps do nothing and the dialog stays open; only
     * cancel dismisses.
     */
    private var listener: ActionListener? = null

    fun setListener(l: ActionListener?) {
        listener = l
    }

    // 已查找视图的缓存
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int = 2131427408

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 2131755726)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * size holds a JSON list of PhotoGroup, and the label shows how many there are; for example,
     * three groups give "3项", and an empty or null list "0项". Nothing
     * changes before the view exists.
     */
    fun bindData(title: String, size: String) {
        (findCachedViewById(R.id.tv_title) as TextView?)?.run {
            text = title
            // The TypeToken subclass keeps the PhotoGroup element type at runtime, which Gson
            // needs to build a typed list.
            val listType = SizeListTypeToken().type
            val groups: List<PhotoGroup>? = Gson().fromJson(size, listType)
            (findCachedViewById(R.id.tv_size) as TextView).text = "0项"
            groups?.let {
                (findCachedViewById(R.id.tv_size) as TextView).text = "${it.size}项"
            }
        }
    }

    fun setupViews() {
        // 取消按钮
        (findCachedViewById(R.id.tv_cancel) as TextView).setOnClickListener {
            dismiss()
        }
        bindData(title, size)
        // 重命名
        (findCachedViewById(R.id.tv_rename) as TextView).setOnClickListener {
            listener?.onActionSelected(0)
        }

        // 移动
        (findCachedViewById(R.id.tv_move) as TextView).setOnClickListener {
            listener?.onActionSelected(1)
        }

        // 删除
        (findCachedViewById(R.id.tv_delete) as TextView).setOnClickListener {
            listener?.onActionSelected(2)
        }
    }

    /**
     * The values are not stored, so a call made before the view exists does nothing, and a rebuilt
     * view shows the constructor's values again.
     */
    fun setData(title: String, size: String) {
        bindData(title, size)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, lookups after the view is rebuilt would return views from the destroyed
        // layout.
        clearFindViewByIdCache()
    }

    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null counts as a miss, so an id that is absent from the layout is searched for
        // again on each call.
        var cached = viewCache!![id]
        if (cached == null) {
            // With no root view, nothing is cached and null is returned, which is why bindData
            // casts the title view as nullable.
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
