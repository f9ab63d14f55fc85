// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a pull-to-refresh container around one content view.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Pulling the content down while it is scrolled to its top reveals a header; letting go past the
 * header's height starts a refresh (the listener is called) that lasts until [finishRefresh].
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {

    private val headerHeight = 64 * resources.displayMetrics.density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val header = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(0xFF666666.toInt())
        visibility = View.GONE
    }
    private var listener: OnRefreshListener? = null
    private var loadMoreEnabled = false
    var isRefreshing = false
        private set
    private var downY = 0f

    init {
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, headerHeight.toInt(), Gravity.TOP))
    }

    private val content: View? get() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== header }

    /**
     * The flag is only stored: there is no footer or pull-up loading here, unlike
     * SmartRefreshLayout, which adds load-more when enabled.
     */
    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout = apply { loadMoreEnabled = enabled }

    override fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout = apply { this.listener = listener }

    /**
     * Resets at once without animation, whereas SmartRefreshLayout animates the header closed.
     */
    override fun finishRefresh(): RefreshLayout = apply {
        isRefreshing = false
        content?.translationY = 0f
        header.visibility = View.GONE
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> return !isRefreshing && ev.y - downY > touchSlop &&
                content?.canScrollVertically(-1) != true
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pulled = (event.y - downY).coerceAtLeast(0f) / 2
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            MotionEvent.ACTION_MOVE -> if (!isRefreshing) {
                content?.translationY = pulled.coerceAtMost(headerHeight * 1.5f)
                header.visibility = View.VISIBLE
                header.text = if (pulled >= headerHeight) "释放立即刷新" else "下拉刷新"
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (!isRefreshing) {
                if (event.actionMasked == MotionEvent.ACTION_UP && pulled >= headerHeight) {
                    isRefreshing = true
                    content?.translationY = headerHeight
                    header.text = "正在刷新..."
                    listener?.onRefresh(this)
                } else {
                    finishRefresh()
                }
            }
        }
        return true
    }
}
