package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData
import com.bvjkd.askdf.nvmdk.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

class StretchRestoreCoroutine(val viewModel: RecognitionViewModel, val accessToken: String, val body: HashMap<String, String>) {

    suspend fun run(){
        // The call runs on the IO dispatcher, and the result comes back on the caller's context.
        val result: ApiResult<*> = withContext(Dispatchers.IO) {
            StretchRestoreRequest(viewModel.repository,accessToken,body).load()
        }
        // Only a success updates restoreResult; any other result leaves the previous value
        // untouched for observers.
        if (result is ApiResult.Success) {
            (viewModel.restoreResult as MutableLiveData<Any?>).value = result.data
        }
    }

}
