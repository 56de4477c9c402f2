package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents.LearnMoreSource

/**
 * The plans screen shown when premium features are locked, e.g. after a trial has expired. The
 * source tells which screen sent the user here.
 */
class TermiusTrialExpiredActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.termius_trial_expired_activity)
    }

    class Launcher {
        fun launch(context: Context, source: LearnMoreSource?) = start(context, source)
    }

    companion object {
        const val EXTRA_SOURCE = "learn_more_source"

        @JvmField
        val launcher = Launcher()

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, source: LearnMoreSource? = LearnMoreSource.LEARN_MORE) {
            context.startActivity(
                Intent(context, TermiusTrialExpiredActivity::class.java).putExtra(EXTRA_SOURCE, source)
            )
        }
    }
}
