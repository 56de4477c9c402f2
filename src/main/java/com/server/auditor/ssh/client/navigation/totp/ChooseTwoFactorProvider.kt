/*
 * Lists the two-factor providers the presenter supplies and passes the chosen one on to the next
 * screen. The presenter is built from the flow's "action" argument. initView sets the title bar
 * and the list's layout manager, then tells the presenter the list is ready. Each showProviders
 * call installs a fresh adapter over the given list, and a tap on a row sends that provider's id
 * to the presenter. showCodeWithTimer moves on to the password screen, and back goes through the
 * presenter to navigateUp.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.auth.SecureCodeView
import com.server.auditor.ssh.client.models.TwoFactorProvider
import com.server.auditor.ssh.client.presenters.totp.ChooseTwoFactorProviderPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** The two-factor providers to choose from; the choice goes on to the password screen. */
class ChooseTwoFactorProvider : MvpAppCompatFragment(R.layout.choose_two_factor_provider_layout), SecureCodeView {

    private val presenter by moxyPresenter {
        // Moxy creates the presenter once for this screen. A missing "action" argument becomes an
        // empty string, but a screen with no arguments at all makes requireArguments throw.
        ChooseTwoFactorProviderPresenter(requireArguments().getString("action") ?: "")
    }

    override fun initView() {
        bindActionBar(R.string.choose_two_factor_provider_title) { presenter.onBackPressed() }
        requireView().findViewById<RecyclerView>(ViewIds.recycler_two_factor_providers).layoutManager =
            LinearLayoutManager(requireContext())
        // The layout manager must be in place before any rows can be laid out, so the presenter
        // hears that the list is ready only after it is set.
        presenter.onRecyclerReady()
    }

    override fun showProviders(providers: List<TwoFactorProvider>) {
        // A new adapter replaces any earlier one and captures the list as given, so changing the
        // rows means calling this again.
        requireView().findViewById<RecyclerView>(ViewIds.recycler_two_factor_providers).adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = providers.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.two_factor_provider_item, parent, false)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val provider = providers[position]
                    val item: View = holder.itemView
                    item.findViewById<ImageView>(ViewIds.two_factor_provider_icon).setImageResource(provider.logo)
                    item.findViewById<TextView>(ViewIds.two_factor_provider_name).setText(provider.name)
                    item.findViewById<TextView>(ViewIds.two_factor_provider_description).setText(provider.description)
                    // Only the id goes back; the presenter decides which screen follows.
                    item.setOnClickListener { presenter.onProviderClicked(provider.id) }
                }
            }
    }

    override fun showCodeWithTimer(action: String, providerId: Long) {
        // The password screen reads the flow action under "action" and the chosen provider under
        // "id".
        findNavController().navigate(R.id.action_chooseTwoFactorProvider_to_enter_password,
            bundleOf("action" to action, "id" to providerId))
    }

    /**
     * popBackStack returns false when there is nothing left to pop; then the whole flow ends with
     * RESULT_CANCELED.
     */
    override fun navigateUp() = navigateUpOrFinish(findNavController().popBackStack())
}
