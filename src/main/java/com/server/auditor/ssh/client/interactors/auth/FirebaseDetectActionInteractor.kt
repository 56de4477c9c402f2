/*
 * Asks the auth remote source what to do with an email address and forwards the answer to a
 * DetectActionCallback. detectAction sends an Action result to routeAction, which opens sign-in
 * (as a link or not) or sign-up depending on the action's type string. Every other result goes to
 * handleResult, which shows throttling, error or cancel feedback.
 */
package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.repositories.auth.AuthRemoteSource

class FirebaseDetectActionInteractor(
    private val firebaseDetectActionRepository: AuthRemoteSource,
    private val callback: DetectActionCallback
) {

    companion object {}

    suspend fun detectAction(emailAddress: String, token: String, requestCode: Int) {
        val detectResult = firebaseDetectActionRepository.detectAction(emailAddress)
        if (detectResult is AuthRemoteSource.DetectResult.Action)
            routeAction(detectResult, emailAddress, token, requestCode)
        else handleResult(detectResult)
    }

    /**
     * Action never reaches this method from detectAction. Any subtype without its own branch falls
     * to else and shows the generic retry string.
     */
    private fun handleResult(result: AuthRemoteSource.DetectResult) {
        when (result) {
            is AuthRemoteSource.DetectResult.Throttled -> {
                callback.showThrottlingError(result.seconds)
            }

            is AuthRemoteSource.DetectResult.Error -> {
                callback.showMessage(result.exception.toString())
            }

            is AuthRemoteSource.DetectResult.Failed -> {
                callback.showMessage(result.message)
            }

            is AuthRemoteSource.DetectResult.Cancelled -> {
                callback.onCancel()
            }

            else -> {
                callback.showMessage(TermiusApplication.getTermiusAppContext().getString(R.string.something_went_wrong_try_again_later))
            }
        }
    }

    private fun routeAction(
        successResult: AuthRemoteSource.DetectResult.Action,
        emailAddress: String,
        token: String,
        requestCode: Int
    ) {
        // Types are matched as exact strings. "link" and "sign-in" both go to openSignIn and
        // differ only in isLink, and any other type calls no callback at all.
        when (successResult.type) {
            "link" -> {
                callback.openSignIn(emailAddress, token, requestCode, isLink = true)
            }

            "sign-in" -> {
                callback.openSignIn(emailAddress, token, requestCode, isLink = false)
            }

            "sign-up" -> {
                callback.openSignUp(emailAddress, token, requestCode)
            }
        }
    }

    /**
     * Each detectAction call triggers exactly one of these methods, except when an Action carries
     * an unknown type.
     */
    interface DetectActionCallback {
        fun onCancel()
        fun showMessage(message: String)
        fun openSignUp(emailAddress: String, token: String, request_code: Int)
        fun openSignIn(emailAddress: String, token: String, requestCode: Int, isLink: Boolean)
        fun showThrottlingError(seconds: Int)
    }
}
