/*
 * Lists the S3 buckets reachable with the stored AWS keys and lets the user pick one.
 * onViewCreated reads the keys and region once from the activity-scoped AwsCredentialsViewModel,
 * calls listBuckets on the IO dispatcher and comes back to the main thread with a Result. A
 * success goes to showBuckets, which fills the ListView and wires taps, while a failure only shows
 * an error text. The pick goes to the BucketSelectListener that newInstance stored.
 */
package com.server.auditor.ssh.client.aws.buckets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.amazonaws.android.regions.Region
import com.amazonaws.android.services.s3.AmazonS3Client
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.model.Bucket
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPickerFragment.BucketSelectListener
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The buckets that the keys in AwsCredentialsViewModel reach. A tapped bucket goes to the
 * listener as an S3 connection.
 */
class BucketsListFragment : Fragment() {
    /**
     * Set only through newInstance; while it is null, taps on buckets do nothing.
     */
    private var callback: BucketSelectListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.aws_buckets_list_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val credentials = ViewModelProvider(requireActivity()).get(AwsCredentialsViewModel::class.java)
        // The values are read once here, and a null LiveData value becomes an empty string.
        val accessKey = credentials.accessKeyData().value.orEmpty()
        val secretKey = credentials.secretKeyData().value.orEmpty()
        // An unknown or empty region name gives no Region, so the SDK's default region is used
        // instead.
        val region = Region.getRegion(credentials.regionData().value.orEmpty())
            ?: Region.getRegion(Regions.DEFAULT_REGION)
        val message = view.findViewById<TextView>(R.id.buckets_message)
        // This is scoped to the view's lifecycle, so the request is cancelled with the view and
        // never touches a destroyed one.
        viewLifecycleOwner.lifecycleScope.launch {
            val buckets = withContext(Dispatchers.IO) {
                // runCatching turns any exception from building the client or from the call into a
                // failed Result instead of a crash.
                runCatching { AmazonS3Client(BasicAWSCredentials(accessKey, secretKey), region).listBuckets() }
            }
            buckets.onSuccess { list ->
                message.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                message.setText(R.string.aws_no_buckets)
                showBuckets(view.findViewById(R.id.buckets_list), list, accessKey, secretKey, region.name)
            }.onFailure {
                timber.log.Timber.d(it)
                message.visibility = View.VISIBLE
                message.setText(R.string.aws_buckets_not_listed)
            }
        }
    }

    private fun showBuckets(listView: ListView, buckets: List<Bucket>, accessKey: String, secretKey: String, region: String) {
        // map keeps the order, so a row's position is also the index of its Bucket in buckets.
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, buckets.map { it.name })
        listView.setOnItemClickListener { _, _, position, _ ->
            callback?.onBucketSelected(
                HostBucketWrapper(SftpFragment.S3Connection(accessKey, secretKey, buckets[position], region))
            )
        }
    }

    companion object {
        fun newInstance(callback: BucketSelectListener?): BucketsListFragment {
            val fragment = BucketsListFragment()
            fragment.callback = callback
            return fragment
        }
    }
}
