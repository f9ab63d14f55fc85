/*
 * Shows six sort choices as RadioButtons. Tapping one passes that button's view id to the
 * SortListener and closes the dialog. If no listener is set, a tap does not close the dialog; only
 * cancel does. onViewCreated calls setupViews to wire the handlers. setDefaultSort can pre-check
 * the rv_sort_creat option, and every lookup goes through a per-id view cache that onDestroyView
 * clears.
 */
package com.alsatro.dskakl

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.cs.scan.ddsmt.R
import com.ufsdf.sjdkzx.USHSJJBG

class SortOptionsDialog(
    mContext: Context,
) : BaseDialogFragment() {

    /** The no-argument form the system uses when it rebuilds the dialog after recreation. */
    constructor() : this(USHSJJBG.context)

    // 排序回调
    fun interface SortListener {
        // sortId is a view id such as R.id.rb_sort_a, so receivers compare it against those R.id
        // constants rather than against small numbers.
        fun onSortSelected(sortId: Int)
    }

    private var listener: SortListener? = null

    fun setListener(l: SortListener?) {
        listener = l
    }

    // 已查找视图的缓存
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int = 2131427417

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 2131755726)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    fun setupViews() {
        // 取消按钮
        (findCachedViewById(R.id.tv_cancel) as TextView).setOnClickListener {
            dismiss()
        }

        // 排序选项点击
        (findCachedViewById(R.id.rv_sort_creat) as RadioButton).setOnClickListener {
            listener?.let {
                // The id read back equals R.id.rv_sort_creat, because findViewById matched the
                // button by that id.
                it.onSortSelected((findCachedViewById(R.id.rv_sort_creat) as RadioButton).id)
                // The dialog is dismissed inside let, so it closes only after a listener has
                // received the choice.
                dismiss()
            }
        }

        (findCachedViewById(R.id.rv_sort_creat_u) as RadioButton).setOnClickListener {
            listener?.let {
                it.onSortSelected((findCachedViewById(R.id.rv_sort_creat_u) as RadioButton).id)
                dismiss()
            }
        }

        (findCachedViewById(R.id.rv_sort_update_u) as RadioButton).setOnClickListener {
            listener?.let {
                it.onSortSelected((findCachedViewById(R.id.rv_sort_update_u) as RadioButton).id)
                dismiss()
            }
        }

        (findCachedViewById(R.id.rv_sort_update) as RadioButton).setOnClickListener {
            listener?.let {
                it.onSortSelected((findCachedViewById(R.id.rv_sort_update) as RadioButton).id)
                dismiss()
            }
        }

        (findCachedViewById(R.id.rb_sort_a) as RadioButton).setOnClickListener {
            listener?.let {
                it.onSortSelected((findCachedViewById(R.id.rb_sort_a) as RadioButton).id)
                dismiss()
            }
        }

        (findCachedViewById(R.id.rb_sort_z) as RadioButton).setOnClickListener {
            listener?.let {
                it.onSortSelected((findCachedViewById(R.id.rb_sort_z) as RadioButton).id)
                dismiss()
            }
        }
    }

    // 外部设置默认选中状态
    fun setDefaultSort(sortType: Boolean) {
        // Passing false leaves every button unchanged and unchecks nothing. Before the view exists
        // the lookup returns null, so the call has no effect and is not remembered for a later
        // view.
        if (sortType) {
            (findCachedViewById(R.id.rv_sort_creat) as RadioButton?)?.isChecked = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache keeps lookups from returning buttons of a destroyed layout once the
        // view is rebuilt.
        clearFindViewByIdCache()
    }

    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        // A cached null counts as a miss, so an id that is missing from the layout is searched for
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
