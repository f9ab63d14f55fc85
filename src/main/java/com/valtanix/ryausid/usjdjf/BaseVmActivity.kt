package com.valtanix.ryausid.usjdjf

import android.os.Bundle
import androidx.lifecycle.ViewModel

/** The view model is made before the layout and init steps; observeData runs last. */
abstract class BaseVmActivity<VM : ViewModel> : BaseActivity() {

    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    open fun initDataBeforeView() {}

    open fun observeData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        initDataBeforeView()
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
        observeData()
    }
}
