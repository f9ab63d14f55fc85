package com.valtanix.ryausid.usjdjf

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel

/** The view model is made before initViews/initData; observeData runs after them. */
abstract class BaseFragment<VM : ViewModel> : com.obmeren.main.base.BaseFragment() {

    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    open fun observeData() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        super.onViewCreated(view, savedInstanceState)
        observeData()
    }
}
