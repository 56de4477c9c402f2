/*
 * Shows the profile layout and sets the toolbar title from the fragment it contains.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener;
import com.server.auditor.ssh.client.navigation.updater.ToolbarTitleUpdater;

/** The user profile screen: its layout holds the UserProfileFragment; the title names the account. */
public class UserProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity);
        // The lookup must follow setContentView, since the fragment in content_frame comes from
        // that layout; that fragment must implement ScriptFieldListener or the cast fails.
        new ToolbarTitleUpdater(getSupportActionBar()).updateTitle(
                (ScriptFieldListener) getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }
}
