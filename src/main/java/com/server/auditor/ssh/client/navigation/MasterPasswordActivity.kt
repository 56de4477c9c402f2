package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Host of master_password_flow, opened when the server no longer takes the account's API key. The
 * master password is asked again; when local changes wait to be synced, the expired form also
 * lists what logging out would lose. Finishes with RESULT_LOGGED_IN or RESULT_LOGGED_OUT.
 */
class MasterPasswordActivity : TransparentStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        if (savedInstanceState != null) return
        val navController = Navigation.findNavController(this, R.id.main_content)
        val graph = navController.navInflater.inflate(R.navigation.master_password_flow)
        graph.setStartDestination(if (AppSettings.getInstance().hasUnsyncedData()) R.id.masterPasswordExpired else R.id.masterPassword)
        navController.setGraph(graph, bundleOf("email" to (AppSettings.getInstance().apiKey?.username ?: "")))
    }

    companion object {
        const val RESULT_LOGGED_IN = 191
        const val RESULT_LOGGED_OUT = 192

        /** Opens the flow once while the unauthorized answer stands. */
        @JvmStatic
        fun startForResult(activity: Activity, requestCode: Int) {
            TermiusApplication.setReLoginInProgress(true)
            activity.startActivityForResult(Intent(activity, MasterPasswordActivity::class.java), requestCode)
        }
    }
}
