package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData
import com.bvjkd.askdf.nvmdk.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CarIdentyTask(
    private val viewModel: RecognitionViewModel,
    private val accessToken: String,
    private val body: HashMap<String, String>
) {

    suspend fun run() {
        // The repository call runs on Dispatchers.IO; withContext then resumes in the caller's
        // context, so run must be called from a main-thread coroutine for the LiveData write
        // below.
        val result = withContext(Dispatchers.IO) {
            Request(viewModel, accessToken, body).invokeSuspend()
        }
        // Only a Success result is published, and its data may be null; any other result leaves
        // the current LiveData value unchanged.
        if (result is ApiResult.Success<*>) {
            (viewModel.carLiveData() as MutableLiveData<Any?>).value = result.data
        }
    }

    private class Request(
        private val viewModel: RecognitionViewModel,
        private val accessToken: String,
        private val body: HashMap<String, String>
    ) {

        /**
         * The declared return type is Any, so the check above tests the type at runtime.
         */
        suspend fun invokeSuspend(): Any {
            val repository = viewModel.repository
            return repository.carIdenty(accessToken, body)
        }

    }
}
