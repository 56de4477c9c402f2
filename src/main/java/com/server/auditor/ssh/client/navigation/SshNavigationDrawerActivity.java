/*
 * Main drawer screen. Its menu swaps fragments into the content frame or starts other activities,
 * and the account header and the toggle's dot follow shared state. It watches the account state to
 * dismiss the logout dialog and to open the expired-team-trial screen at most once per fresh
 * creation. While started, it listens to sync callbacks, the event bus and connectivity changes. A
 * stored unauthorized flag leads to the master-password flow, and a guard keeps only one flow open
 * at a time. onStart and onStop pair every registration, so none outlives the visible screen.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.SyncPanelViewHolder;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.fragments.team.WhoIsInTermiusFragment;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCache;
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCacheRepository;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.interactor.BillingPresenter;
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.directorypicker.DirectoryPickerFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPickerFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.SftpSourcePickerActivity;
import com.server.auditor.ssh.client.fragments.snippets.CreateSnippet;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.totp.TwoFactorEnableArgs;
import com.server.auditor.ssh.client.navigation.updater.ToolbarTitleUpdater;
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener;
import com.server.auditor.ssh.client.models.GuestState;
import com.server.auditor.ssh.client.models.NoHeaderState;
import com.server.auditor.ssh.client.models.TeamState;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;
import com.server.auditor.ssh.client.onboarding2.survey.RateUsFlow;
import com.server.auditor.ssh.client.onboarding2.survey.SurveyFeedbackHandler;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.network.NetworkListener;
import com.server.auditor.ssh.client.receivers.NetworkBroadcastReceiver;
import com.server.auditor.ssh.client.repositories.AnalyticsEvents;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.settings.SettingsFragment;
import com.server.auditor.ssh.client.terminals.TerminalsFragment;
import com.server.auditor.ssh.client.terminals.TerminalsNavigator;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.widget.NotificationDotDrawable;

import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;
import java.util.List;
import org.greenrobot.eventbus.ThreadMode;
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder;

public class SshNavigationDrawerActivity extends AppCompatActivity
        implements DirectoryPickerFragment.OnDirectoryPickedListener,
        HostPickerFragment.HostSelectListener, NetworkListener {

    /**
     * Created with the activity but registered only between onStart and onStop. It reports to this
     * activity as its NetworkListener.
     */
    private final NetworkBroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
    private BillingPresenter account;
    private ProgressDialogBuilder logoutProgress;
    /**
     * The request code for MasterPasswordActivity. onActivityResult ignores every other code.
     */
    private static final int REQUEST_MASTER_PASSWORD = 191;
    /**
     * Set when the master-password flow starts and cleared when its result arrives, so repeated
     * unauthorized callbacks do not stack a second flow.
     */
    private boolean askingMasterPassword;
    /**
     * The callback's code and data are ignored. Every sync callback simply re-checks the stored
     * unauthorized flag.
     */
    private final SyncCallbackResultReceiver unauthorizedListener = (code, data) -> askMasterPasswordIfUnauthorized();
    /**
     * True from the start on re-creation, and set once the team-trial screen has been opened.
     */
    private boolean teamTrialExpiredShown;
    /**
     * Set by onNetworkLost, so that onNetworkAvailable starts a sync only after a loss has been
     * seen.
     */
    private boolean networkLost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is set on the delegate before super.onCreate, so the first inflation
        // already uses the stored theme.
        getDelegate().setLocalNightMode(AppSettings.getInstance().isDarkTheme()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        networkReceiver.setListener(this);
        new ViewModelProvider(this).get(SubscriptionViewModel.class)
                .setSubscriptionManager(new SubscriptionManager(this));
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle's dot follows the header's bell.
        NotificationDotDrawable dot = new NotificationDotDrawable(this);
        toggle.setDrawerArrowDrawable(dot);
        ServiceLocator.INSTANCE.getNavigationHolder().getHeaderState()
                .observe(this, state -> dot.setSeverity(state.getNotificationLevel()));
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toggle's drawable match whether the drawer is currently open.
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.inflateMenu(R.menu.drawer_menu);
        // Every branch falls through to closing the drawer and returning true. A tap on any item,
        // even one that matches no branch, therefore counts as handled.
        navigationView.setNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.directory_picker_item) {
                showInContent(new DirectoryPickerFragment());
            } else if (item.getItemId() == R.id.host_picker_item) {
                showInContent(HostPickerFragment.newInstance(this));
            } else if (item.getItemId() == R.id.sftp_source_item) {
                startActivity(new Intent(this, SftpSourcePickerActivity.class));
            } else if (item.getItemId() == R.id.new_snippet_item) {
                showInContent(CreateSnippet.newInstance(null));
            } else if (item.getItemId() == R.id.rate_us_item) {
                // The rate-us item opens the survey through openNotifications.
                openNotifications();
            } else if (item.getItemId() == R.id.settings_item) {
                showInContent(new SettingsFragment());
            } else if (item.getItemId() == R.id.premium_features_item) {
                OnboardingActivity.showFeaturePromo(this, 111);
            } else if (item.getItemId() == R.id.change_password_item) {
                startActivity(new Intent(this, FragmentNavigationContainerActivity.class).setAction("changePasswordFeature"));
            } else if (item.getItemId() == R.id.terminals_item) {
                // One navigator serves as both the fragment's callback and its container listener.
                TerminalsFragment terminals = new TerminalsFragment();
                TerminalsNavigator navigator = new TerminalsNavigator(this);
                terminals.setCallback(navigator);
                terminals.setContainerListener(navigator);
                showInContent(terminals);
            } else if (item.getItemId() == R.id.digital_ocean_import_item) {
                startActivity(new Intent(this, CloudServersActivity.class).setAction("action_do"));
            } else if (item.getItemId() == R.id.aws_import_item) {
                startActivity(new Intent(this, CloudServersActivity.class).setAction("action_aws"));
            } else if (item.getItemId() == R.id.change_email_item) {
                startActivity(new Intent(this, FragmentNavigationContainerActivity.class).setAction("changeEmailFeature"));
            } else if (item.getItemId() == R.id.two_factor_enable_item) {
                // The profile starts the same flow with the same extras.
                startTwoFactorFlow("actionTwoFactorEnable", new TwoFactorEnableArgs.Builder("actionTwoFactorEnable").build().toBundle());
            } else if (item.getItemId() == R.id.two_factor_disable_item) {
                startTwoFactorFlow("actionTwoFactorDisable", new TwoFactorDisableArgs.Builder("actionTwoFactorDisable").build().toBundle());
            } else if (item.getItemId() == R.id.share_snippets_item) {
                // The ids of the unshared snippets are read from the repository at the moment of
                // the tap.
                startActivity(com.server.auditor.ssh.client.snippetsharing.ShareSnippetsActivity.newIntent(this,
                        App.getInstance().getSnippetDBRepository().unsharedSnippetIds()));
            } else if (item.getItemId() == R.id.who_is_in_termius_item) {
                showInContent(new WhoIsInTermiusFragment());
            } else if (item.getItemId() == R.id.team_invite_colleagues_item) {
                startActivity(new Intent(this, FragmentNavigationContainerActivity.class).setAction("teamTrialInviteMembersFeature"));
            } else if (item.getItemId() == R.id.new_group_item) {
                showInContent(new com.server.auditor.ssh.client.group.edit.GroupEditFragment());
            } else if (item.getItemId() == R.id.share_groups_item) {
                startActivity(new Intent(this, FragmentNavigationContainerActivity.class).setAction("multipleGroupSharingFeature"));
            } else if (item.getItemId() == R.id.new_crypto_item) {
                startActivity(new Intent(this, com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity.class));
            }
            drawerLayout.closeDrawers();
            return true;
        });

        // The account header: a tap opens the user profile; the team presence opens the team members.
        new SyncPanelViewHolder(navigationView, this,
                v -> startActivity(new Intent(this, UserProfileActivity.class)), v -> {
                    showInContent(new WhoIsInTermiusFragment());
                    drawerLayout.closeDrawers();
                });

        // Runs only on a first creation, so rotating the screen does not push the welcome screen
        // again while onboarding is still incomplete.
        if (savedInstanceState == null && !AppSettings.getInstance().isOnboardingCompleted()) {
            startActivity(new Intent(this, WelcomeActivity.class));
        }

        // Once the trial has run out, the header (through PlanNavigator) opens the plans screen.
        AppSettings settings = AppSettings.getInstance();
        // A recreated drawer (e.g. after a theme change) doesn't open the team-trial screen again.
        teamTrialExpiredShown = savedInstanceState != null;
        account = new UserAccountInteractorImpl(settings.getInsensitiveKeyValueRepository(),
                settings.getKeyValueStorage(), settings, () -> { });
        // Runs for each account state while the activity is at least started. The first
        // NoHeaderState after showLogoutProgress dismisses the dialog and clears the field.
        account.getAccount().observe(this, state -> {
            if (logoutProgress != null && state instanceof NoHeaderState) {
                logoutProgress.dismiss();
                logoutProgress = null;
            }
            // An expired team trial opens its screen once a start: a premium team (a personal
            // subscription beside the trial) sees it without the team's groups and members.
            if (!teamTrialExpiredShown && state instanceof TeamState
                    && !((TeamState) state).getTeamTrialAccountState().isActive()) {
                // Example: a first TeamState with an inactive trial opens the screen with true and
                // sets the flag. Later states, including an inactive GuestState, then open nothing
                // more until a fresh creation.
                teamTrialExpiredShown = true;
                PremiumTeamTrialExpiredActivity.start(this, true);
            } else if (!teamTrialExpiredShown && state instanceof GuestState && !state.isActive()) {
                teamTrialExpiredShown = true;
                PremiumTeamTrialExpiredActivity.start(this, false);
            }
        });
        // Listening stops in onDestroy.
        account.startListening();
    }

    /** The header's bell: the in-app notification kept for the user is the rate-us survey. */
    public void openNotifications() {
        AnalyticsEvents analytics = new AnalyticsEvents(AnalyticsTracker.getInstance());
        InAppNotificationsCacheRepository cache = ServiceLocator.INSTANCE.getHostHolder();
        // The survey answers the first notification kept, which the answer then removes.
        InAppNotificationsCacheRepository.Result<InAppNotificationsCache.CachedData> kept = cache.loadCache();
        // A failed cache load is treated the same as having no notifications.
        List<InAppNotificationsCache.Notification> shown = kept instanceof InAppNotificationsCacheRepository.Result.Success
                ? ((InAppNotificationsCacheRepository.Result.Success<InAppNotificationsCache.CachedData>) kept).getValue().getNotifications()
                : Collections.emptyList();
        // Only the first kept notification's id is passed. An empty list passes
        // RateUsFlow.NO_NOTIFICATION.
        int notification = shown.isEmpty() ? RateUsFlow.NO_NOTIFICATION : shown.get(0).getId();
        new RateUsFlow(this, new SurveyFeedbackHandler(App.getInstance().getSyncServiceHelper(), cache, analytics),
                analytics, notification).show();
    }

    /** Shown once logout has started: stays until the account reads as logged out. */
    public void showLogoutProgress() {
        // A new dialog replaces any earlier reference. The account observer in onCreate dismisses
        // it when the state becomes NoHeaderState.
        logoutProgress = new ProgressDialogBuilder(getString(R.string.progressdialog_logout));
        logoutProgress.show(this);
        account.startListening();
    }

    /** Shows a screen in the content area, above the one before it, with its title. */
    private void showInContent(Fragment fragment) {
        // Each screen goes onto the back stack, so Back returns to the screen before it. The
        // picker callbacks below pop the picker off again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
        // Only fragments that implement ScriptFieldListener update the toolbar title. Any other
        // fragment leaves the previous title in place.
        if (fragment instanceof ScriptFieldListener) {
            new ToolbarTitleUpdater(getSupportActionBar()).updateTitle((ScriptFieldListener) fragment);
        }
    }

    private void startTwoFactorFlow(String action, Bundle args) {
        // Marks the plain flow so that RequireTwoFactorAuthActivity does not open the team
        // configure intro. The whole bundle travels as the intent extras that activity reads.
        args.putString("startDestination", RequireTwoFactorAuthActivity.PLAIN_DESTINATION);
        startActivity(new Intent(this, RequireTwoFactorAuthActivity.class).setAction(action).putExtras(args));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the startListening call in onCreate.
        account.stopListening();
        super.onDestroy();
    }

    @Override
    public void onDirectoryPicked(Host dir) {
        // Pops the picker off the back stack before the toast confirms the picked path.
        getSupportFragmentManager().popBackStack();
        Toast.makeText(this, getString(R.string.directory_picker_picked, dir.getLocalPath()),
                Toast.LENGTH_SHORT).show();
    }

    /** Asks the activity to show a short message. */
    public static class ShowToastEvent {
        public final String message;

        public ShowToastEvent(String message) {
            this.message = message;
        }
    }

    /**
     * Delivered on the main thread, and only while registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToast(ShowToastEvent event) {
        Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHostSelected(Host host) {
        // Pops the host picker in the same way as onDirectoryPicked, then names the chosen host.
        getSupportFragmentManager().popBackStack();
        Toast.makeText(this, getString(R.string.host_picked, host.getAlias()), Toast.LENGTH_SHORT).show();
    }

    /** The server refused the account's API key: its master password is asked again, once at a time. */
    private void askMasterPasswordIfUnauthorized() {
        // Three conditions must hold: no flow is already open, the account is logged in, and the
        // UNAUTHORIZED_REQUEST flag is set. A missing flag counts as false.
        if (askingMasterPassword || !AppSettings.getInstance().isLoggedIn()
                || !AppSettings.getInstance().getPreferences().getBoolean(SyncServiceHelper.UNAUTHORIZED_REQUEST, false)) return;
        askingMasterPassword = true;
        MasterPasswordActivity.startForResult(this, REQUEST_MASTER_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the master-password request is handled here. Any other request only reaches super.
        if (requestCode != REQUEST_MASTER_PASSWORD) return;
        // Cleared for any result code, so a later check can open the flow again.
        askingMasterPassword = false;
        // Only a logout clears the flag. After RESULT_LOGGED_IN or a cancel the flag stays as it
        // is, so the check in onStart or after a sync callback reopens the flow while the flag
        // remains set.
        if (resultCode == MasterPasswordActivity.RESULT_LOGGED_OUT) {
            AppSettings.getInstance().getPreferences().edit().remove(SyncServiceHelper.UNAUTHORIZED_REQUEST).apply();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBusProvider.getBus().register(this);
        // The listener is added before the immediate check, so a callback that arrives right after
        // the check is still heard.
        App.getInstance().getSyncServiceHelper().addListener(unauthorizedListener);
        // Checked at once as well, because a flag set while this screen was stopped produced no
        // callback here.
        askMasterPasswordIfUnauthorized();
        // The account's plan and in-app notifications are fetched again each time this screen
        // comes to the front, e.g. back from logging in.
        if (AppSettings.getInstance().isLoggedIn()) App.getInstance().getSyncServiceHelper().getUserProfile();
        // Listens for the CONNECTIVITY_ACTION broadcast, and only while the screen is started.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The connection is back: the sync that couldn't run while it was lost runs now. */
    @Override
    public void onNetworkAvailable() {
        // Example: a loss followed by an available network, with sync enabled, starts one full
        // sync. An available report without a prior loss does nothing. The flag is cleared in both
        // cases.
        if (networkLost && AppSettings.getInstance().isSyncEnabled()) App.getInstance().getSyncServiceHelper().startFullSync();
        networkLost = false;
    }

    @Override
    public void onNetworkLost() {
        networkLost = true;
    }

    @Override
    protected void onStop() {
        // Undoes the registrations made in onStart before the activity stops.
        unregisterReceiver(networkReceiver);
        App.getInstance().getSyncServiceHelper().removeListener(unauthorizedListener);
        EventBusProvider.getBus().unregister(this);
        super.onStop();
    }
}
