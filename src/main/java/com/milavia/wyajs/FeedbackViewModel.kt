/*
 * Loads feedback text through the repository on the IO dispatcher, inside a coroutine started by
 * launchCoroutine. It then publishes the text to observers through message.
 */
package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData
import com.bvjkd.askdf.BeanSource
import com.bvjkd.askdf.nvmdk.ApiResult
import com.milavia.wyajs.palskz.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.data.repository.FeedbackRepository

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : BaseViewModel() {
    val message = MutableLiveData<String>()

    fun getFeedback(beanSup: BeanSource) = launchCoroutine {
        val result =
            withContext(Dispatchers.IO) { feedbackRepository.fetchFeedback(beanSup) }
        // Only a Success result updates message; any other result leaves the previous value
        // unchanged.
        if (result is ApiResult.Success) {
            message.value = result.data
        }
    }
}
