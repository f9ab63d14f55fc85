package com.milavia.wyajs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bvjkd.askdf.nvmdk.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap
import app.repository.photo.PhotoRepository
import app.dao.photo.PhotoDaoBean

class RecognitionViewModel(private val photoRepository: PhotoRepository) : ViewModel() {
    var keyEventResult = MutableLiveData<String>()
    /**
     * Exposed read-only; only sealIdenty writes it through a cast.
     */
    val sealIdentyResult: LiveData<String?> = MutableLiveData()

    fun updateFile(photoDaoBean: PhotoDaoBean, keyEvent: String) {
        viewModelScope.launch {
            photoRepository.updateFile(photoDaoBean)
            // Emitted only after updateFile returns, on the main dispatcher of viewModelScope, so
            // setting value directly is allowed.
            keyEventResult.value = keyEvent
        }
    }

    fun deleteFile(photoDaoBean: PhotoDaoBean, keyEvent: String) {
        // A new LiveData instance is set before the delete is started
        keyEventResult = MutableLiveData()
        viewModelScope.launch {
            photoRepository.deleteFile(photoDaoBean)
            // Only observers that subscribed after the swap above receive this keyEvent; any
            // attached to the earlier instance never see the delete result.
            keyEventResult.value = keyEvent
        }
    }

    fun sealIdenty(accessToken: String, body: HashMap<String, Any>) {
        viewModelScope.launch {
            val apiResult = withContext(Dispatchers.IO) {
                photoRepository.sealIdenty(accessToken = accessToken, map = body)
            }
            // Non-success results are dropped without any emission, so observers keep the last
            // recognized value.
            if (apiResult is ApiResult.Success) {
                (sealIdentyResult as MutableLiveData).value = apiResult.data
            }
        }
    }
}
