package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** The date of the last store review, under the key the help settings write when rating. */
class ReviewDateStorage(
    private val insensitiveKeyValueRepository: InsensitiveKeyValueRepository,
    private val ioDispatcher: CoroutineDispatcher
) {
    suspend fun saveReviewDate(millis: Long) = withContext(ioDispatcher) {
        insensitiveKeyValueRepository.edit().putLong(KEY_REVIEW_DATE, millis).apply()
    }

    suspend fun resetLastReviewDate() = withContext(ioDispatcher) {
        insensitiveKeyValueRepository.edit().remove(KEY_REVIEW_DATE).apply()
    }

    companion object {
        private const val KEY_REVIEW_DATE = "survey_recent_store_review_date"
    }
}
