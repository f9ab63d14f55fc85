/*
 * Base for the app's activities. onCreate sets the layout from getLayoutId and then calls four
 * empty hooks in a fixed order, so subclasses override only the hooks they need.
 */
package com.valtanix.ryausid.usjdjf

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** Sets the layout, then runs the init steps in order. */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Created on the first findViewCached call and keyed by view id.
     */
    private var viewCache: HashMap<Int, View>? = null

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initViews() {}

    open fun initData() {}

    open fun initListener() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Runs after setContentView, so the hooks can find views.
        initView(savedInstanceState)
        initViews()
        initData()
        initListener()
    }

    /**
     * Each view is looked up once and then reused. A view that isn't found is stored as null and
     * looked up again on the next call.
     */
    fun <T : View> findViewCached(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }
}
