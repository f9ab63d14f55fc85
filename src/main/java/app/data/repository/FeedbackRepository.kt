/*
 * Hands a feedback bean to ApiRepository and returns its ApiResult unchanged.
 */
package app.data.repository

import app.network.repository.ApiRepository
import com.bvjkd.askdf.BeanSource
import com.bvjkd.askdf.nvmdk.ApiResult

class FeedbackRepository(private val apiRepository: ApiRepository) {

    suspend fun fetchFeedback(bean: BeanSource): ApiResult<String> = apiRepository.feedback(bean)
}
