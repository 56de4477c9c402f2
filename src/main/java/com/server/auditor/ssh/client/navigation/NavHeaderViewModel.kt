package com.server.auditor.ssh.client.navigation

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCacheRepository
import com.server.auditor.ssh.client.app.repositories.HostHolder
import com.server.auditor.ssh.client.app.repositories.KeyValueRepository
import com.server.auditor.ssh.client.app.repositories.SessionState
import com.server.auditor.ssh.client.app.repositories.TerminalRepository
import com.server.auditor.ssh.client.repositories.AnalyticsRepository

/** The navigation header's state, from the in-app notifications kept for a signed-in user. */
class NavHeaderViewModel(
    private val notificationsCache: InAppNotificationsCacheRepository,
    private val hostHolder: HostHolder,
    private val sessionState: SessionState,
    private val keyValueRepository: KeyValueRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val terminalRepository: TerminalRepository,
    private val appSettings: AppSettings
) {

    /**
     * "medium" while a signed-in user has unread notifications kept, else "none"; read again while
     * observed whenever the kept notifications change (fetched with the profile, answered, or
     * forgotten at log out).
     */
    fun getHeaderState(): LiveData<NavHeaderState> = object : MutableLiveData<NavHeaderState>(readHeaderState()) {
        private var listener: SharedPreferences.OnSharedPreferenceChangeListener? = null

        override fun onActive() {
            listener = notificationsCache.listen { postValue(readHeaderState()) }
        }

        override fun onInactive() {
            listener?.let(notificationsCache::stopListening)
        }
    }

    private fun readHeaderState(): NavHeaderState {
        val cache = notificationsCache.loadCache()
        val hasNotifications = cache is InAppNotificationsCacheRepository.Result.Success &&
            cache.value.notifications.isNotEmpty()
        val level = if (sessionState.isLoggedIn() && keyValueRepository.isAvailable() && hasNotifications) "medium" else "none"
        return NavHeaderState(level)
    }
}
