/*
 * Wires the help part of settings. The rate entry shows the current app version in its summary and
 * opens the store page, recording when and for which version the user went to review. The
 * visit-site entry opens the website only when some activity can handle the link, and otherwise
 * shows the URL in a dialog. The debug panel entry is hidden and given no click listener.
 */
package com.server.auditor.ssh.client.settings.n;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.debug.DebugPanelFragment;
import com.server.auditor.ssh.client.settings.BasePreferenceController;
import com.server.auditor.ssh.client.utils.AppVersionUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.StoreUrlUtils;

public class HelpPreferences  extends BasePreferenceController implements Preference.OnPreferenceClickListener {

    private final FragmentManager fragmentManager;

    private Preference rateItPreference;
    private Preference debugPanelPreference;
    private Preference visitSitePreference;

    public HelpPreferences(Context context,
                           FragmentManager fragmentManager,
                           PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
        this.fragmentManager = fragmentManager;
    }

    private void initRatePreference() {
        rateItPreference = findPreference(R.string.settings_key_rate_it);
        // The settings_rate_summary format string receives the current app version as its
        // argument.
        rateItPreference.setSummary(String.format(context.getString(R.string.settings_rate_summary),
                AppVersionUtils.getCurrentAppVersion(context.getApplicationContext())));
        rateItPreference.setOnPreferenceClickListener(this);
    }

    private void initDebugPanelPreference() {
        debugPanelPreference = findPreference(R.string.settings_key_debug_panel);
        debugPanelPreference.setVisible(false);
        // With a null listener, clicks on this entry do not reach onPreferenceClick, so its debug
        // branch is not reached through this entry.
        debugPanelPreference.setOnPreferenceClickListener(null);
    }

    private void initVisitSitePreference() {
        visitSitePreference = findPreference(R.string.settings_key_visit_site);
        visitSitePreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == rateItPreference) {
            String url = StoreUrlUtils.getStoreUrl(context.getApplicationContext());

            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // The analytics event fires before the launch, so it is counted even when no store app
            // or browser exists. The review date and version are stored only if startActivity did
            // not throw.
            try {
                AnalyticsTracker.getInstance().trackStoreReview();
                context.startActivity(intent);
                sharedPreferences.edit()
                        .putLong("survey_recent_store_review_date", System.currentTimeMillis())
                        .putString("last_reviewed_version", AppVersionUtils.getCurrentAppVersion(context.getApplicationContext()))
                        .apply();
            } catch (ActivityNotFoundException e) {
                // When nothing can open the link, the raw URL is shown so the user can open it
                // manually.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.message_could_not_open_browser)
                        .setMessage(uri.toString())
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
        else if (preference == visitSitePreference) {
            String url = context.getString(R.string.termius_web_site);
            Intent visitSiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Unlike the rate branch, this one checks for a handling activity before launching
            // instead of catching ActivityNotFoundException.
            if (visitSiteIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(visitSiteIntent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.message_could_not_open_browser)
                        .setMessage(url)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
        else if(preference == debugPanelPreference) {
            DebugPanelFragment debugPanelFragment = new DebugPanelFragment();
            // Adding the transaction to the back stack lets Back return from the debug panel to
            // settings.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, debugPanelFragment)
                    .addToBackStack(null)
                    .commit();
        }
        // Returning false leaves the click to the preference's default handling.
        return false;
    }

    @Override
    public void initPreferences() {
        initRatePreference();
        initVisitSitePreference();
        initDebugPanelPreference();
    }
}
