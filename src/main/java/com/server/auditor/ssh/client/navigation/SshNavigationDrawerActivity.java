package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.digitalocean.ui.DigitalOceanImportFragment;
import com.server.auditor.ssh.client.directorypicker.DirectoryPickerFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;
import com.server.auditor.ssh.client.receivers.NetworkBroadcastReceiver;

public class SshNavigationDrawerActivity extends AppCompatActivity
        implements DirectoryPickerFragment.OnDirectoryPickedListener {

    private final NetworkBroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.inflateMenu(R.menu.drawer_menu);
        navigationView.setNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.directory_picker_item) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new DirectoryPickerFragment())
                        .addToBackStack(null)
                        .commit();
            } else if (item.getItemId() == R.id.digital_ocean_import_item) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new DigitalOceanImportFragment())
                        .addToBackStack(null)
                        .commit();
            }
            drawerLayout.closeDrawers();
            return true;
        });

        if (savedInstanceState == null && !AppSettings.getInstance().isOnboardingCompleted()) {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
    }

    @Override
    public void onDirectoryPicked(Host dir) {
        getSupportFragmentManager().popBackStack();
        Toast.makeText(this, getString(R.string.directory_picker_picked, dir.getLocalPath()),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        super.onStop();
    }
}
