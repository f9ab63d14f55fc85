package com.milavia.wyajs.palskz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Jobs launched here are cancelled when the ViewModel is cleared, because they run in
 * viewModelScope.
 */
open class BaseViewModel : ViewModel() {

    /** Runs [block] in viewModelScope on the main thread, so it may set LiveData values. */
    fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(Dispatchers.Main) { block() }
}
