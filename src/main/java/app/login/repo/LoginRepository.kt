/*
 * Passes login and SMS requests to ApiRepository and returns its ApiResult as is. The success
 * checks change nothing, so callers must handle every result type themselves.
 */
package app.login.repo

import app.network.repository.ApiRepository
import com.bvjkd.askdf.LoginInfo
import com.bvjkd.askdf.nvmdk.ApiResult

class LoginRepository(private val loginRemoteDataSource: ApiRepository) {

    suspend fun login(headers: Map<String, Any>, phoneNumber: String, password: String): ApiResult<LoginInfo?> {
        val result = loginRemoteDataSource.login(headers, phoneNumber, password)
        if (result is ApiResult.Success) {
            // no extra handling on success
        }
        return result
    }

    /**
     * The star-projected result gives callers no typed payload, so they can only check which
     * result type came back.
     */
    suspend fun getSMS(headers: Map<String, Any>, phoneNumber: String, uid: String): ApiResult<*> {
        val result = loginRemoteDataSource.getSMS(headers, phoneNumber, uid)
        if (result is ApiResult.Success) {
            // no extra handling on success
        }
        return result
    }
}
