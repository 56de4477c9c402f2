package com.server.auditor.ssh.client.settings;

import android.os.Bundle;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.n.ThemePreferences;

/** The settings screen: one controller per category of res/xml/settings.xml. */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        new ThemePreferences(requireActivity(), category(R.string.settings_key_category_theme)).initPreferences();
    }

    private PreferenceCategory category(int keyResId) {
        return findPreference(getString(keyResId));
    }
}
