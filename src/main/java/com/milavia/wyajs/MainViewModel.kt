/*
 * Exposes five MutableLiveData holders that other code can set and observe; nothing in this class
 * writes to them.
 */
package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData

import com.milavia.wyajs.palskz.BaseViewModel

import data.source.repository.MainRepository

class MainViewModel(mainRepository: MainRepository) : BaseViewModel() {
    /**
     * Each holder is typed Any, so observers must cast whatever value gets posted.
     */
    val userlogin = MutableLiveData<Any>()
    val fshop  = MutableLiveData<Any>()
    val setmain  = MutableLiveData<Any>()
    val searchg  = MutableLiveData<Any>()
    val getappcode  = MutableLiveData<Any>()
}
