/*
 * View model that takes an install repository; it declares no members of its own beyond an init
 * block.
 */
package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData
import com.milavia.wyajs.palskz.BaseViewModel
import app.data.repository.InstallAppRepository

class InstallAppViewModel(installAppRepository: InstallAppRepository) :
    BaseViewModel() {
    init {
        MutableLiveData<Any>()
    }
}
