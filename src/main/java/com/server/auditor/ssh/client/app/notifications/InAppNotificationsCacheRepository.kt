/*
 * Saves the notification cache as one Gson JSON string under a single preferences key and reads it
 * back as CachedData. listen registers a listener that reacts only to that key and returns it;
 * that same object must later go to stopListening, or it stays registered.
 */
package com.server.auditor.ssh.client.app.notifications

import android.content.SharedPreferences
import com.google.gson.Gson
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository

/** Keeps the cached in-app notifications as JSON in the plain preferences. */
class InAppNotificationsCacheRepository(
    private val preferences: InsensitiveKeyValueRepository,
    private val gson: Gson
) {
    sealed class Result<out T> {
        data class Success<T>(val value: T) : Result<T>()
        object Empty : Result<Nothing>()
    }

    fun loadCache(): Result<InAppNotificationsCache.CachedData> {
        // A missing value gives Empty, not a Success with an empty list, so callers handle both;
        // stored text that Gson cannot parse throws instead of giving Empty.
        val json = preferences.getString(KEY, null) ?: return Result.Empty
        return Result.Success(gson.fromJson(json, InAppNotificationsCache.CachedData::class.java))
    }

    fun saveCache(data: InAppNotificationsCache.CachedData) {
        preferences.edit().putString(KEY, gson.toJson(data)).apply()
    }

    /** Calls onChange (on the main thread) whenever the kept notifications change or go. */
    fun listen(onChange: () -> Unit) = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == KEY) onChange()
    }.also(preferences::registerOnSharedPreferenceChangeListener)

    fun stopListening(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.unregisterOnSharedPreferenceChangeListener(listener)

    private companion object {
        const val KEY = "in_app_notifications_cache"
    }
}
