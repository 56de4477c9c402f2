package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment;
import com.server.auditor.ssh.client.models.Host;

/**
 * The source row of a file panel: a tap opens the tabbed picker (local directory, hosts, S3
 * buckets) in R.id.container, below the activity's tabLayout that the picker fills.
 */
public class SftpSourcePickerActivity extends AppCompatActivity implements HostPickerFragment.HostSelectListener {
    private HostPickerItem sourceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_picker_activity);
        sourceItem = new HostPickerItem(this, getSupportFragmentManager(), R.id.container,
                HostListFragment.Mode.SFTP, this);
        sourceItem.attachTo(findViewById(R.id.host_picker_container));
        sourceItem.setHostText(getString(R.string.choose_host));
    }

    @Override
    public void onHostSelected(Host host) {
        // The row draws no text for a source that is not stored, such as a local directory.
        if (host.getId() == 0L) {
            sourceItem.setHostText(host.getLocalPath());
        }
    }
}
