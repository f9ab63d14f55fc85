package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData
import com.bvjkd.askdf.nvmdk.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

class RedWineCoroutine(val viewModel: RecognitionViewModel, val accessToken: String, val body: HashMap<String, String>) {

    suspend fun run(){
        // The request runs on the IO dispatcher, and the result is read back on the caller's
        // context.
        val result: ApiResult<*> = withContext(Dispatchers.IO) {
            RedWineRequest(viewModel.repository,accessToken,body).load()
        }
        // Only a success updates redWineLiveData(); any other result leaves the last value in place,
        // so observers see nothing new.
        if (result is ApiResult.Success) {
            (viewModel.redWineLiveData() as MutableLiveData<Any?>).value = result.data
        }
    }

}
