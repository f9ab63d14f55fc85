/*
 * Shows a dialog with a source-language wheel and a target-language wheel, both filled from one
 * built-in list, and hands the chosen codes and names to a SelectionListener on confirm. initView
 * calls setupWheels, which fills both lists, binds them to the wheels and wires the callbacks. The
 * wheel callbacks only record indices, and confirm reads those indices back into the lists. So
 * wheel positions must match list positions.
 */
package com.valvono.feature.translate

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cs.scan.ddsmt.R
import com.alsatro.dskakl.BaseDialogFragment
import translation.language.data.model.LanguageItem

/**
 * Dialog that picks a source and a target language and reports codes and names through listener.
 */
class TranslateLanguagePicker() : BaseDialogFragment() {

    // The framework recreates the dialog with no arguments, so the context is always the host activity.
    constructor(mContext: FragmentActivity) : this()
    /**
     * Resolves through requireActivity on each read, so it throws while the fragment is detached.
     */
    val mContext: FragmentActivity get() = requireActivity()

    /**
     * Created lazily by findCachedViewById and emptied in onDestroyView.
     */
    var viewCache: HashMap<Int, View?>? = null
    private var listener: SelectionListener? = null
    fun setListener(l: SelectionListener?) { listener = l }
    var fromLanguages: MutableList<LanguageItem> = mutableListOf()
    var toLanguages: MutableList<LanguageItem> = mutableListOf()
    /**
     * In the source list, index 1 is the auto entry; in the target list, after its removal, index
     * 1 is the en entry.
     */
    var fromIndex = 1
    var toIndex = 1

    // Layout resource id of the picker dialog
    override fun getLayoutId(): Int = 2131427420

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        setupWheels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Keeps a recreated view from getting views of the destroyed hierarchy.
        clearFindViewByIdCache()
    }

    /**
     * Returns null when the fragment has no view. A lookup that finds nothing caches null, so the
     * next call searches again.
     */
    fun findCachedViewById(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![viewId]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(viewId)
            viewCache!![viewId] = cached
        }
        return cached
    }

    override fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    fun setupWheels() {
        // Fresh lists, so running setup again doesn't append duplicates.
        fromLanguages = mutableListOf()
        toLanguages = mutableListOf()
        val languages = buildLanguageList()

        val fromWheel = findCachedViewById(R.id.ry_form) as LanguageWheelView
        fromWheel.setSelectedTextColor(mContext.resources.getColor(R.color.colorAccent))
        fromLanguages.addAll(languages)
        fromWheel.setItems(fromLanguages)

        val toWheel = findCachedViewById(R.id.ry_to) as LanguageWheelView
        toWheel.setSelectedTextColor(mContext.resources.getColor(R.color.colorAccent))
        toLanguages.addAll(languages)
        // Dropping the auto entry shifts target indices one below source ones: en is 2 in the
        // source list and 1 in the target list.
        toLanguages.removeAt(1)
        toWheel.setItems(toLanguages)

        (findCachedViewById(R.id.ry_form) as LanguageWheelView).setOnWheelViewListener(object : LanguageWheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {
                // Only the index is kept; the item text is ignored.
                fromIndex = selectedIndex
            }
        })

        (findCachedViewById(R.id.ry_to) as LanguageWheelView).setOnWheelViewListener(object : LanguageWheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {
                toIndex = selectedIndex
            }
        })

        (findCachedViewById(R.id.tv_cancle) as TextView).setOnClickListener(object : View.OnClickListener {
            // Cancel and iv_down close the dialog without notifying the listener.
            override fun onClick(v: View?) {
                dismiss()
            }

        })
        (findCachedViewById(R.id.iv_down) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        (findCachedViewById(R.id.tv_confirm) as TextView).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // With no listener, confirm just closes the dialog.
                    listener?.let {
                        if (fromLanguages.size > 0 && toLanguages.size > 0) {
                            it.onLanguagesSelected(
                                fromLanguages[fromIndex].code,
                                toLanguages[toIndex].code,
                                fromLanguages[fromIndex].name,
                                toLanguages[toIndex].name
                            )
                        }
                    }
                    // Runs whether or not the listener was called.
                    dismiss()
                }
            }
        )
    }

    /**
     * Returns a new list on each call, and the entry order fixes the wheel indices.
     */
    fun buildLanguageList(): List<LanguageItem> {
        return mutableListOf(
            LanguageItem("", ""),
            LanguageItem( "自动检测", "auto"),
            LanguageItem( "英语", "en"),
            LanguageItem( "中文", "zh"),
            LanguageItem( "日语", "jp"),
            LanguageItem( "韩语", "kor"),
            LanguageItem( "葡萄牙语", "pt"),
            LanguageItem( "法语", "fra"),
            LanguageItem( "德语", "de"),
            LanguageItem( "意大利语", "it"),
            LanguageItem( "西班牙","spa"),
            LanguageItem( "俄语", "ru"),
            LanguageItem( "荷兰语", "nl"),
            LanguageItem( "马来语", "may"),
            LanguageItem( "瑞典语", "swe"),
            LanguageItem( "印尼语", "id"),
            LanguageItem( "波兰语", "pl"),
            LanguageItem( "罗马尼亚语", "rom"),
            LanguageItem( "土耳其语", "tr"),
            LanguageItem( "希腊语", "el"),
            LanguageItem( "匈牙利语", "hu"),
            LanguageItem( "", "")
        )
    }

    /**
     * Codes come first, then display names, each ordered source then target.
     */
    interface SelectionListener {
        fun onLanguagesSelected(fromCode: String, toCode: String, fromName: String, toName: String)
    }
}
