/*
 * Registers a user through the sign-up repository and reports the outcome to a SignUpCallback.
 * Only username, password and isLink reach the repository. The email, request code and provider id
 * are used only for analytics after a successful link sign-up. Each failing result maps to one
 * callback, and a network error is treated as a cancel.
 */
package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.repositories.auth.FirebaseSignUpUserRepository
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker

class FirebaseSignUpUserInteractor(
    private val firebaseSignUpUserRepository: FirebaseSignUpUserRepository,
    private val avoAnalytics: AnalyticsTracker,
    private val callback: SignUpCallback
) {

    suspend fun signUpUser(
        request_code: Int,
        emailAddress: String,
        username: String,
        password: String,
        isLink: Boolean,
        providerId: Int
    ) {
        val signUpResult = firebaseSignUpUserRepository.signUpUser(
            username,
            password,
            isLink
        )

        // Analytics fire only when the result is Success and isLink is true. Any success then
        // calls onSuccess, after the logging if it happened.
        if (signUpResult is FirebaseSignUpUserRepository.SignUpResult.Success) {
            if (isLink)
                avoAnalytics.logSignUp(
                    emailAddress,
                    avoAnalytics.mapRequestCode(request_code),
                    avoAnalytics.mapProviderId(providerId)
                )
            callback.onSuccess()
        } else {
            // NetworkError is reported through onCancel rather than showMessage. Any subtype
            // without its own branch shows the generic retry string.
            when (signUpResult) {
                is FirebaseSignUpUserRepository.SignUpResult.Failed -> {
                    callback.showMessage(signUpResult.message)
                }
                is FirebaseSignUpUserRepository.SignUpResult.Error -> {
                    callback.showMessage(signUpResult.exception.toString())
                }
                is FirebaseSignUpUserRepository.SignUpResult.ThrottledError -> {
                    callback.onThrottlingError(signUpResult.seconds)
                }
                is FirebaseSignUpUserRepository.SignUpResult.NetworkError -> {
                    callback.onCancel()
                }
                else -> {
                    callback.showMessage(TermiusApplication.getTermiusAppContext()
                        .getString(R.string.something_went_wrong_try_again_later))
                }
            }
        }
    }

    /**
     * Each signUpUser call invokes exactly one of these methods.
     */
    interface SignUpCallback {
        fun showMessage(message: String)
        fun onSuccess()
        fun onCancel()
        fun onThrottlingError(seconds: Int)
    }
}
