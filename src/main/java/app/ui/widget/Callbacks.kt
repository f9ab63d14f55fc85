package app.ui.widget

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/** Click listener that ignores a second click on the same view within 500 ms. */
object Callbacks {

    fun interface Callback {
        fun onClick()
    }

    /** The name some screens give the callback. */
    typealias OnClickListener = Callback

    private const val INTERVAL = 500L
    /**
     * Weak keys let a view that is otherwise unreachable be collected along with its last click
     * time.
     */
    private val lastClicks = WeakHashMap<View, Long>()

    fun setOnClick(view: View, callback: Callback) {
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            val last = lastClicks[it]
            // elapsedRealtime ignores wall-clock changes. Clicks exactly 500 ms apart both count,
            // and only accepted clicks update the time.
            if (last == null || now - last >= INTERVAL) {
                lastClicks[it] = now
                callback.onClick()
            }
        }
    }
}
