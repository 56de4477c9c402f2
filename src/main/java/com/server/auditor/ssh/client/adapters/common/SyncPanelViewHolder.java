/*
 * Builds and switches the navigation drawer's account headers. The constructor inflates profile,
 * promo and trial headers next to the drawer's existing default header, hides all four, wires
 * their click targets, and subscribes to several LiveData sources. The account status from the
 * user-account interactor is dispatched by showHeaderState, which makes one header visible and
 * fills its texts and click handlers. Sync progress, team members and notification level come from
 * separate observers and update the same view fields independently. The view model reports a
 * team-trial mode through onProgress, and openTeamScreen reads it later. Lifecycle callbacks start
 * the interactor's listening on each resume and stop it on destroy.
 */
package com.server.auditor.ssh.client.adapters.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.interactor.BillingPresenter;
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.team.TeamManagePlanArgs;
import com.server.auditor.ssh.client.fragments.team.TeamShareGroupFragment.TeamShareGroupArgs;
import com.server.auditor.ssh.client.models.ProfileState;
import com.server.auditor.ssh.client.models.PremiumAccountState;
import com.server.auditor.ssh.client.models.StudentAccountState;
import com.server.auditor.ssh.client.models.TeacherAccountState;
import com.server.auditor.ssh.client.models.PlainState;
import com.server.auditor.ssh.client.models.TeamTrialAccountState;
import com.server.auditor.ssh.client.models.TeamState;
import com.server.auditor.ssh.client.models.ExpiredAccountState;
import com.server.auditor.ssh.client.models.AccountStatus;
import com.server.auditor.ssh.client.models.NoHeaderState;
import com.server.auditor.ssh.client.models.FreeLoggedState;
import com.server.auditor.ssh.client.models.GuestState;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.navigation.PlanNavigator;
import com.server.auditor.ssh.client.navigation.SubscriptionViewModel;
import com.server.auditor.ssh.client.navigation.NavHeaderViewModel;
import com.server.auditor.ssh.client.navigation.NavHeaderState;
import com.server.auditor.ssh.client.presenters.ProgressCallback;
import com.server.auditor.ssh.client.presenters.SyncPanelViewHolderViewModel;
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository;
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository.TeamItem;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.utils.ConnectivityChecker;
import com.server.auditor.ssh.client.utils.TextFormatter;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents;
import com.server.auditor.ssh.client.widget.TeamOnlineWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LifecycleObserver so the two annotated methods run on the host activity's events, and
 * ProgressCallback so the view model can push the team-trial mode into this holder.
 */
public class SyncPanelViewHolder implements LifecycleObserver, ProgressCallback {

    private TextView titleView;
    private TextView subtitleView;
    private TextView learnMoreView;
    private TextView syncTitleView;
    private TextView reactivateTitleView;
    private View expiredSyncView;
    private TeamOnlineWidget teamOnlineView;
    private AppCompatImageView notificationBell;
    private View profileHeader;
    private View trialHeader;
    private TextView trialTitleView;
    private TextView trialSubtitleView;
    private TextView trialLearnMoreView;
    private TextView trialSyncTitleView;
    private BillingPresenter syncController;
    private View defaultHeader;
    private View promoHeader;
    private SubscriptionViewModel subscriptionViewModel;
    private View accountTouchView;
    private NavHeaderViewModel headerViewModel;
    private SyncPanelViewHolderViewModel teamTrialPresenter;
    /**
     * Kept so that observeHeaderState can detach observers from the previous LiveData before
     * subscribing to a new one.
     */
    private LiveData<NavHeaderState> headerStateLiveData = null;
    private AppCompatImageView promoNotificationBell;
    /**
     * Null until the first sync-progress emission; updateSyncText treats null as not in progress
     * but still checks the stored preference.
     */
    private Boolean syncInProgress = null;
    private TeamOnlineWidget trialTeamOnlineView;
    private AppCompatImageView trialNotificationBell;
    private View subscriptionTouchView;

    /**
     * Team-trial mode read by openTeamScreen; the initial 0 opens the share-group screen with its
     * flag set to true.
     */
    private int teamTrialMode = 0;

    public SyncPanelViewHolder(
        NavigationView navigationView,
        AppCompatActivity navigationActivity,
        View.OnClickListener goToAccountPageListener,
        View.OnClickListener onPresenceClickListener
    ) {
        // Registers this holder with the activity lifecycle so the ON_RESUME and ON_DESTROY
        // methods are invoked.
        navigationActivity.getLifecycle().addObserver(this);

        // INITIALIZED is the lowest state apart from DESTROYED, so this is false only for an
        // already destroyed activity; in that case no view or collaborator field is assigned and
        // all stay null.
        if (navigationActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {

            // Headers are inflated without a parent and attached below with addHeaderView, which
            // appends them after the layout's own header at index 0.
            LayoutInflater inflater = LayoutInflater.from(navigationView.getContext());
            profileHeader = inflater.inflate(R.layout.profile_header, null);
            promoHeader = inflater.inflate(R.layout.header_promo, null);
            trialHeader = inflater.inflate(R.layout.trial_header, null);
            defaultHeader = navigationView.getHeaderView(0);
            navigationView.addHeaderView(profileHeader);
            navigationView.addHeaderView(promoHeader);
            navigationView.addHeaderView(trialHeader);

            // Every header starts hidden; a later showHeaderState call reveals the one that
            // matches the account status.
            defaultHeader.setVisibility(View.GONE);
            promoHeader.setVisibility(View.GONE);
            profileHeader.setVisibility(View.GONE);
            trialHeader.setVisibility(View.GONE);

            profileHeader.setOnClickListener(goToAccountPageListener);
            // The promo header, shown to users without an account header, opens the login flow
            // instead of the account page.
            promoHeader.setOnClickListener(this::startLoginFlow);

            titleView = profileHeader.findViewById(R.id.title);
            subtitleView = profileHeader.findViewById(R.id.subtitle);
            learnMoreView = profileHeader.findViewById(R.id.premium_header_learn_more);
            syncTitleView = profileHeader.findViewById(R.id.sync_title);
            reactivateTitleView = profileHeader.findViewById(R.id.reactivate_title);
            expiredSyncView = profileHeader.findViewById(R.id.view_for_expired_sync);
            teamOnlineView = profileHeader.findViewById(R.id.team_online_view);
            teamOnlineView.setClickable(true);
            // Wraps the caller's listener in a method reference so presence taps are forwarded to
            // it unchanged.
            teamOnlineView.setOnClickListener(onPresenceClickListener::onClick);
            // The team title is read from key-value storage under a fixed key, with an empty byte
            // array as fallback, and decoded with the platform charset; updateTeamMembers repeats
            // this read so later changes reach the widget.
            teamOnlineView.setTitle(new String(AppSettings.getInstance().getKeyValueStorage().getData(
                "7465616D5F696E666F5F6E616D65", new byte[0])));

            notificationBell = profileHeader.findViewById(R.id.notification_bell);
            notificationBell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a SshNavigationDrawerActivity host can open notifications; under any
                    // other host the bell tap does nothing.
                    if (navigationActivity instanceof SshNavigationDrawerActivity) {
                        ((SshNavigationDrawerActivity) navigationActivity).openNotifications();
                    }
                }
            });
            // Bells stay hidden until updateNotificationIcon decides, from identity availability
            // and the notification level, to show them.
            notificationBell.setVisibility(View.GONE);

            trialTitleView = trialHeader.findViewById(R.id.trial_header_title);
            trialSubtitleView = trialHeader.findViewById(R.id.trial_header_subtitle);
            trialLearnMoreView = trialHeader.findViewById(R.id.trial_header_learn_more);
            // Default label; setTrialText and setTeamTrialText replace it depending on the state
            // shown.
            trialLearnMoreView.setText(navigationActivity.getString(R.string.header_trial_subtitle_learn_more));
            trialSyncTitleView = trialHeader.findViewById(R.id.trial_header_sync_title);

            trialTeamOnlineView = trialHeader.findViewById(R.id.team_online_view);
            trialTeamOnlineView.setClickable(true);
            trialTeamOnlineView.setOnClickListener(onPresenceClickListener::onClick);
            trialTeamOnlineView.setTitle(new String(AppSettings.getInstance().getKeyValueStorage().getData(
                "7465616D5F696E666F5F6E616D65", new byte[0])));

            trialNotificationBell = trialHeader.findViewById(R.id.notification_bell);
            trialNotificationBell.setOnClickListener(view -> {
                if (navigationActivity instanceof SshNavigationDrawerActivity) {
                    ((SshNavigationDrawerActivity) navigationActivity).openNotifications();
                }
            });
            trialNotificationBell.setVisibility(View.GONE);

            promoNotificationBell = promoHeader.findViewById(R.id.notification_bell);
            promoNotificationBell.setOnClickListener(view -> {
                if (navigationActivity instanceof SshNavigationDrawerActivity) {
                    ((SshNavigationDrawerActivity) navigationActivity).openNotifications();
                }
            });
            promoNotificationBell.setVisibility(View.GONE);

            // The trial header has two touch areas: the account area always opens the caller's
            // account page, while the subscription area gets its listener later from setTrialText
            // or setTeamTrialText.
            accountTouchView = trialHeader.findViewById(R.id.account_touch_view);
            subscriptionTouchView = trialHeader.findViewById(R.id.subscription_touch_view);
            accountTouchView.setOnClickListener(goToAccountPageListener);

            // Activity-scoped view model; its SubscriptionManager LiveData is read by the
            // yearly-plan handlers at tap time.
            subscriptionViewModel = new ViewModelProvider(navigationActivity).get(
                SubscriptionViewModel.class
            );
            // The interactor is given the settings stores plus a callback that sends the user to
            // the plan screen through PlanNavigator; its account LiveData drives showHeaderState
            // and its listening is toggled by the lifecycle methods.
            syncController = new UserAccountInteractorImpl(
                AppSettings.getInstance().getInsensitiveKeyValueRepository(),
                AppSettings.getInstance().getKeyValueStorage(),
                AppSettings.getInstance(),
                () -> PlanNavigator.navigate(
                    navigationActivity,
                    AppSettings.getInstance().getPreferences()
                )
            );
            // The header view model comes from the service locator rather than this activity's
            // ViewModelProvider.
            headerViewModel = ServiceLocator.INSTANCE.getNavigationHolder();

            // Sync progress updates only the sync-status texts, independently of which header is
            // visible.
            AppSettings.getInstance().getSyncInProgress().observe(navigationActivity, this::onSyncInProgress);
            observeHeaderState(navigationActivity);
            observeTeamMembers(navigationActivity);

            ViewModelProvider viewModelProvider = new ViewModelProvider(navigationActivity);
            // After this, the view model can call onProgress on this holder to set teamTrialMode.
            teamTrialPresenter = viewModelProvider.get(SyncPanelViewHolderViewModel.class);
            teamTrialPresenter.setSyncPanelView(this);

            // Subscribed last so that every view and collaborator used by showHeaderState is
            // already assigned when the first status arrives.
            syncController.getAccount().observe(navigationActivity, this::showHeaderState);
        }
    }

    /**
     * The view argument is unused; the team id chooses the target of the team screen.
     */
    private void onTeamTrialClicked(long teamId, View view) {
        openTeamScreen(teamId);
    }

    /**
     * Upgrade, team link, team banner and team touch taps all lead to the same account page.
     */
    private void onUpgradeClicked(View view) {
        openAccountPage();
    }

    private void onTeamLinkClicked(View view) {
        openAccountPage();
    }

    private void onTeamBannerClicked(View view) {
        openAccountPage();
    }

    private void onTeamTouchClicked(View view) {
        openAccountPage();
    }

    /**
     * Starts the login activity with a custom action and request code 4, so the result returns to
     * the host's onActivityResult; the view's context must be an Activity or the cast throws
     * ClassCastException.
     */
    private void startLoginFlow(View view) {
        Intent loginIntent = new Intent(view.getContext(), LoginActivity.class);
        loginIntent.setAction("loginFlowAction");
        ((Activity) view.getContext()).startActivityForResult(loginIntent, 4);
    }

    /**
     * Rebuilds presence widgets from the member list, but only while the user is logged in and the
     * app is unlocked; otherwise both presence widgets are hidden regardless of the list.
     */
    private void updateTeamMembers(List<TeamItem> list) {
        boolean isLoggedIn = AppSettings.getInstance().isLoggedIn();
        boolean isLocked = AppSettings.getInstance().isLocked();

        if (isLoggedIn && !isLocked) {
            // Works on a copy so the loop iterates over a fixed snapshot of the emitted list.
            List<TeamItem> members = new ArrayList<>(list);
            ArrayList<TeamOnlineWidget.TeamOnlineItem> widgetItems = new ArrayList<>();
            for (TeamItem teamItem : members) {
                // Each TeamItem maps one-to-one to a widget item carrying its id, name, email and
                // status; both widgets receive the same list.
                widgetItems.add(new TeamOnlineWidget.TeamOnlineItem(teamItem.getId(),
                    teamItem.getName(),
                    teamItem.getEmail(),
                    teamItem.getStatus()));
            }
            trialTeamOnlineView.setMembers(widgetItems);
            trialTeamOnlineView.setTitle(new String(AppSettings.getInstance().getKeyValueStorage().getData(
                "7465616D5F696E666F5F6E616D65", new byte[0])));

            teamOnlineView.setMembers(widgetItems);
            teamOnlineView.setTitle(new String(AppSettings.getInstance().getKeyValueStorage().getData(
                "7465616D5F696E666F5F6E616D65", new byte[0])));

            // Having members does not by itself show presence; the feature preference checked
            // there decides.
            updatePresenceVisibility();

        } else {
            hidePresence();
        }
    }

    /**
     * Opens the account page in a browser, built from a string resource with a base address and
     * the signed-in username. With no ApiKey nothing happens, and nothing happens either when the
     * view's context is not a FragmentActivity.
     */
    private void openAccountPage() {
        ApiKey key = AppSettings.getInstance().getApiKey();
        if (key != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Context context = trialLearnMoreView.getContext();
            String url = context.getString(R.string.billing_address_with_email,
                    "https://account.example/",
                    key.getUsername());
            intent.setData(Uri.parse(url));
            if (context instanceof FragmentActivity) {
                Activity activity = (FragmentActivity) context;
                // When no installed app can handle the view intent, a dialog shows the address so
                // the user can open it manually instead of the start failing.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.message_could_not_open_browser)
                            .setMessage(url)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        }
    }

    /**
     * Maps teamTrialMode to a destination: 3 opens plan management with the team id, 2 opens
     * share-group with flag false, 1 opens member invites with no extras, and 0 opens share-group
     * with flag true; any other value starts the container activity with no action or extras.
     */
    private void openTeamScreen(long teamId) {
        Context context = trialSubtitleView.getContext();
        Intent intent = new Intent(context, FragmentNavigationContainerActivity.class);
        // teamTrialMode is set through onProgress and selects the screen to open
        if (teamTrialMode == 3) {
            intent.setAction("teamTrialManagePlanFeature");
            intent.putExtras(
                new TeamManagePlanArgs.Builder(teamId).build().toBundle()
            );
        } else if (teamTrialMode == 2) {
            intent.setAction("teamTrialShareGroupFeature");
            intent.putExtras(
                new TeamShareGroupArgs(false, teamId).build().toBundle()
            );
        } else if (teamTrialMode == 1) {
            intent.setAction("teamTrialInviteMembersFeature");
        } else if (teamTrialMode == 0) {
            intent.setAction("teamTrialShareGroupFeature");
            intent.putExtras(
                new TeamShareGroupArgs(true, teamId).build().toBundle()
            );
        }

        context.startActivity(intent);
    }

    /**
     * Active-account layout of the profile header: only the sync line is visible, and the
     * subtitle, reactivation, expired-sync and learn-more views are hidden.
     */
    private void showSyncStatus() {
        subtitleView.setVisibility(View.GONE);
        reactivateTitleView.setVisibility(View.GONE);
        expiredSyncView.setVisibility(View.GONE);
        learnMoreView.setVisibility(View.GONE);
        syncTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Expired-premium layout; both the subtitle and the reactivate title start a yearly purchase,
     * through separate handlers with the same body.
     */
    private void showExpiredPremium() {
        String text = subtitleView
                .getContext()
                .getString(R.string.header_premium_subtitle_subscription_expired);
        subtitleView.setText(text);
        subtitleView.setOnClickListener(view -> onYearlyPlanClick(view));
        subtitleView.setVisibility(View.VISIBLE);

        reactivateTitleView.setVisibility(View.VISIBLE);
        reactivateTitleView.setOnClickListener(view -> onYearlyPlanTap(view));
    }

    /**
     * Free logged-in layout: the subtitle and the reactivate label both start a yearly purchase.
     */
    private void showFreeLoggedIn() {
        String text = subtitleView
            .getContext()
            .getString(R.string.header_free_logged_subtitle_subscription_expired);

        subtitleView.setText(text);
        subtitleView.setOnClickListener(view -> onYearlyPlanSelect(view));
        subtitleView.setVisibility(View.VISIBLE);

        reactivateTitleView.setVisibility(View.VISIBLE);
        reactivateTitleView.setText("Buy Premium");
        reactivateTitleView.setOnClickListener(view -> onYearlyPlanPress(view));
    }

    /**
     * Presence widgets on both headers are shown only when the stored feature preference is true;
     * a missing preference counts as false and hides them.
     */
    private void updatePresenceVisibility() {
        if (AppSettings.getInstance().getPreferences().getBoolean("authorized_feature_show_presence_effect", false)) {
            trialTeamOnlineView.setVisibility(View.VISIBLE);
            teamOnlineView.setVisibility(View.VISIBLE);
        } else {
            hidePresence();
        }
    }

    /**
     * Checks run in order and the first matching type wins, so a status that is an instance of
     * several listed types takes the earliest branch. A null or unlisted status matches nothing
     * and leaves the headers as they were.
     */
    private void showHeaderState(AccountStatus state) {
        if (state instanceof NoHeaderState) {
            showNoHeader();
        } else if (state instanceof ExpiredAccountState) {
            showTrialState(state);
        } else if (state instanceof PremiumAccountState || state instanceof GuestState || state instanceof PlainState) {
            showPlainState(state);
        } else if (state instanceof FreeLoggedState) {
            showFreeState();
        } else if (state instanceof StudentAccountState) {
            showStudentState(state);
        } else if (state instanceof TeacherAccountState) {
            showTeacherState(state);
        } else if (state instanceof TeamTrialAccountState) {
            showTeamTrialState(state);
        } else if (state instanceof TeamState) {
            showTeamState(state);
        } else if (state instanceof ProfileState) {
            showProfileHeader();
        }
    }

    /**
     * Hides every bell when the identity repository is unavailable; otherwise picks a bell icon
     * from the level, "medium", "critical" or anything else for the default, and applies it to
     * each bell that exists. In that branch notificationState must be non-null, since equals is
     * called on it.
     */
    private void updateNotificationIcon(AppCompatActivity activity, String notificationState) {
        // Null checks on each bell cover holders whose constructor skipped building views for a
        // destroyed activity.
        if (!ServiceLocator.INSTANCE.getIdentityRepository().isAvailable()) {
            if (notificationBell != null) {
                // Visibility is changed only when it differs, here and in the branches below.
                if (notificationBell.getVisibility() != View.GONE) {
                    notificationBell.setVisibility(View.GONE);
                }
            }
            if (trialNotificationBell != null) {
                if (trialNotificationBell.getVisibility() != View.GONE) {
                    trialNotificationBell.setVisibility(View.GONE);
                }
            }
            if (promoNotificationBell != null) {
                if (promoNotificationBell.getVisibility() != View.GONE) {
                    promoNotificationBell.setVisibility(View.GONE);
                }
            }
        } else {
            if (notificationState.equals("medium")) {
                // The icon is a theme attribute, so it is resolved with resolveRefs true to get a
                // concrete drawable resource id for the current theme.
                TypedValue typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.notifications_bell_medium_icon, typedValue, true);
                if (notificationBell != null) {
                    notificationBell.setImageResource(typedValue.resourceId);
                    if (notificationBell.getVisibility() == View.GONE) {
                        notificationBell.setVisibility(View.VISIBLE);
                    }
                }
                if (trialNotificationBell != null) {
                    trialNotificationBell.setImageResource(typedValue.resourceId);
                    if (trialNotificationBell.getVisibility() == View.GONE) {
                        trialNotificationBell.setVisibility(View.VISIBLE);
                    }
                }
                if (promoNotificationBell != null) {
                    promoNotificationBell.setImageResource(typedValue.resourceId);
                    if (promoNotificationBell.getVisibility() == View.GONE) {
                        promoNotificationBell.setVisibility(View.VISIBLE);
                    }
                }
            } else if (notificationState.equals("critical")) {
                TypedValue typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.notifications_bell_critical_icon, typedValue, true);
                if (notificationBell != null) {
                    notificationBell.setImageResource(typedValue.resourceId);
                    if (notificationBell.getVisibility() == View.GONE) {
                        notificationBell.setVisibility(View.VISIBLE);
                    }
                }
                if (trialNotificationBell != null) {
                    trialNotificationBell.setImageResource(typedValue.resourceId);
                    if (trialNotificationBell.getVisibility() == View.GONE) {
                        trialNotificationBell.setVisibility(View.VISIBLE);
                    }
                }
                if (promoNotificationBell != null) {
                    promoNotificationBell.setImageResource(typedValue.resourceId);
                    if (promoNotificationBell.getVisibility() == View.GONE) {
                        promoNotificationBell.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                TypedValue typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.notifications_bell_icon, typedValue, true);
                if (notificationBell != null) {
                    notificationBell.setImageResource(typedValue.resourceId);
                    if (notificationBell.getVisibility() == View.GONE) {
                        notificationBell.setVisibility(View.VISIBLE);
                    }
                }
                if (trialNotificationBell != null) {
                    trialNotificationBell.setImageResource(typedValue.resourceId);
                    if (trialNotificationBell.getVisibility() == View.GONE) {
                        trialNotificationBell.setVisibility(View.VISIBLE);
                    }
                }
                if (promoNotificationBell != null) {
                    promoNotificationBell.setImageResource(typedValue.resourceId);
                    if (promoNotificationBell.getVisibility() == View.GONE) {
                        promoNotificationBell.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Shown for accounts without a header state: the promo header replaces the profile and trial
     * headers, and sync lines and presence are hidden.
     */
    private void showNoHeader() {
        profileHeader.setVisibility(View.GONE);
        trialHeader.setVisibility(View.GONE);
        showPromoHeader();
        syncTitleView.setVisibility(View.GONE);
        trialSyncTitleView.setVisibility(View.GONE);
        hidePresence();
    }

    private void hidePresence() {
        trialTeamOnlineView.setVisibility(View.GONE);
        teamOnlineView.setVisibility(View.GONE);
    }

    /**
     * The profile header with the free logged-in subtitle; presence is always hidden for free
     * accounts.
     */
    private void showFreeState() {
        fillUserInfo();
        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);
        trialHeader.setVisibility(View.GONE);
        profileHeader.setVisibility(View.VISIBLE);
        showFreeLoggedIn();
        hidePresence();
    }

    private void showPromoHeader() {
        promoHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Bare profile header showing only the name: the sync line, learn-more and presence are
     * hidden.
     */
    private void showProfileHeader() {
        fillUserInfo();
        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);
        profileHeader.setVisibility(View.VISIBLE);
        syncTitleView.setVisibility(View.GONE);
        trialSyncTitleView.setVisibility(View.GONE);
        learnMoreView.setVisibility(View.GONE);
        hidePresence();
    }

    /**
     * Observes first so the load triggered below reaches updateTeamMembers. Loading from the
     * repository and requesting a fresh list from the sync service happen only when logged in;
     * otherwise the observer waits for later emissions.
     */
    private void observeTeamMembers(AppCompatActivity activity) {
        TeamMembersRepository teamRepository = ServiceLocator.INSTANCE.getKeyStorage();
        teamRepository.getMembers().observe(activity, this::updateTeamMembers);
        if (AppSettings.getInstance().isLoggedIn()) {
            teamRepository.loadMembers(AppSettings.getInstance().getTeamId());
            App.getInstance().getSyncServiceHelper().requestTeamMembersList();
        }
    }

    /**
     * Writes the username into both headers and puts a loading placeholder in the profile
     * subtitle, which the state-specific methods then hide or overwrite; with no ApiKey the old
     * texts stay.
     */
    private void fillUserInfo() {
        ApiKey onlineUser = AppSettings.getInstance().getApiKey();
        if (onlineUser != null) {
            titleView.setText(onlineUser.getUsername());
            subtitleView.setText(R.string.loading);
            trialTitleView.setText(onlineUser.getUsername());
        }
    }

    /**
     * Resets the profile header, then branches on isActive: an inactive status shows the
     * expired-premium prompts, an active one the plain sync status. Presence follows the feature
     * flag only for active guest or plain statuses; premium and inactive statuses always hide it.
     */
    private void showPlainState(AccountStatus state) {
        fillUserInfo();
        trialHeader.setVisibility(View.GONE);
        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);
        profileHeader.setVisibility(View.VISIBLE);

        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.GONE);
        learnMoreView.setVisibility(View.GONE);
        learnMoreView.setText("");

        if (!state.isActive()) {
            showExpiredPremium();
        } else {
            showSyncStatus();
        }
        updateSyncText();
        syncTitleView.setVisibility(View.VISIBLE);

        if (state instanceof GuestState || state instanceof PlainState) {
            if (state.isActive()) {
                updatePresenceVisibility();
            } else {
                hidePresence();
            }
        } else {
            hidePresence();
        }
    }

    /**
     * An active student account uses the profile header with sync status; an inactive one switches
     * to the trial header with a days-left message.
     */
    private void showStudentState(AccountStatus state) {
        fillUserInfo();
        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);

        if (state.isActive()) {
            profileHeader.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            trialSyncTitleView.setVisibility(View.GONE);
            trialHeader.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            showSyncStatus();
            updateSyncText();
            syncTitleView.setVisibility(View.VISIBLE);
        } else {
            profileHeader.setVisibility(View.GONE);
            trialSyncTitleView.setVisibility(View.VISIBLE);
            trialHeader.setVisibility(View.VISIBLE);
            updateSyncText();
            setStudentTrialText((StudentAccountState) state);
        }
        hidePresence();
    }

    /**
     * Picks the message by days left: 1 uses the one-day text, 2 or 3 the expiring-soon text with
     * the count, 0 or less the expired text, and 4 or more the long form with the count, for
     * example 10 days. The text goes through Html.fromHtml, so the strings may carry markup.
     */
    private void setStudentTrialText(StudentAccountState state) {
        long expiresIn = state.getDaysLeft();
        String expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_long_student, expiresIn);

        if (expiresIn == 1) {
            expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_one_day_student);
        } else if (expiresIn > 0 && expiresIn < 4) {
            expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_days_student, expiresIn);
        } else if (expiresIn <= 0) {
            expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_your_trial_has_expired_student);
        }
        updateSyncText();
        // Both the learn-more label and the subtitle open the trial-expired screen with the
        // learn-more analytics source.
        trialLearnMoreView.setOnClickListener(view -> {
            TermiusTrialExpiredActivity.Companion.start(view.getContext(), AnalyticsEvents.LearnMoreSource.LEARN_MORE);
        });
        trialSubtitleView.setText(Html.fromHtml(expiryText));
        trialSubtitleView.setOnClickListener(view -> {
            TermiusTrialExpiredActivity.Companion.start(view.getContext(), AnalyticsEvents.LearnMoreSource.LEARN_MORE);
        });
    }

    /**
     * Sync counts as running if the latest LiveData value is true or the stored preference is
     * true. Otherwise both sync lines show the stored last-sync text, or the no-sync text when
     * that preference is missing or empty.
     */
    private void updateSyncText() {
        boolean inProgress = AppSettings.getInstance().getPreferences().getBoolean("sync_in_progress", false);
        if ((syncInProgress != null && syncInProgress) || inProgress) {
            syncTitleView.setText(R.string.sync_in_prog);
            trialSyncTitleView.setText(R.string.sync_in_prog);
        } else {
            Context context = syncTitleView.getContext();
            String lastSync = AppSettings.getInstance().getPreferences().getString("last_sync_datetime", "");
            if (TextUtils.isEmpty(lastSync)) {
                syncTitleView.setText(context.getString(R.string.no_sync));
                trialSyncTitleView.setText(context.getString(R.string.no_sync));
            } else {
                syncTitleView.setText(context.getString(R.string.last_sync, lastSync));
                trialSyncTitleView.setText(context.getString(R.string.last_sync, lastSync));
            }
        }
    }

    /**
     * Same layout rules as showStudentState, with teacher-specific texts.
     */
    private void showTeacherState(AccountStatus state) {
        fillUserInfo();
        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);

        if (state.isActive()) {
            profileHeader.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            trialSyncTitleView.setVisibility(View.GONE);
            trialHeader.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            showSyncStatus();
            updateSyncText();
            syncTitleView.setVisibility(View.VISIBLE);
        } else {
            profileHeader.setVisibility(View.GONE);
            trialSyncTitleView.setVisibility(View.VISIBLE);
            trialHeader.setVisibility(View.VISIBLE);
            updateSyncText();
            setTeacherTrialText((TeacherAccountState) state);
        }
        hidePresence();
    }

    /**
     * Same thresholds as the student text: 1, then 2 to 3, then 0 or less, else the long form.
     */
    private void setTeacherTrialText(TeacherAccountState state) {
        long expiresIn = state.getDaysLeft();
        String expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_long_teacher, expiresIn);

        if (expiresIn == 1) {
            expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_one_day_teacher);
        } else if (expiresIn > 0 && expiresIn < 4) {
            expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_days_teacher, expiresIn);
        } else if (expiresIn <= 0) {
            expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_your_trial_has_expired_teacher);
        }
        updateSyncText();
        trialLearnMoreView.setOnClickListener(view -> {
            TermiusTrialExpiredActivity.Companion.start(view.getContext(), AnalyticsEvents.LearnMoreSource.LEARN_MORE);
        });
        trialSubtitleView.setText(Html.fromHtml(expiryText));
        trialSubtitleView.setOnClickListener(view -> {
            TermiusTrialExpiredActivity.Companion.start(view.getContext(), AnalyticsEvents.LearnMoreSource.LEARN_MORE);
        });
    }

    /**
     * Asks the view model to work out the team-trial screen type; its answer arrives through
     * onProgress and is only read when the subtitle is later tapped. The trial header is filled
     * before it is made visible.
     */
    private void showTeamTrialState(AccountStatus state) {
        teamTrialPresenter.checkTeamTrialExpiresScreenType();

        fillUserInfo();
        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);
        profileHeader.setVisibility(View.GONE);
        setTeamTrialText((TeamTrialAccountState) state);
        trialHeader.setVisibility(View.VISIBLE);
        updateSyncText();
        trialSyncTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Public so the host can re-subscribe; removeObservers drops every observer this activity
     * holds on the previous LiveData, so repeated calls do not stack duplicate callbacks.
     */
    public void observeHeaderState(AppCompatActivity activity) {
        if (headerStateLiveData != null) {
            headerStateLiveData.removeObservers(activity);
        }
        headerStateLiveData = headerViewModel.getHeaderState();
        headerStateLiveData.observe(activity, navHeaderState -> {
            onNavHeaderState(activity, navHeaderState);
        });
    }

    /**
     * Stores the latest flag before refreshing so that updateSyncText sees the new value.
     */
    private void onSyncInProgress(Boolean state) {
        syncInProgress = state;
        updateSyncText();
    }

    /**
     * Uses the same day thresholds as the student and teacher texts. An active team trial shows
     * the manage-plan label, opens the account page from learn-more and the team screen from the
     * subtitle, and may show presence. An inactive one shows the choose-plan label, sends all
     * three touch targets to the trial-expired screen and hides presence.
     */
    private void setTeamTrialText(TeamTrialAccountState state) {
        long expiresIn = state.getDaysLeft();
        String expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_long_team_trial, expiresIn);

        if (expiresIn == 1) {
            expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_one_day_team_trial);
        } else if (expiresIn > 0 && expiresIn < 4) {
            expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_days_team_trial, expiresIn);
        } else if (expiresIn <= 0) {
            expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_your_trial_has_expired_team_trial);
        }
        updateSyncText();
        String trialLearnMore = trialLearnMoreView.getContext().getString(R.string.header_manage_plan_team_trial);

        if (state.isActive()) {
            trialLearnMoreView.setOnClickListener(this::onUpgradeClicked);
            // The team id is read at tap time, not when the listener is set, so it reflects the
            // current setting.
            trialSubtitleView.setOnClickListener(view -> onTeamTrialClicked(AppSettings.getInstance().getTeamId(), view));
            updatePresenceVisibility();
        } else {
            trialLearnMore = trialLearnMoreView.getContext().getString(R.string.header_choose_plan_team_trial);
            trialLearnMoreView.setOnClickListener(view -> TermiusTrialExpiredActivity.Companion.start(
                view.getContext(), AnalyticsEvents.LearnMoreSource.LEARN_MORE)
            );
            trialSubtitleView.setOnClickListener(view -> TermiusTrialExpiredActivity.Companion.start(
                view.getContext(), AnalyticsEvents.LearnMoreSource.LEARN_MORE)
            );
            subscriptionTouchView.setOnClickListener(view -> TermiusTrialExpiredActivity.Companion.start(
                view.getContext(), AnalyticsEvents.LearnMoreSource.LEARN_MORE)
            );
            hidePresence();
        }

        // TextFormatter turns the label into spans, and BufferType.SPANNABLE keeps them intact
        // when the text is set.
        SpannableStringBuilder trialLearnMoreText = TextFormatter.format(trialLearnMoreView.getContext(), trialLearnMore);
        trialLearnMoreView.setText(trialLearnMoreText, TextView.BufferType.SPANNABLE);

        trialSubtitleView.setText(Html.fromHtml(expiryText));
    }

    /**
     * When the checker's feature is enabled, the team is shown through its nested team-trial
     * status. Otherwise presence is hidden and the nested premium status is dispatched again
     * through showHeaderState, normally landing in showPlainState.
     */
    private void showTeamState(AccountStatus state) {
        ConnectivityChecker connectivityChecker = new ConnectivityChecker();
        if (connectivityChecker.isFeatureEnabled()) {
            showTeamTrialState(((TeamState) state).getTeamTrialAccountState());
        } else {
            hidePresence();
            showHeaderState(((TeamState)state).getPremiumAccountState());
        }
    }

    /**
     * Reads the current SubscriptionManager value; if it has not been published yet or is not
     * ready the tap is ignored, otherwise a yearly purchase starts. The tap, select and press
     * handlers below do the same for other views.
     */
    private void onYearlyPlanClick(View view) {
        SubscriptionManager manager = subscriptionViewModel.getSubscriptionManager().getValue();
        if (manager != null && manager.isReady()) {
            manager.purchase("yearly");
        }
    }

    /**
     * Trial-header layout for expired or expiring accounts; the texts are filled before the header
     * is revealed.
     */
    private void showTrialState(AccountStatus state) {
        fillUserInfo();
        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);
        profileHeader.setVisibility(View.GONE);
        setTrialText((ExpiredAccountState) state);
        trialHeader.setVisibility(View.VISIBLE);
        updateSyncText();
        trialSyncTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other trial texts, 0 days falls into the expiring-soon branch with a count of 0
     * and only negative values count as expired; for example -2 gives the team-expired text when a
     * team name is present, otherwise the plain expired text.
     */
    private void setTrialText(ExpiredAccountState state) {
        long expiresIn = state.getDaysLeft();
        boolean hasTeam = !TextUtils.isEmpty(state.getTeamName());
        String expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_long_trial, expiresIn);

        if (expiresIn == 1) {
            expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_one_day);
        } else if (expiresIn >= 0 && expiresIn < 4) {
            expiryText = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_days, expiresIn);
        } else if (expiresIn < 0) {
            expiryText = hasTeam ?
                trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_your_team_trial_has_expired) :
                trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_your_trial_has_expired);
        }
        updateSyncText();
        // With a team, all three touch targets open the account page and presence is left
        // unchanged; without one they open the trial-expired screen and presence is hidden.
        if (hasTeam) {
            trialLearnMoreView.setText(trialLearnMoreView.getContext().getString(R.string.header_trial_subtitle_learn_more_about_teams));
            trialLearnMoreView.setOnClickListener(this::onTeamLinkClicked);
            trialSubtitleView.setOnClickListener(this::onTeamBannerClicked);
            subscriptionTouchView.setOnClickListener(this::onTeamTouchClicked);
        } else {
            trialLearnMoreView.setText(trialLearnMoreView.getContext().getString(R.string.header_trial_subtitle_learn_more));
            trialLearnMoreView.setOnClickListener(view -> TermiusTrialExpiredActivity.Companion.start(
                view.getContext(), AnalyticsEvents.LearnMoreSource.LEARN_MORE)
            );
            trialSubtitleView.setOnClickListener(view -> TermiusTrialExpiredActivity.Companion.start(
                view.getContext(), AnalyticsEvents.LearnMoreSource.LEARN_MORE)
            );
            subscriptionTouchView.setOnClickListener(view -> TermiusTrialExpiredActivity.Companion.start(
                view.getContext(), AnalyticsEvents.LearnMoreSource.LEARN_MORE)
            );
            hidePresence();
        }
        trialSubtitleView.setText(Html.fromHtml(expiryText));
    }

    /**
     * Same purchase guard as onYearlyPlanClick, bound to the reactivate title in the
     * expired-premium layout.
     */
    private void onYearlyPlanTap(View view) {
        SubscriptionManager manager = subscriptionViewModel.getSubscriptionManager().getValue();
        if (manager != null && manager.isReady()) {
            manager.purchase("yearly");
        }
    }

    /**
     * Same purchase guard, bound to the free-account subtitle.
     */
    private void onYearlyPlanSelect(View view) {
        SubscriptionManager manager = subscriptionViewModel.getSubscriptionManager().getValue();
        if (manager != null && manager.isReady()) {
            manager.purchase("yearly");
        }
    }

    /**
     * Same purchase guard, bound to the free-account reactivate label.
     */
    private void onYearlyPlanPress(View view) {
        SubscriptionManager manager = subscriptionViewModel.getSubscriptionManager().getValue();
        if (manager != null && manager.isReady()) {
            manager.purchase("yearly");
        }
    }

    /**
     * Only the notification level of the header state is used here.
     */
    private void onNavHeaderState(AppCompatActivity activity, NavHeaderState state) {
        updateNotificationIcon(activity, state.getNotificationLevel());
    }


    /**
     * Runs on every resume, so listening restarts each time the activity returns to the
     * foreground; it is stopped only on destroy, not on pause.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateNavHeaderState(LifecycleOwner owner) {
        syncController.startListening();
    }

    /**
     * Counterpart of updateNavHeaderState; stops the interactor's listening when the activity is
     * destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroyNavHeaderState() {
        syncController.stopListening();
    }

    /**
     * Called by the view model; the stored mode decides which screen openTeamScreen opens.
     */
    @Override
    public void onProgress(int state) {
        teamTrialMode = state;
    }
}
