package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class QueryFileTask(private val viewModel: RecognitionViewModel, private val id: Int) {

    fun run() {
        // A fresh LiveData replaces the old one before loading, so observers of the previous
        // instance never get this result.
        viewModel.fileData = MutableLiveData()
        launchLoad()
    }

    private fun launchLoad() {
        viewModel.viewModelScope.launch {
            Load(viewModel, id).invokeSuspend()
        }
    }

    private class Load(private val viewModel: RecognitionViewModel, private val id: Int) {
        suspend fun invokeSuspend() {
            // fileData is read when the coroutine runs, so a newer run() may redirect this result.
            val data = viewModel.fileData
            val repository = viewModel.repository
            data.value = repository.queryFile(id)
        }
    }

}
