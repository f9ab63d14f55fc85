package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData
import com.bvjkd.askdf.nvmdk.ApiResult
import com.milavia.wyajs.palskz.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecognitionViewModel:BaseViewModel() {
    val businessLicenseLiveData:MutableLiveData<Pair<Int, String>> = MutableLiveData()

    fun businessLicense(accessToken:String,body:HashMap<String,Any?>) = launch {
        // The request runs on Dispatchers.IO so the caller's thread is never blocked.
        val resultFlow = withContext(Dispatchers.IO){ businessLicenseRequest(accessToken,body) }
        if(resultFlow is ApiResult.Success){
            // Assigned with value, not postValue, because the coroutine is back off the IO
            // dispatcher here; a failed result leaves the previous value in place.
            businessLicenseLiveData.value = resultFlow.data
        }
    }

}
