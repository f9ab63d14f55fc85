/*
 * Runs a login screen's two network requests, fetching an SMS code and logging in, and publishes
 * their outcomes as LiveData. Each method calls the repository on the IO dispatcher inside
 * launchCoroutine, then routes the ApiResult to a success LiveData or to errorMessage. Both
 * requests share errorMessage, so its value alone does not show which one failed.
 */
package com.valtanix.ryausid.login

import androidx.lifecycle.MutableLiveData

import com.bvjkd.askdf.LoginInfo
import com.bvjkd.askdf.nvmdk.ApiResult
import com.milavia.wyajs.palskz.BaseViewModel

import app.login.repo.LoginRepository

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.withContext

class LoginViewModel constructor(private val repository: LoginRepository) : BaseViewModel() {

    // 短信
    val smsResult = MutableLiveData<Any>()

    // 登录
    val loginResult = MutableLiveData<LoginInfo>()

    // 错误
    val errorMessage = MutableLiveData<String>()


    /**
     * 登录
     */
    fun login(map: Map<String, Any>, phone: String, code: String) = launchCoroutine {
        // The when matches on the value withContext returns, so no branch runs until the
        // repository call has finished.
        when (val result = withContext(Dispatchers.IO) {
            repository.login(map, phone, code)
        }) {
            is ApiResult.Success -> {
                // Assigning value, not posting, is valid because the network call ran on IO and
                // execution has resumed on the launchCoroutine context.
                loginResult.value = result.data
            }
            is ApiResult.Error -> {
                // Error holds a thrown exception and ErrorMessage plain text, but observers
                // receive either one as the same string.
                errorMessage.value = result.exception.message
            }
            is ApiResult.ErrorMessage -> {
                errorMessage.value = result.message
            }
        }
    }

    /**
     * 获取短信
     */
    fun getSMS(headers: Map<String, Any>, phone: String, from: String) = launchCoroutine {
        when (val result = withContext(Dispatchers.IO) {
            repository.getSMS(headers, phone, from)
        }) {
            is ApiResult.Success -> {
                // smsResult is typed Any, so the SMS response data is passed on without any type
                // check.
                smsResult.value = result.data
            }
            is ApiResult.Error -> {
                errorMessage.value = result.exception.message
            }
            is ApiResult.ErrorMessage -> {
                errorMessage.value = result.message
            }
        }
    }


}
