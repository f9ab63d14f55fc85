package com.valvono.feature.translate

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import translation.language.data.model.LanguageItem

/**
 * Vertical wheel of languages, three rows high; the middle row is the selection. The list carries
 * one blank entry at each end, so its first and last real entries can reach the middle row.
 * Scrolling snaps to the nearest row when it comes to rest; tapping a row scrolls it to the middle.
 */
class LanguageWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    open class OnWheelViewListener {
        open fun onSelected(selectedIndex: Int, item: String?) {}
    }

    private val rowHeight = (40 * resources.displayMetrics.density).toInt()
    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var items: List<LanguageItem> = emptyList()
    private var selectedIndex = 1
    private var selectedTextColor = Color.BLACK
    private var listener: OnWheelViewListener? = null

    /** Runs until the scroll position stops changing, then snaps to the row nearest the middle. */
    private val settle = object : Runnable {
        var lastY = -1
        override fun run() {
            if (scrollY != lastY) {
                lastY = scrollY
                postDelayed(this, 50)
            } else {
                lastY = -1
                select(Math.round(scrollY.toFloat() / rowHeight) + 1)
            }
        }
    }

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addView(column)
    }

    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
        paintRows()
    }

    fun setOnWheelViewListener(l: OnWheelViewListener?) {
        listener = l
    }

    fun setItems(list: List<LanguageItem>) {
        items = list
        column.removeAllViews()
        list.forEachIndexed { i, item ->
            val row = TextView(context).apply {
                text = item.name
                gravity = Gravity.CENTER
                textSize = 16f
                setOnClickListener { select(i) }
            }
            column.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight))
        }
        select(selectedIndex, notify = false)
    }

    /** Moves [index] (kept off the blank end entries) to the middle row and reports it. */
    private fun select(index: Int, notify: Boolean = true) {
        if (items.size < 3) return
        selectedIndex = index.coerceIn(1, items.size - 2)
        smoothScrollTo(0, (selectedIndex - 1) * rowHeight)
        paintRows()
        if (notify) listener?.onSelected(selectedIndex, items[selectedIndex].name)
    }

    private fun paintRows() {
        for (i in 0 until column.childCount) {
            (column.getChildAt(i) as TextView).setTextColor(if (i == selectedIndex) selectedTextColor else Color.GRAY)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * 3, MeasureSpec.EXACTLY))

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(settle)
            settle.lastY = scrollY
            postDelayed(settle, 50)
        }
        return super.onTouchEvent(ev)
    }
}
