package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the full-screen activities: draws the content under a transparent status bar.
 */
public class TransparentStatusBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /** Theme code that this screen hands on to the flows it starts as "extraTheme"; 0 is the default. */
    public int getExtraTheme() {
        return 0;
    }

    /** Which content this screen draws; 0 is the default. */
    protected int getContentViewType() {
        return 0;
    }

    /** Status bar style that this screen asks for; 0 is the default. */
    protected int getStatusBarStyle() {
        return 0;
    }

    public void startGoogleSignInProcess(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
