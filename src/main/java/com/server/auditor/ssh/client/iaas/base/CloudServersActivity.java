/*
 * Hosts a cloud import screen chosen by the launching intent's action: a fragment from
 * CloudFragments for "action_aws", or DigitalOceanImportFragment for "action_do". onCreate sets
 * the layout, the toolbar and a back stack listener before any fragment is shown. The toolbar
 * title follows the fragment in content_frame, which is cast to ScriptFieldListener. The title is
 * updated when a fragment is shown, after the back stack changes, and after recreation from saved
 * state.
 */
package com.server.auditor.ssh.client.iaas.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.aws.buckets.CloudFragments;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.digitalocean.ui.DigitalOceanImportFragment;
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener;
import com.server.auditor.ssh.client.utils.ThemeAttributes;
import com.server.auditor.ssh.client.utils.ToolbarTinter;

public class CloudServersActivity extends SshBaseFragmentActivity {

    private void registerBackStackListener() {
        // After a push or pop the fragment in content_frame changes, so its title is reapplied
        // here; every fragment placed there must implement ScriptFieldListener or the cast throws.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                CloudServersActivity activity = CloudServersActivity.this;
                FragmentManager fm = getSupportFragmentManager();
                ScriptFieldListener scriptListener =
                        (ScriptFieldListener) fm.findFragmentById(R.id.content_frame);
                activity.updateTitle(scriptListener);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ToolbarTinter.tint(toolbar, ThemeAttributes.getColor(this, R.attr.toolbarElementColor));
    }

    private void updateTitle(final ScriptFieldListener fragment) {
        if (fragment == null) {
            return;
        }
        // A title resource of 0 leaves the current title in place, and so does a missing action
        // bar.
        int titleResource = fragment.getTitleResId();
        if (getSupportActionBar() != null && titleResource != 0) {
            getSupportActionBar().setTitle(titleResource);
        }
    }

    protected void showFragment(Fragment fragment, boolean addToBackStack) {
        // The title is set before commit, because commit runs asynchronously and the new fragment
        // is not yet in content_frame when this line runs.
        updateTitle((ScriptFieldListener) fragment);
        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        fTransaction.replace(R.id.content_frame, fragment);
        if (addToBackStack) {
            fTransaction.addToBackStack(null);
        }
        fTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_servers_activity);
        setupToolbar();
        registerBackStackListener();
        String action = getIntent().getAction();
        // On recreation the fragment manager restores the existing fragment, so only the title is
        // refreshed; showing a new fragment here would replace the restored one.
        if (savedInstanceState != null) {
            updateTitle((ScriptFieldListener) getSupportFragmentManager().findFragmentById(R.id.content_frame));
            return;
        }

        switch (action) {
            case "action_aws": {
                // Both values are read with an empty array as the default; credentials count as
                // present only when both give non-empty strings, and that flag is passed to
                // CloudFragments.newInstance.
                KeyValueStorage storage = AppSettings.getInstance().getKeyValueStorage();
                final String accessKey = new String(storage.getData("613537C447A8182B3109229DB0C8", new byte[0]));
                final String secretKey = new String(storage.getData("61CEEB4A59130A82D768BC147474", new byte[0]));
                boolean credentialsExist = !TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(secretKey);
                final Fragment AWSFragment = CloudFragments.newInstance(credentialsExist);
                // false keeps the first fragment off the back stack, so there is no empty screen
                // to pop back to.
                showFragment(AWSFragment, false);
                break;
            }
            case "action_do":
                final Fragment DOFragment = new DigitalOceanImportFragment();
                showFragment(DOFragment, false);
                break;
            // Any other action leaves content_frame empty.
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow is handed to onBackPressed, so it follows the same path as the system
            // back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

}
