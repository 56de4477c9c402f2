/*
 * Hosts the debug panel defined by debug_panel_fragment_layout: a checkbox and several buttons,
 * each of which passes its event to DebugPanelPresenter. The presenter never holds this fragment
 * directly and only calls back through DebugPanelView. It calls initViews when it first attaches,
 * and it calls setWasSharedFlag after reading or removing the stored flag. Both callbacks defer
 * their work with launchWhenStarted, so they only touch the view hierarchy once the fragment has
 * started. The checkbox serves as both input and output: its listener writes the flag, and
 * setWasSharedFlag sets it from the stored value.
 */
package com.server.auditor.ssh.client.debug

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class DebugPanelFragment
    : MvpAppCompatFragment(R.layout.debug_panel_fragment_layout), DebugPanelView {

    // moxyPresenter exposes the presenter through a delegate, and the lambda only runs when Moxy
    // needs to create a new instance.
    val presenter by moxyPresenter { DebugPanelPresenter() }

    override fun initViews() {
        // launchWhenStarted suspends until the lifecycle reaches at least STARTED, so view is
        // already created when the lookups below run.
        lifecycleScope.launchWhenStarted {
            // Setting isChecked from setWasSharedFlag also fires this listener whenever the state
            // actually changes, so a stored true is written back through the presenter once.
            view!!.findViewById<AppCompatCheckBox>(ViewIds.was_groups_shared)
                .setOnCheckedChangeListener(this@DebugPanelFragment::onWasSharedCheckedChanged)

            view!!.findViewById<MaterialButton>(ViewIds.remove_was_shared_flag_button)
                .setOnClickListener(this@DebugPanelFragment::onRemoveWasSharedFlagClicked)
            view!!.findViewById<MaterialButton>(ViewIds.unshare_everything)
                .setOnClickListener(this@DebugPanelFragment::onUnshareEverythingClicked)
            view!!.findViewById<MaterialButton>(ViewIds.remember_last_review_date)
                .setOnClickListener(this@DebugPanelFragment::onRememberLastReviewDateClicked)
            view!!.findViewById<MaterialButton>(ViewIds.reset_last_review_date)
                .setOnClickListener(this@DebugPanelFragment::onResetLastReviewDateClicked)
            view!!.findViewById<MaterialButton>(ViewIds.set_rooted)
                .setOnClickListener(this@DebugPanelFragment::onSetRootedClicked)
            view!!.findViewById<MaterialButton>(ViewIds.reset_was_add_to_snippet_displayed)
                .setOnClickListener(this@DebugPanelFragment::onResetAddToSnippetsClicked)
        }
    }

    // Can be called by the presenter before the view exists, because the assignment waits for the
    // started state in the same way as initViews.
    override fun setWasSharedFlag(wasShared: Boolean) {
        lifecycleScope.launchWhenStarted {
            view!!.findViewById<AppCompatCheckBox>(ViewIds.was_groups_shared).isChecked =
                wasShared
        }
    }

    // Each check change reaches the presenter, whether the user made it or setWasSharedFlag did.
    private fun onWasSharedCheckedChanged(button: CompoundButton, checked: Boolean) {
        presenter.updateWasSharedFlag(checked)
    }

    private fun onRemoveWasSharedFlagClicked(v: View) {
        presenter.removeWasSharedFlag()
    }

    private fun onUnshareEverythingClicked(v: View) {
        presenter.onUnshareEverythingClicked()
    }

    private fun onRememberLastReviewDateClicked(v: View) {
        presenter.onRememberLastReviewDateClicked()
    }

    private fun onResetLastReviewDateClicked(v: View) {
        presenter.onResetLastReviewDateClicked()
    }

    private fun onSetRootedClicked(v: View) {
        presenter.onSetRootedPressed()
    }

    private fun onResetAddToSnippetsClicked(v: View) {
        presenter.onResetAddToSnippetsPresentedPressed()
    }
}
