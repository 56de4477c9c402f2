package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.RequireTwoFactorAuthPasswordPresenter

/**
 * Hosts the two-factor flow. The "startDestination" extra picks it: the plain flow chooses a
 * provider to enable, or asks the password to disable; any other value opens the configure intro
 * that a team's two-factor requirement shows.
 */
class RequireTwoFactorAuthActivity : TransparentStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val host = supportFragmentManager.findFragmentById(android.R.id.content) as NavHostFragment?
            ?: NavHostFragment().also {
                supportFragmentManager.beginTransaction().replace(android.R.id.content, it)
                    .setPrimaryNavigationFragment(it).commitNow()
            }
        val extras = intent.extras ?: Bundle()
        val navController = host.navController
        val graph = navController.navInflater.inflate(R.navigation.two_factor_auth_flow)
        graph.startDestination = when {
            extras.getString("startDestination") != PLAIN_DESTINATION -> R.id.configure_two_factor_auth
            extras.getString("action") == RequireTwoFactorAuthPasswordPresenter.ACTION_DISABLE -> R.id.enter_password
            else -> R.id.chooseTwoFactorProvider
        }
        navController.setGraph(graph, extras)
    }

    companion object {
        const val PLAIN_DESTINATION = "plainTwoFactorAuthDestination"
        const val resultCodeTwoFactorEnabled = 611835
        const val resultCodeTwoFactorDisabled = 611836
    }
}
