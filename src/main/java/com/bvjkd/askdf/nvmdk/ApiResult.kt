/*
 * Call outcome: Success carrying data, a caught Exception, or a plain message.
 */
package com.bvjkd.askdf.nvmdk

sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
    data class ErrorMessage(val message: String) : ApiResult<Nothing>()
}
