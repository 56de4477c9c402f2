/*
 * Collects an S3 access key, secret key, optional bucket name and region, and checks them against
 * the storage service before passing a connection on. Text fields write into a view model shared
 * with the hosting activity, and observers on that model write values back into the fields only
 * when they differ, so the two stay in step without looping. Pressing the view button validates
 * the keys, resolves a region and runs the network check on a single background thread. On success
 * it saves the credentials if the switch allows, then either opens the bucket list (no bucket
 * name) or reports the named bucket to the listener; failures mark fields with errors on the main
 * thread.
 */
package com.server.auditor.ssh.client.aws.buckets

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.android.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.android.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.Bucket
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPickerFragment.BucketSelectListener
import com.server.auditor.ssh.client.iaas.aws.RegionPickerDialog
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import com.server.auditor.ssh.client.ui.base.BaseFragment
import com.server.auditor.ssh.client.utils.TextWatcherAdapter
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * Built through newInstance, the only place the bucket selection listener is set; field values
 * live in the shared view model rather than in this object.
 */
class AmazonBucketsFragment() : BaseFragment() {
    /**
     * Both validators are created in onViewCreated and used only by showValidationErrors to flag
     * empty key fields.
     */
    private lateinit var accessKeyValidationManager: FieldValidator
    private lateinit var secretTokenValidationManager: FieldValidator

    /**
     * One worker thread wrapped as a dispatcher, so S3 calls run off the main thread and queue one
     * after another; onDestroy closes it.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    /**
     * A supervisor job keeps the scope usable after a child coroutine fails, so a later button
     * press can still launch a new check.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(dispatcher + job)

    /**
     * Assigned in onCreate from the hosting activity; every view and click method below reads it,
     * so it must be set before they run.
     */
    private lateinit var awsCredentialsViewModel: AwsCredentialsViewModel

    /**
     * When null, a successful named-bucket check has nobody to notify and the safe call skips it.
     */
    private var callback: BucketSelectListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return attachContentView(inflater.inflate(R.layout.aws_import_layout, container, false))
    }

    /**
     * Runs after onViewCreated, so requireView already returns the inflated layout that initViews
     * looks up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated( savedInstanceState)
        initViews()
    }

    /**
     * Stores credentials only while the save toggle in the view model is on. It is called only
     * after an S3 call succeeds, so rejected keys are never stored. The region passed in is the
     * resolved one, so the default region is stored when none was chosen.
     */
    private fun saveCredentials(
        accessKey: String,
        secretKey: String,
        bucketName: String,
        region: String
    ) {
        if (awsCredentialsViewModel.isSaveEnabled()) {
            awsCredentialsViewModel.storeCredentials(
                accessKey,
                secretKey,
                bucketName,
                region
            )
        }
    }

    private fun initViews() {
        // The inflater takes the container's context so the action layout inflates with the same
        // theme as its parent.
        val inflater = LayoutInflater.from(
            requireView().findViewById<FrameLayout>(R.id.import_action_container).context
        )
        // Clearing the container first keeps repeated calls from stacking copies of the action
        // layout.
        requireView().findViewById<FrameLayout>(R.id.import_action_container).removeAllViews()
        inflater.inflate(
            R.layout.aws_view_buckets_action_layout,
            requireView().findViewById<ViewGroup>(R.id.import_action_container),
            true
        )
        // The switch state is set before its listener is attached, so this initial assignment does
        // not call setSaveEnabled.
        requireView().findViewById<SwitchCompat>(R.id.save_credentials_switch)
            .isChecked = awsCredentialsViewModel.isSaveEnabled()
        requireView().findViewById<SwitchCompat>(R.id.save_credentials_switch).setOnCheckedChangeListener { compoundButton: CompoundButton, checked: Boolean ->
            onSaveCredentialsChanged(
                compoundButton,
                checked
            )
        }
        requireView().findViewById<MaterialButton>(R.id.view_buckets_button)
            .setOnClickListener { onViewBucketsClicked() }
    }

    private fun onSaveCredentialsChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        awsCredentialsViewModel.setSaveEnabled(isChecked)
    }

    private fun onViewBucketsClicked() {
        validateAndConnect()
    }

    /**
     * Reads the keys from the view model, not the fields: when both are non-empty the switch is
     * hidden, and when either is null or empty it is shown. Called after keys are pushed into the
     * fields from the model and after credentials are forgotten.
     */
    private fun updateSaveSwitchVisibility() {
        val accessKey = awsCredentialsViewModel.accessKeyData().getValue()
        val secretKey = awsCredentialsViewModel.secretKeyData().getValue()

        if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(secretKey)) {
            requireView().findViewById<SwitchCompat>(R.id.save_credentials_switch).visibility = View.GONE
        } else {
            requireView().findViewById<SwitchCompat>(R.id.save_credentials_switch).visibility = View.VISIBLE
        }

    }

    private fun validateAndConnect() {
        AnalyticsTracker.getInstance().trackEvent()
        // Null LiveData values become empty strings, so the checks below treat missing and blank
        // input alike.
        val accessKey = awsCredentialsViewModel.accessKeyData().getValue() ?: ""
        val secretKey = awsCredentialsViewModel.secretKeyData().getValue() ?: ""
        val bucketName = awsCredentialsViewModel.bucketNameData().getValue() ?: ""
        val regionName = awsCredentialsViewModel.regionData().getValue() ?: ""
        if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(secretKey)) {
            requireView().findViewById<MaterialEditText>(R.id.editForAccessKey).error = null
            requireView().findViewById<MaterialEditText>(R.id.editForSecretKey).error = null
            // An empty region name, for example when no region was picked, falls back to the SDK
            // default region; a non-empty name is looked up as given.
            val region = if (regionName.isNotEmpty()) {
                Region.getRegion(regionName)
            } else {
                Region.getRegion(Regions.DEFAULT_REGION)
            }
            // An unknown region name yields no region; it is reported instead of crashing.
            if (region == null) {
                Toast.makeText(activity, R.string.incorrect_region, Toast.LENGTH_LONG).show()
                return
            }
            val awsCredentials = BasicAWSCredentials(accessKey, secretKey)

            // The client and network call run on the single-thread dispatcher; every view or
            // fragment change is switched back to the main thread with withContext.
            scope.launch {
                val client = AmazonS3Client(awsCredentials, region)
                // With no bucket name, listing all buckets serves as the credential check, and
                // success opens the bucket list screen.
                if (bucketName.isEmpty()) {
                    try {
                        client.listBuckets()
                        withContext(Dispatchers.Main) {
                            saveCredentials(accessKey, secretKey, bucketName, region.name)
                            replaceWithBucketsFragment()
                        }
                        // Reached only if listBuckets and the main-thread block did not throw.
                        AnalyticsTracker.getInstance().trackSuccess()
                    } catch (awsS3Exceptions: RuntimeException) {
                        AnalyticsTracker.getInstance().trackError(awsS3Exceptions.message)
                        withContext(Dispatchers.Main) { showAccessErrors(awsS3Exceptions) }
                    }
                } else {
                    // With a bucket name, listing that bucket's objects checks access to it.
                    // Success saves credentials and hands the listener an S3 connection for that
                    // bucket, and this screen stays in place.
                    try {
                        client.listObjects(bucketName)
                        withContext(Dispatchers.Main) {
                            saveCredentials(accessKey, secretKey, bucketName, region.name)
                            AnalyticsTracker.getInstance().trackSuccess()
                            callback?.onBucketSelected(
                                HostBucketWrapper(
                                    SftpFragment.S3Connection(
                                        accessKey, secretKey, Bucket(bucketName), region.name
                                    )
                                )
                            )
                        }
                    } catch (awsS3Exception: RuntimeException) {
                        AnalyticsTracker.getInstance().trackError(awsS3Exception.message)
                        // Unlike the bucket-list branch, this error path also marks the bucket
                        // name field.
                        withContext(Dispatchers.Main) { showListErrors(awsS3Exception) }
                    }
                }
            }

        } else {
            // With either key empty no network call is made; only field errors and the region
            // notice are shown.
            showValidationErrors()
        }
    }

    /**
     * Each validator gets the required-field message and the matching emptiness check. A separate
     * toast appears when no region is stored in the view model.
     */
    private fun showValidationErrors() {
        accessKeyValidationManager.validate(R.string.required_field) { s: String? ->
            isAccessKeyValid(
                s
            )
        }
        secretTokenValidationManager.validate(R.string.required_field) { s: String? ->
            isSecretKeyValid(
                s
            )
        }
        if (TextUtils.isEmpty(awsCredentialsViewModel.regionData().getValue())) {
            Toast.makeText(activity, R.string.incorrect_region, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Null and empty both fail; a string of spaces passes. isSecretKeyValid below applies the same
     * rule.
     */
    private fun isAccessKeyValid(accessKey: String?): Boolean {
        return !accessKey.isNullOrEmpty()
    }

    private fun isSecretKeyValid(secretToken: String?): Boolean {
        return !secretToken.isNullOrEmpty()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.aws_import_menu, menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the view model to the activity lets its values outlive this fragment, for
        // example when it is replaced and later recreated.
        activity?.let { activity -> awsCredentialsViewModel = ViewModelProvider(activity).get(AwsCredentialsViewModel::class.java) }
        val keyValueStorage = AppSettings.getInstance().keyValueStorage
        // The forget-credentials menu is only offered when stored keys exist
        val isCredentialsSaved = (keyValueStorage.getData("613537C447A8182B3109229DB0C8", ByteArray(0)).isNotEmpty() || keyValueStorage.getData("61CEEB4A59130A82D768BC147474", ByteArray(0)).isNotEmpty())
        // A missing storage entry reads back as the empty default array, so the menu is shown only
        // when at least one entry holds bytes.
        setHasOptionsMenu(isCredentialsSaved)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Only the forget item is handled here and returns true; its work waits for confirmation
        // in the dialog callback.
        return when (menuItem.itemId) {
            R.id.forget_aws_credentials -> {
                ConfirmDialogs.showForgetCredentialsDialog(activity) { dialog: DialogInterface?, which: Int ->
                    onForgetCredentialsConfirmed(
                        menuItem,
                        dialog!!,
                        which
                    )
                }
                true
            }
            else -> false
        }
    }

    /**
     * Credentials are cleared before the switch is refreshed, so updateSaveSwitchVisibility reads
     * the cleared values. The menu item is then hidden because nothing stored is left to forget.
     */
    private fun onForgetCredentialsConfirmed(item: MenuItem, dialog: DialogInterface, int: Int) {
        dialog.dismiss()
        awsCredentialsViewModel.clearCredentials()
        updateSaveSwitchVisibility()
        item.isVisible = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(R.id.regionLayout)
            .setOnClickListener { onRegionLayoutClicked() }
        // Fields are filled from the model before the text watchers are attached, so these initial
        // setText calls do not write back into the model.
        view.findViewById<MaterialEditText>(R.id.editForAccessKey).setText(awsCredentialsViewModel.accessKeyData().getValue())
        view.findViewById<MaterialEditText>(R.id.editForSecretKey).setText(awsCredentialsViewModel.secretKeyData().getValue())
        view.findViewById<MaterialEditText>(R.id.specific_bucket_name).setText(awsCredentialsViewModel.bucketNameData().getValue())
        // Each edit clears the field's error and writes the text into the model. The model's
        // observer then sees the text already matches and skips setText, which stops a feedback
        // loop. The two watchers below follow the same pattern.
        view.findViewById<MaterialEditText>(R.id.editForAccessKey)
            .addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    super.afterTextChanged(s)
                    requireView().findViewById<MaterialEditText>(R.id.editForAccessKey).error = null
                    awsCredentialsViewModel.accessKeyData().setValue(s.toString())
                }
            })
        view.findViewById<MaterialEditText>(R.id.editForSecretKey)
            .addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    super.afterTextChanged(s)
                    requireView().findViewById<MaterialEditText>(R.id.editForSecretKey).error = null
                    awsCredentialsViewModel.secretKeyData().setValue(s.toString())
                }
            })
        view.findViewById<MaterialEditText>(R.id.specific_bucket_name)
            .addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    super.afterTextChanged(s)
                    requireView().findViewById<MaterialEditText>(R.id.specific_bucket_name).error = null
                    awsCredentialsViewModel.bucketNameData().setValue(s.toString())
                }
            })

        run {
            // Validators are created here because they need the field views, which exist only
            // after the view is created.
            accessKeyValidationManager = FieldValidator(view.findViewById(R.id.editForAccessKey))
            secretTokenValidationManager = FieldValidator(view.findViewById(R.id.editForSecretKey))
        }

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // never call requireView on a dead view.
        awsCredentialsViewModel.accessKeyData().observe(viewLifecycleOwner) { it: String? ->
            onAccessKeyChanged(
                it
            )
        }
        awsCredentialsViewModel.secretKeyData().observe(viewLifecycleOwner) { it: String? ->
            onSecretKeyChanged(
                it
            )
        }
        awsCredentialsViewModel.regionData().observe(viewLifecycleOwner) { it: String? ->
            onRegionChanged(
                it
            )
        }
        awsCredentialsViewModel.bucketNameData().observe(viewLifecycleOwner) { it: String? ->
            onBucketNameChanged(
                it
            )
        }
    }

    private fun onRegionLayoutClicked() {
        openRegionChooser()
    }

    private fun onAccessKeyChanged(accessKey: String?) {
        accessKey?.let { setAccessKeyText(it) }
    }

    private fun onSecretKeyChanged(secretKey: String?) {
        secretKey?.let { setSecretKeyText(it) }
    }

    private fun onRegionChanged(region: String?) {
        region?.let { setRegionText(it) }
    }

    private fun onBucketNameChanged(bucketName: String?) {
        bucketName?.let { setBucketNameText(it) }
        // The region label is disabled while a bucket name is set: "logs" disables it, while null
        // or "" enables it.
        requireView().findViewById<TextView>(R.id.regionTextView).isEnabled = TextUtils.isEmpty(bucketName)
    }

    private fun setAccessKeyText(accessKey: String) {
        // Comparing first avoids a redundant setText that would fire the text watcher again; the
        // switch visibility is refreshed only on a real change. setSecretKeyText and
        // setBucketNameText use the same check.
        if (requireView().findViewById<MaterialEditText>(R.id.editForAccessKey).text.toString() != accessKey) {
            requireView().findViewById<MaterialEditText>(R.id.editForAccessKey).setText(accessKey)
            updateSaveSwitchVisibility()
        }
    }

    /**
     * An empty region shows the choose-region placeholder, and any other value is shown as is.
     * Each write happens only when the visible text differs.
     */
    private fun setRegionText(region: String?) {
        val regionDefault = getString(R.string.choose_region)
        if (TextUtils.isEmpty(region) && regionDefault != requireView().findViewById<TextView>(R.id.regionTextView).text.toString()) {
            requireView().findViewById<TextView>(R.id.regionTextView).setText(R.string.choose_region)
        }
        if (!TextUtils.isEmpty(region) && requireView().findViewById<TextView>(R.id.regionTextView).text.toString() != region) {
            requireView().findViewById<TextView>(R.id.regionTextView).text = region
        }
    }

    private fun setSecretKeyText(secretKey: String) {
        if (requireView().findViewById<MaterialEditText>(R.id.editForSecretKey).text.toString() != secretKey) {
            requireView().findViewById<MaterialEditText>(R.id.editForSecretKey).setText(secretKey)
            updateSaveSwitchVisibility()
        }
    }

    private fun setBucketNameText(bucketName: String) {
        if (requireView().findViewById<MaterialEditText>(R.id.specific_bucket_name).text.toString() != bucketName) {
            requireView().findViewById<MaterialEditText>(R.id.specific_bucket_name).setText(bucketName)
        }
    }

    private fun replaceWithBucketsFragment() {
        // The transaction is committed only when the fragment is at least STARTED; otherwise the
        // successful check opens no screen. The listener is passed on to the list screen.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val activity = activity
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.container, BucketsListFragment.newInstance(callback))?.commit()
        }
    }

    override fun onDestroy() {
        // The job is cancelled before the dispatcher is closed, so pending coroutines stop before
        // their thread is released; after this the scope cannot run work.
        job.cancel()
        dispatcher.close()
        super.onDestroy()
    }

    private fun openRegionChooser() {
        RegionPickerDialog(activity).show()
    }

    /**
     * The failure is always logged, but field errors are set only while the fragment is RESUMED.
     * Both key fields get errors because the check cannot tell which key was wrong.
     */
    private fun showAccessErrors(awsS3Exception: RuntimeException) {
        timber.log.Timber.d(awsS3Exception)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            requireView().findViewById<MaterialEditText>(R.id.editForAccessKey)
                .error = getString(R.string.aws_s3_access_key_invalid)
            requireView().findViewById<MaterialEditText>(R.id.editForSecretKey)
                .error = getString(R.string.aws_s3_secret_token_invalid)
        }
    }

    /**
     * Same as showAccessErrors, but it also flags the bucket name, since a named-bucket check can
     * also fail on that bucket.
     */
    private fun showListErrors(awsS3Exceptions: RuntimeException) {
        timber.log.Timber.d(awsS3Exceptions)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            requireView().findViewById<MaterialEditText>(R.id.editForAccessKey)
                .error = getString(R.string.aws_s3_access_key_invalid)
            requireView().findViewById<MaterialEditText>(R.id.editForSecretKey)
                .error = getString(R.string.aws_s3_secret_token_invalid)
            requireView().findViewById<MaterialEditText>(R.id.specific_bucket_name)
                .error = getString(R.string.aws_s3_specific_bucket_name_invalid)
        }
    }

    companion object {
       /**
        * The listener is stored directly on the new instance and is not placed in the fragment's
        * arguments.
        */
       fun newInstance(callback: BucketSelectListener?): AmazonBucketsFragment {
            val fragment = AmazonBucketsFragment()
            fragment.callback = callback
            return fragment
        }
    }
}
