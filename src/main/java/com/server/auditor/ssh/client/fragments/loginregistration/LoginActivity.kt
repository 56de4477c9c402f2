package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import androidx.navigation.NavGraph
import androidx.navigation.Navigation
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity

/**
 * Host of the log-in, sign-up and single sign-on flows. The intent's action picks the flow, its
 * extras are the first screen's arguments, and the screens finish it with their result code
 * (1 logged in, 2 logged in with a trial account, RESULT_CANCELED).
 */
class LoginActivity : TransparentStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // "extraTheme" is a theme code: 1 asks for the screens' own action bars.
        if (intent.getIntExtra(EXTRA_THEME, 0) == 1) setTheme(R.style.LoginTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        if (savedInstanceState != null) return

        val navController = Navigation.findNavController(this, R.id.main_content)
        val graph = navController.navInflater.inflate(R.navigation.authentication_flow)
        when (intent.action) {
            REGISTRATION_FLOW_ACTION -> graph.setStartDestination(R.id.registration)
            SINGLE_SIGN_ON_FLOW_ACTION -> {
                val ssoGraph = graph.findNode(R.id.single_sign_on_flow) as NavGraph
                // 0 opens the passphrase explanation, 1 the sign-in screen.
                when (intent.getIntExtra(NAVIGATION_START_DESTINATION, -1)) {
                    0 -> ssoGraph.setStartDestination(R.id.passphraseExplanation)
                    1 -> ssoGraph.setStartDestination(R.id.singleSignOnSignIn)
                }
                graph.setStartDestination(R.id.single_sign_on_flow)
            }
            else -> graph.setStartDestination(R.id.login)
        }
        // The header starts the login with no extras: the screens then take their defaults.
        navController.setGraph(graph, intent.extras ?: Bundle())
    }

    companion object {
        const val LOGIN_FLOW_ACTION = "loginFlowAction"
        const val REGISTRATION_FLOW_ACTION = "registrationFlowAction"
        const val SINGLE_SIGN_ON_FLOW_ACTION = "singleSignOnFlowAction"
        const val EXTRA_THEME = "extraTheme"
        const val NAVIGATION_START_DESTINATION = "navigationStartDestination"
    }
}
