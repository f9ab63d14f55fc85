package com.valtanix.ryausid.usjdjf

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** Sets the layout, then runs the init steps in order. */
abstract class BaseActivity : AppCompatActivity() {

    private val viewCache = HashMap<Int, View>()

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initViews() {}

    open fun initData() {}

    open fun initListener() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initViews()
        initData()
        initListener()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T = viewCache.getOrPut(id) { findViewById(id) } as T
}
