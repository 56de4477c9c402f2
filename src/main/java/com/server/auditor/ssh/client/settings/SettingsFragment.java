/*
 * Builds the settings screen from one XML resource and hands each category to its own controller.
 * The XML is inflated before any controller is built, because each controller receives a category
 * looked up in the inflated screen.
 */
package com.server.auditor.ssh.client.settings;

import android.os.Bundle;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.n.AccountPreferences;
import com.server.auditor.ssh.client.settings.n.HelpPreferences;
import com.server.auditor.ssh.client.settings.n.NotificationPreferences;
import com.server.auditor.ssh.client.settings.n.ThemePreferences;

/** The settings screen: one controller per category of res/xml/settings.xml. */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        // Called through the base class: the account controller keeps initPreferences protected.
        BasePreferenceController account = new AccountPreferences(requireActivity(),
                getParentFragmentManager(), category(R.string.settings_key_category_account));
        account.initPreferences();
        // Each controller wires only the preferences inside the category it is given.
        new ThemePreferences(requireActivity(), category(R.string.settings_key_category_theme)).initPreferences();
        new NotificationPreferences(requireActivity(),
                category(R.string.settings_key_category_notifications)).initPreferences();
        new HelpPreferences(requireActivity(), getParentFragmentManager(),
                category(R.string.settings_key_category_help)).initPreferences();
    }

    /**
     * Looks up a category by the string resource of its key. findPreference returns null when the
     * key is absent from the inflated XML.
     */
    private PreferenceCategory category(int keyResId) {
        return findPreference(getString(keyResId));
    }
}
