package com.server.auditor.ssh.client.aws.buckets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener

/**
 * The AWS screen of CloudServersActivity: its R.id.container holds the keys form
 * (AmazonBucketsFragment), which replaces itself there with the bucket list. With saved
 * credentials the bucket list opens at once, and back returns to the form.
 */
class CloudFragments : Fragment(), ScriptFieldListener {

    override fun getTitleResId(): Int = R.string.amazon_s3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.cloud_fragments_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            return
        }
        // The form replaces itself through the activity's fragment manager, so it lives there too.
        val fragmentManager = requireActivity().supportFragmentManager
        fragmentManager.beginTransaction()
            .replace(R.id.container, AmazonBucketsFragment.newInstance(null)).commit()
        if (requireArguments().getBoolean(CREDENTIALS_EXIST)) {
            fragmentManager.beginTransaction()
                .replace(R.id.container, BucketsListFragment.newInstance(null))
                .addToBackStack(null).commit()
        }
    }

    companion object {
        private const val CREDENTIALS_EXIST = "credentials_exist"

        @JvmStatic
        fun newInstance(credentialsExist: Boolean): CloudFragments = CloudFragments().apply {
            arguments = Bundle().apply { putBoolean(CREDENTIALS_EXIST, credentialsExist) }
        }
    }
}
