/*
 * Wraps one business-license call: invoking an instance hands the stored token and field map to
 * the view model's repository and returns its ApiResult as is.
 */
package com.milavia.wyajs

import com.bvjkd.askdf.BusinessLicenseResponse
import com.bvjkd.askdf.nvmdk.ApiResult
import java.util.HashMap

class BusinessLicenseRequest(
    private val viewModel: RecognitionViewModel,
    private val accessToken: String,
    private val body: HashMap<String, String>
) {

    suspend operator fun invoke(): ApiResult<BusinessLicenseResponse?> {
        val repository = viewModel.repository
        return repository.businessLicense(accessToken, body)
    }
}
