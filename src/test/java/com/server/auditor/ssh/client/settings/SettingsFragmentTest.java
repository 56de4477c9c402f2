/*
 * Drives the settings screen inside a Robolectric-built drawer activity and checks four settings:
 * the theme choice, session notifications, the hidden debug panel entry in the help category, and
 * account logout. Each test builds the activity, reaches the settings fragment through
 * openSettings, acts on a preference, and then checks app state, the notification manager shadow,
 * the fragment in the content frame or the drawer header. The logout test first starts a local
 * ApiServer and points ApiClient at it through a system property. It also seeds a stored API key,
 * team flags and a synced host before the activity exists.
 */
package com.server.auditor.ssh.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import android.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.debug.DebugPanelFragment;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.settings.n.HelpPreferences;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Selects the settings item in the drawer menu, which queues a fragment transaction.
     * executePendingTransactions runs it at once, so the fragment in content_frame can be read
     * back. The cast throws if that frame holds another kind of fragment, and the result is null
     * if the frame is empty.
     */
    private static SettingsFragment openSettings(SshNavigationDrawerActivity activity) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.settings_item, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void themeChangeIsStoredAndRecreatesTheDrawer() {
        ActivityController<SshNavigationDrawerActivity> controller =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        SshNavigationDrawerActivity activity = controller.get();
        // callChangeListener only runs the preference's change listener with the new value, as a
        // user choice would. The value check below therefore relies on what that listener does
        // with the value.
        ListPreference theme = openSettings(activity).findPreference(activity.getString(R.string.settings_key_theme));

        theme.callChangeListener("Dark");
        // Idling the main looper runs any work the listener posted on the main thread, so the
        // recreation the checks expect has happened before they run.
        ShadowLooper.idleMainLooper();

        assertEquals("Dark", theme.getValue());
        assertTrue(AppSettings.getInstance().isDarkTheme());
        // controller.get() must now return a different instance from the first one, which shows
        // the activity was recreated. The new instance must also carry MODE_NIGHT_YES as its local
        // night mode.
        assertNotSame(activity, controller.get());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, controller.get().getDelegate().getLocalNightMode());
    }

    @Test
    public void notificationsSettingShowsAndTakesAwayTheSessionNotifications() {
        SshNavigationDrawerActivity activity =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // Allocates one terminal session so there is a session to notify about; the check below
        // expects exactly one notification.
        SessionManager.getInstance().allocateNextTerminalSessionId(null, new Connection("example.com", ConnectionType.ssh));
        SettingsFragment settings = openSettings(activity);
        CheckBoxPreference notifications = settings.findPreference(activity.getString(R.string.settings_key_notification));
        CheckBoxPreference expanded = settings.findPreference(activity.getString(R.string.settings_key_expanded_notification));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Turning the setting on must post one notification and enable the expanded-notification
        // box.
        notifications.callChangeListener(true);
        assertEquals(1, shadowOf(manager).size());
        assertTrue(expanded.isEnabled());
        // Checking the expanded box first gives the later checks meaning: turning notifications
        // off must clear it and disable it, not merely leave it unchecked.
        expanded.setChecked(true);

        notifications.callChangeListener(false);
        assertFalse(notifications.isChecked());
        assertFalse(expanded.isChecked());
        assertFalse(expanded.isEnabled());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void debugPanelIsHiddenInHelpAndOpensThroughItsEntry() {
        SshNavigationDrawerActivity activity =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        SettingsFragment settings = openSettings(activity);
        PreferenceCategory help = settings.findPreference(activity.getString(R.string.settings_key_category_help));
        // The debug entry exists in the help category but starts hidden, so it is reached below by
        // calling the click handler directly.
        Preference debugEntry = help.findPreference(activity.getString(R.string.settings_key_debug_panel));
        assertFalse(debugEntry.isVisible());

        // A HelpPreferences is built over the same help category and initialised, then handed the
        // hidden entry's click as if it had been tapped.
        HelpPreferences controller = new HelpPreferences(activity, activity.getSupportFragmentManager(), help);
        controller.initPreferences();
        controller.onPreferenceClick(debugEntry);
        // The click swaps the content frame through a fragment transaction. Running pending
        // transactions and idling the main looper lets the panel be created before its view is
        // searched.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        DebugPanelFragment panel = (DebugPanelFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // isShown requires the view and all its ancestors to be visible, so this checks that the
        // panel is on screen and not only inflated.
        assertTrue(panel.requireView().findViewById(R.id.was_groups_shared).isShown());
    }

    @Test
    public void logoutFromAccountSettingsEndsTheServerSessionAndTheHeaderShowsItAtOnce() throws Exception {
        ApiServer server = new ApiServer();
        // The address that start returns becomes the base URL ApiClient reads through
        // BASE_URL_PROPERTY, so the app's requests go to this local server.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        server.addAccount("user@example.com", "secret");
        AppSettings settings = AppSettings.getInstance();
        // The server's key for the account is stored and applied before the activity is built, so
        // the app starts with that account's key.
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey("user@example.com", server.apiKeyOf("user@example.com"), "salt", "hmac"));
        settings.apply();
        // The team-owner and sharing flags are set to true so the later check shows that logout
        // clears them.
        settings.getInsensitiveKeyValueRepository().edit()
                .putBoolean("sharing_available", true).putBoolean("team_owner", true).apply();
        // A host saved as synced gives logout local data to remove; the host list must be empty
        // afterwards.
        App.getInstance().getHostDBAdapter().add(new HostDBModel("web", null, "10.0.0.1", null, null, null,
                null, null, null), SyncableModel.STATUS_SYNCED);
        SshNavigationDrawerActivity activity =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        Preference logout = openSettings(activity).findPreference(activity.getString(R.string.settings_key_logout));
        assertEquals(activity.getString(R.string.settings_logout_title), logout.getTitle().toString());

        // Clicking logout opens a confirmation dialog, and its positive button starts the logout.
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View promo = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(2);
        // Logout finishes asynchronously. The loop idles the main looper and sleeps until the
        // header at index 2 shows, for at most 500 rounds of at least 10 ms each, which is about
        // five seconds. If the header never shows, the assertion below fails.
        for (int i = 0; i < 500 && promo.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Stopping the server before the assertions means a failed assertion does not leave it
        // running.
        server.stop();

        assertEquals(View.VISIBLE, promo.getVisibility());
        // Exactly one logout request must have reached the server for this account.
        assertEquals(1, server.logoutsOf("user@example.com"));
        assertFalse(settings.isLoggedIn());
        assertFalse(settings.isTeamOwner() || settings.isSharingAvailable());
        assertTrue(App.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().isEmpty());
        // Logout must also replace the settings fragment in the content frame.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
    }
}
