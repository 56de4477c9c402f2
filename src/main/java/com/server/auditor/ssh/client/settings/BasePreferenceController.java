package com.server.auditor.ssh.client.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.StringRes;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

/**
 * Base of the settings controllers: each one looks up and wires the preferences of one category
 * of the settings screen, which calls initPreferences once the category exists.
 */
public abstract class BasePreferenceController {
    protected final Context context;
    protected final SharedPreferences sharedPreferences;
    protected final PreferenceCategory preferenceCategory;

    public BasePreferenceController(Context context, PreferenceCategory preferenceCategory) {
        this.context = context;
        this.preferenceCategory = preferenceCategory;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected Preference findPreference(@StringRes int keyResId) {
        return preferenceCategory.findPreference(context.getString(keyResId));
    }

    protected abstract void initPreferences();
}
