package com.milavia.wyajs

import java.util.HashMap

class BusinessLicenseRequest(
    private val viewModel: RecognitionViewModel,
    private val accessToken: String,
    private val body: HashMap<String, Any>
) {

    /**
     * No dispatcher switch here; the caller chooses the context the repository call runs on.
     */
    suspend operator fun invoke(): Any {
        val repository = viewModel.repository
        return repository.businessLicense(accessToken, body)
    }
}
