/*
 * Controls two notification checkboxes. Toggling the main one starts or stops the foreground mode
 * of SessionManager, and it also resets the expanded-notification checkbox to unchecked, enabled
 * only while the main one is on.
 */
package com.server.auditor.ssh.client.settings.n;

import android.content.Context;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.BasePreferenceController;

public class NotificationPreferences extends BasePreferenceController implements Preference.OnPreferenceChangeListener {

    private CheckBoxPreference notificationPreference;
    private CheckBoxPreference expandedNotificationPreference;

    public NotificationPreferences(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    private void initExpandedNotificationPreference() {
        expandedNotificationPreference = (CheckBoxPreference) findPreference(R.string.settings_key_expanded_notification);
        expandedNotificationPreference.setOnPreferenceChangeListener(this);
    }

    private void initNotificationPreference() {
        notificationPreference = (CheckBoxPreference) findPreference(R.string.settings_key_notification);
        notificationPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ((CheckBoxPreference)preference).setChecked((Boolean) newValue);
        if (preference == notificationPreference) {
            // Cleared on every toggle of the main checkbox, in both directions. Turning the main
            // checkbox on therefore leaves expanded off but editable.
            expandedNotificationPreference.setChecked(false);
            expandedNotificationPreference.setEnabled((Boolean)newValue);

            if (((Boolean) newValue).booleanValue()) {
                SessionManager.getInstance().startForeground();
            } else {
                SessionManager.getInstance().stopForeground();
            }
        }

        return false;
    }

    /**
     * Both fields must be set before any change arrives, because the notification branch also
     * touches expandedNotificationPreference.
     */
    @Override
    public void initPreferences() {
        initNotificationPreference();
        initExpandedNotificationPreference();
    }
}
