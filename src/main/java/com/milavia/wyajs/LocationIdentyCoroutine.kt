/*
 * Fetches a location result on the IO dispatcher, then publishes it to the view model's location
 * LiveData.
 */
package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData
import com.bvjkd.askdf.nvmdk.ApiResult
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RecognitionViewModel.locationIdentyCoroutine(
    accessToken: String,
    body: HashMap<String, String>
) {
    val result = withContext(Dispatchers.IO) {
        repository.locationIdenty(accessToken, body)
    }
    // Any non-Success result is dropped, leaving the LiveData's previous value unchanged.
    if (result is ApiResult.Success) {
        // The exposed LiveData is backed by a MutableLiveData
        (locationLiveData() as MutableLiveData<Any?>).value = result.data
    }
}
