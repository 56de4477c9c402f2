/*
 * Lets the user pick a theme from a list. The summary shows the stored theme name, or "Light" when
 * none is stored. A change is saved to shared preferences and to AppSettings, and when hosted by
 * SshNavigationDrawerActivity the activity is marked for recreation and recreated so the theme
 * takes effect.
 */
package com.server.auditor.ssh.client.settings.n;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.BasePreferenceController;

public class ThemePreferences extends BasePreferenceController implements Preference.OnPreferenceChangeListener {
    private ListPreference themePreference;

    public ThemePreferences(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    private void initThemePreference() {
        themePreference = (ListPreference) findPreference(R.string.settings_key_theme);
        themePreference.setSummary(sharedPreferences.getString(context.getString(R.string.settings_key_theme), "Light"));
        themePreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == themePreference) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(preference.getKey(), (String) newValue).apply();
            ((ListPreference) preference).setValue((String) newValue);
            AppSettings.getInstance().setTheme((String) newValue);
            themePreference.setSummary((String) newValue);
            // The check compares the exact class name, so a subclass of
            // SshNavigationDrawerActivity does not match, unlike an instanceof test. The flag is
            // set before recreate() is called.
            if ("com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity".equals(context.getClass().getName())) {
                AppSettings.setRecreateRequired(true);
                SshNavigationDrawerActivity navigationDrawerActivity = (SshNavigationDrawerActivity) context;
                navigationDrawerActivity.recreate();
            }
        }
        return false;
    }

    @Override
    public void initPreferences() {
        initThemePreference();
    }
}
