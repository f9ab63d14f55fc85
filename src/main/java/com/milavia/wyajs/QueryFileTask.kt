/*
 * Loads the record for an id into the view model's photoGroupData without blocking the caller.
 */
package com.milavia.wyajs

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class QueryFileTask(private val viewModel: RecognitionViewModel, private val id: Int) {

    fun run() {
        launchLoad()
    }

    private fun launchLoad() {
        // Fire-and-forget: run returns at once, and the work is cancelled if the view model is
        // cleared.
        viewModel.viewModelScope.launch {
            Load(viewModel, id).invokeSuspend()
        }
    }

    private class Load(private val viewModel: RecognitionViewModel, private val id: Int) {
        suspend fun invokeSuspend() {
            val repository = viewModel.repository
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed;
            // the Int id is widened to Long for query.
            viewModel.photoGroupData.value = repository.query(id.toLong())
        }
    }

}
