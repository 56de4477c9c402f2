/*
 * Shows a promotional card for one premium feature with either a create-account panel or a
 * subscription panel under it. A caller sets the static screenType through startWithAction or
 * showFeaturePromo, and onCreate reads that field to fill the card. onCreate then picks the panel
 * from billing support and the observed account status, and last creates the SubscriptionManager,
 * whose price callback labels the plan buttons and wires their clicks. Registration results, plan
 * purchases and a restored subscription each end by finishing the activity. The manager must exist
 * before onStart registers it, and onStop unregisters it.
 */
package com.server.auditor.ssh.client.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.valmenex.terminal.utils.errorreporting.CrashReporter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.interactor.BillingPresenter;
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl;
import com.server.auditor.ssh.client.billing.OnboardingCloseListener;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.models.AccountStatus;
import com.server.auditor.ssh.client.models.ExpiredAccountState;
import com.server.auditor.ssh.client.models.FreeLoggedState;
import com.server.auditor.ssh.client.models.PremiumAccountState;
import com.server.auditor.ssh.client.navigation.TermiusPremiumFeaturesListActivity;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.navigation.auth.RegistrationArgs;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;
import com.server.auditor.ssh.client.utils.SnackbarHelper;
import com.server.auditor.ssh.client.utils.ThemeAttributes;
import com.server.auditor.ssh.client.utils.ToolbarTinter;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents;

import org.greenrobot.eventbus.Subscribe;

public class OnboardingActivity extends TransparentStatusBarActivity
        implements SubscriptionManager.SubscriptionListener, OnboardingCloseListener {

    // Feature screen to show; also used as the request code in startWithAction()
    public static int screenType;

    /**
     * Analytics source for the shown feature, set in bindFeatureContent and passed to the
     * trial-expired screen; it stays null when screenType matches no case there.
     */
    private AnalyticsEvents.LearnMoreSource screen;

    /**
     * Create-account and subscribe panels; showCreateAccount and showSubscribe each make one
     * visible and hide the other.
     */
    private ConstraintLayout createAccountLayout;
    private ConstraintLayout subscribeLayout;
    private FrameLayout featureInfoContainer;
    private SubscriptionManager subscriptionManager;
    /**
     * Fallback returned by mapPlanName for an unrecognised SKU, so such a SKU always maps to a
     * name equal to this value.
     */
    private String selectedPlan = "old";
    private MaterialButton monthlyButton;
    private MaterialButton yearlyButton;
    private MaterialButton restoreButton;
    private TextView saveTitle;
    /**
     * Forwards each account status emitted by the presenter's LiveData to onSubscriptionState.
     */
    private final Observer<AccountStatus> subscriptionObserver =
            accountState -> {
                onSubscriptionState(accountState);
            };

    /**
     * Reached only from the restore button, and does nothing until billing is ready. A missing
     * active plan, a missing selected SKU or an unmapped name all end in the "no subscription
     * found" snackbar. When the mapped name equals selectedPlan, purchases are restored; otherwise
     * that plan is bought. Example: an unrecognised SKU maps to "old", which equals selectedPlan,
     * so purchases are restored.
     */
    private void onSubscribeClicked() {
        if (subscriptionManager != null && subscriptionManager.isBillingReady()) {
            String purchased = subscriptionManager.getActivePlan();
            String purchasedSku = subscriptionManager.getSelectedPlanId();
            // The emptiness check keeps a null SKU out of mapPlanName, whose string switch would
            // throw on null.
            String purchasedPlan = TextUtils.isEmpty(purchasedSku) ? null : mapPlanName(purchasedSku);

            if (TextUtils.isEmpty(purchased) || TextUtils.isEmpty(purchasedSku) || purchasedPlan == null) {
                SnackbarHelper.Companion.make(OnboardingActivity.this, subscribeLayout,
                        getString(R.string.no_subscription_found_snackbar), 0).show();
            } else if (purchasedPlan.equals(selectedPlan)) {
                subscriptionManager.restorePurchases();
            } else {
                subscriptionManager.purchasePlan(purchasedPlan);
            }
        }
    }

    /**
     * The trial-specific sync text is used only when billing is supported and a trial is active
     * together; every other combination gets the generic text.
     */
    private void setSyncDescription(TextView syncDesc) {
        if (AppSettings.getInstance().isBillingSupported() && AppSettings.getInstance().isTrialActive()) {
            syncDesc.setText(getString(R.string.onboarding_dark_sync_description_v5));
        } else {
            syncDesc.setText(getString(R.string.onboarding_dark_sync_description));
        }
    }

    /**
     * Called by setupFeatureLayout right after the feature item is inflated. It fills title,
     * description and image from screenType and records the matching analytics source in screen. A
     * screenType with no case leaves the layout's default content and screen null.
     */
    private void bindFeatureContent() {
        TextView title = findViewById(R.id.onboarding_title);
        TextView description = findViewById(R.id.onboarding_description);
        SimpleDraweeView imageView = findViewById(R.id.onboarding_image);
        ImageView imageViewRightArrow = findViewById(R.id.right_arrow_icon);

        // Mode 0 swaps in the blue arrow; every other mode keeps the layout's default arrow,
        // matching the mode-0 image choice in onCreate.
        if (AppSettings.getInstance().getMode() == 0) {
            imageViewRightArrow.setImageResource(R.drawable.ic_right_arrow_premium_feature_list_blue);
        }

        switch (screenType) {
            case 100: {
                screen = AnalyticsEvents.LearnMoreSource.SNIPPETS_SCREEN;

                title.setText(getString(R.string.onboarding_dark_snippets_title));
                description.setText(getString(R.string.onboarding_snippets_description));
                imageView.setActualImageResource(R.drawable.snippets);
                break;
            }
            case 101: {
                screen = AnalyticsEvents.LearnMoreSource.AGENT_FORWARDING_SCREEN;

                title.setText(getString(R.string.onboarding_dark_agent_forwarding_title));
                description.setText(getString(R.string.onboarding_dark_agent_forwarding_description));
                imageView.setActualImageResource(R.drawable.agent_forwarding);
                break;
            }
            case 102: {
                screen = AnalyticsEvents.LearnMoreSource.HOST_CHAINING_SCREEN;

                title.setText(getString(R.string.onboarding_dark_host_chaining_title));
                description.setText(getString(R.string.onboarding_dark_host_chaining_description));
                imageView.setActualImageResource(R.drawable.host_chaining);
                break;
            }
            case 103: {
                screen = AnalyticsEvents.LearnMoreSource.PROXIES_SCREEN;

                title.setText(getString(R.string.onboarding_dark_proxies_title));
                description.setText(getString(R.string.onboarding_dark_proxies_description));
                imageView.setActualImageResource(R.drawable.proxies);
                break;
            }
            case 105: {
                screen = AnalyticsEvents.LearnMoreSource.SYNCHRONIZATION_SCREEN;

                title.setText(getString(R.string.onboarding_dark_sync_title));
                // Sync is the only card whose description depends on billing and trial state.
                setSyncDescription(description);
                imageView.setActualImageResource(R.drawable.sync);
                break;
            }
            case 106: {
                screen = AnalyticsEvents.LearnMoreSource.FINGERPRINT_UNLOCK_SCREEN;

                title.setText(getString(R.string.onboarding_dark_fingerprint_unlock_title));
                description.setText(getString(R.string.onboarding_dark_fingerprint_unlock_description));
                imageView.setActualImageResource(R.drawable.fingerprint_unlock);
                break;
            }
            case 118: {
                screen = AnalyticsEvents.LearnMoreSource.FINGERPRINT_GESTURES_SCREEN;

                title.setText(getString(R.string.onboarding_dark_fingerprint_gestures_title));
                description.setText(getString(R.string.onboarding_dark_fingerprint_gestures_description));
                imageView.setActualImageResource(R.drawable.fingerprint_gestures);
                break;
            }
            case 107: {
                screen = AnalyticsEvents.LearnMoreSource.ENVIRONMENT_VARIABLES_SCREEN;

                title.setText(getString(R.string.onboarding_dark_environment_variables_title));
                description.setText(getString(R.string.onboarding_dark_environment_variables_description));
                imageView.setActualImageResource(R.drawable.variables);
                break;
            }
            // Both codes show the same import card and report the same analytics source.
            case 108:
            case 114: {
                screen = AnalyticsEvents.LearnMoreSource.AWS_DO_SCREEN;

                title.setText(getString(R.string.onboarding_dark_aws_title));
                description.setText(getString(R.string.onboarding_dark_aws_description));
                imageView.setActualImageResource(R.drawable.import_data);
                break;
            }
            case 111: {
                screen = AnalyticsEvents.LearnMoreSource.TRY_PREMIUM_SCREEN;

                title.setText(getString(R.string.onboarding_dark_full_set_title));
                description.setText(getString(R.string.onboarding_dark_full_set_description));
                imageView.setActualImageResource(R.drawable.terminal_tools);
                break;
            }

            case 112: {
                screen = AnalyticsEvents.LearnMoreSource.PATTERN_LOCK_SCREEN;

                title.setText(getString(R.string.onboarding_dark_pattern_lock_title));
                description.setText(getString(R.string.onboarding_dark_pattern_lock_description));
                imageView.setActualImageResource(R.drawable.pattern_lock);
                break;
            }
        }
    }

    /**
     * Maps the two known SKUs to "yearly" and "monthly"; any other SKU yields selectedPlan.
     */
    private String mapPlanName(String skuId) {
        String selectedPlanName;
        switch (skuId) {
            case "annual_v5_99.00":
                selectedPlanName = "yearly";
                break;
            case "monthly_v5_9.99":
                selectedPlanName = "monthly";
                break;
            default:
                selectedPlanName = selectedPlan;
                break;
        }
        return selectedPlanName;
    }

    /**
     * Installs the layout toolbar as the action bar when present and tints it. It then shows a
     * close icon as the up button, which onSupportNavigateUp turns into back navigation. Without
     * an action bar it stops before the up button is set.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ToolbarTinter.tint(toolbar, ThemeAttributes.resolveColor(this, R.attr.toolbarElementColor));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.close_white);
        actionBar.setTitle(null);
    }

    /**
     * Creates the manager with this activity as listener. If billing is already ready, prices are
     * shown at once. Otherwise the plan buttons have no click handler until showSubscriptionPrices
     * runs.
     */
    private void initSubscriptionManager() {
        subscriptionManager = new SubscriptionManager(this);
        subscriptionManager.setListener(this);

        if (subscriptionManager.isBillingReady()) {
            showSubscriptionPrices();
        }
    }

    /**
     * Without billing support the create-account panel is shown directly. Otherwise a presenter
     * with an empty callback is built, and its account LiveData is observed with this activity as
     * lifecycle owner, so delivery stops when the activity is destroyed. startListening then feeds
     * statuses to onSubscriptionState.
     */
    private void loadSubscriptionState() {
        if (!AppSettings.getInstance().isBillingSupported()) {
            showCreateAccount();
        } else {
            BillingPresenter presenter = new UserAccountInteractorImpl(
                    AppSettings.getInstance().getInsensitiveKeyValueRepository(),
                    AppSettings.getInstance().getKeyValueStorage(),
                    AppSettings.getInstance(),
                    () -> {
                    }
            );
            presenter.getAccount().observe(OnboardingActivity.this, subscriptionObserver);
            presenter.startListening();
        }
    }

    private void showCreateAccount() {
        createAccountLayout.setVisibility(View.VISIBLE);
        subscribeLayout.setVisibility(View.GONE);
        Button createAccountButton = findViewById(R.id.create_account_button);
        // findViewById resolves the same id as in setupFeatureLayout, so this listener replaces
        // that one, and registering from this panel keeps the activity open.
        createAccountButton.setOnClickListener(this::openRegistration);
    }

    /**
     * Inflates the feature card into its container and fills it. It then wires the full-features
     * row: unlocked premium opens the features list, otherwise the trial-expired screen opens with
     * the current analytics source. The create-account button is set to register and finish, which
     * showCreateAccount may later replace.
     */
    private void setupFeatureLayout() {
        featureInfoContainer = findViewById(R.id.onboarding_feature_info);

        LayoutInflater layoutInflater = LayoutInflater.from(OnboardingActivity.this);
        // Inflated with no parent, so the item root's layout attributes are ignored and the
        // container's default parameters apply on addView.
        View contentView = layoutInflater.inflate(R.layout.onboarding_dark_fragment_feature_item, null, false);

        featureInfoContainer.addView(contentView);
        bindFeatureContent();

        RelativeLayout freeLayout = findViewById(R.id.full_features_layout);
        if (AppSettings.getInstance().isPremiumFeaturesUnlocked()) {
            freeLayout.setOnClickListener(v -> {
                TermiusPremiumFeaturesListActivity.start(v.getContext());
            });
        } else {
            freeLayout.setOnClickListener(this::openTrialExpired);
        }

        Button createAccountButton = findViewById(R.id.create_account_button);
        createAccountButton.setOnClickListener(this::openRegistrationAndFinish);
    }

    private void showSubscribe() {
        createAccountLayout.setVisibility(View.GONE);
        subscribeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts registration with request code 3, carrying screenType and a trial request; the result
     * is handled in case 3 of onActivityResult.
     */
    private void openRegistration(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("registrationFlowAction");
        intent.putExtras(new RegistrationArgs.Builder().setFeatureType(screenType).setNeedTrialAccount(true).build().toBundle());

        startActivityForResult(intent, 3);
    }

    private void openTrialExpired(View view) {
        TermiusTrialExpiredActivity.launcher.launch(view.getContext(), screen);
    }

    /**
     * Same launch as openRegistration, but this activity then sets RESULT_OK and finishes right
     * away, so its own caller receives a result before registration completes.
     */
    private void openRegistrationAndFinish(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("registrationFlowAction");
        intent.putExtras(new RegistrationArgs.Builder()
                .setFeatureType(screenType)
                .setNeedTrialAccount(true).build().toBundle());

        startActivityForResult(intent, 3);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Expired accounts, free logged-in accounts and premium accounts with negative days left all
     * see the subscribe panel. A premium account with zero or more days left is reported to the
     * crash reporter and closes the screen. Any other status, null included, gets the
     * create-account panel. Example: daysLeft -1 shows subscribe, while daysLeft 0 finishes.
     */
    private void onSubscriptionState(AccountStatus accountState) {
        if (accountState instanceof ExpiredAccountState) {
            showSubscribe();
        } else if (accountState instanceof PremiumAccountState) {
            PremiumAccountState premiumAccountState = (PremiumAccountState) accountState;
            if (premiumAccountState.getDaysLeft() < 0) {
                showSubscribe();
            } else {
                CrashReporter.INSTANCE.reportMessage("It is not defined to show this screen for premium account.");
                finish();
            }
        } else if (accountState instanceof FreeLoggedState) {
            showSubscribe();
        } else {
            showCreateAccount();
        }
    }

    private void onRestoreClicked(View view) {
        onSubscribeClicked();
    }

    /**
     * Forces portrait only where the portrait_only resource is true, so the lock can differ by
     * device configuration.
     */
    private void lockOrientation() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * A plan is bought only when no plan is active and the store returned a price for it. With an
     * active plan, a snackbar says it is already bought and the plan buttons give way to the
     * restore button. With no active plan and no price, the click does nothing.
     */
    private void onPlanButtonClicked(View view) {
        int id = view.getId();
        if (id == R.id.monthly_subscription_button) {
            if (subscriptionManager != null && subscriptionManager.isBillingReady()) {
                String subscription = subscriptionManager.getActivePlan();
                String price = subscriptionManager.getPlanPrice("monthly");
                if (TextUtils.isEmpty(subscription) && !TextUtils.isEmpty(price)) {
                    subscriptionManager.purchasePlan("monthly");
                } else if (!TextUtils.isEmpty(subscription)) {
                    SnackbarHelper.Companion.make(OnboardingActivity.this, subscribeLayout,
                            getString(R.string.subscription_purchased_already), 0).show();
                    showRestoreOnly();
                }
            }
        } else if (id == R.id.yearly_subscription_button) {
            if (subscriptionManager != null && subscriptionManager.isBillingReady()) {
                String subscription = subscriptionManager.getActivePlan();
                String price = subscriptionManager.getPlanPrice("yearly");
                if (TextUtils.isEmpty(subscription) && !TextUtils.isEmpty(price)) {
                    subscriptionManager.purchasePlan("yearly");
                } else if (!TextUtils.isEmpty(subscription)) {
                    SnackbarHelper.Companion.make(OnboardingActivity.this, subscribeLayout,
                            getString(R.string.subscription_purchased_already), 0).show();
                    showRestoreOnly();
                }
            }
        }
    }

    public static void showFeaturePromo(Activity activity, int screenType) {
        startWithAction(activity, null, screenType);
    }

    /**
     * screenType is stored statically before launch because onCreate reads the static field, not
     * an intent extra. An empty or null action is not set. The caller gets the result under that
     * same value as request code, e.g. 105 for the sync card.
     */
    public static void startWithAction(Activity activity, String action, int screenType) {
        Intent intent = new Intent(activity, OnboardingActivity.class);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        OnboardingActivity.screenType = screenType;
        activity.startActivityForResult(intent, screenType);
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the plan buttons and savings title, so the
     * layout does not shift when the restore button appears.
     */
    private void showRestoreOnly() {
        monthlyButton.setVisibility(View.INVISIBLE);
        yearlyButton.setVisibility(View.INVISIBLE);
        saveTitle.setVisibility(View.INVISIBLE);
        restoreButton.setVisibility(View.VISIBLE);
        restoreButton.setOnClickListener(this::onRestoreClicked);
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    @Override
    public void showSubscriptionPrices() {
        if (subscriptionManager != null && !TextUtils.isEmpty(subscriptionManager.getPlanPrice("yearly"))) {
            String monthlyPrice = subscriptionManager.getPlanPriceLabel("monthly");
            String yearlyPrice = subscriptionManager.getPlanPriceLabel("yearly");
            saveTitle.setText(subscriptionManager.buildPriceSummary(monthlyPrice, yearlyPrice));

            String perMonth = getString(R.string.premium_price_plan_button_per_month);
            String perYear = getString(R.string.premium_price_plan_button_per_year);
            SpannableStringBuilder monthlyText = new SpannableStringBuilder();
            monthlyText.append(monthlyPrice).append("\n");
            monthlyText.setSpan(new AbsoluteSizeSpan(16, true), 0, monthlyPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            monthlyText.append(perMonth);
            monthlyText.setSpan(new AbsoluteSizeSpan(12, true), monthlyPrice.length(), monthlyText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            monthlyButton.setText(monthlyText, TextView.BufferType.SPANNABLE);

            SpannableStringBuilder yearlyText = new SpannableStringBuilder();
            yearlyText.append(yearlyPrice).append("\n");
            yearlyText.setSpan(new AbsoluteSizeSpan(16, true), 0, yearlyPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            yearlyText.append(perYear);
            yearlyText.setSpan(new AbsoluteSizeSpan(12, true), yearlyPrice.length(), yearlyText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            yearlyButton.setText(yearlyText, TextView.BufferType.SPANNABLE);
        }
        yearlyButton.setOnClickListener(this::onPlanButtonClicked);
        monthlyButton.setOnClickListener(this::onPlanButtonClicked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (subscriptionManager != null && subscriptionManager.isBillingReady()) {
            subscriptionManager.handleActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 4: {
                if (resultCode == 1 || resultCode == 2) {
                    finish();
                }
                break;
            }
            case 3: {
                if (resultCode == RESULT_OK) {
                    AppSettings.getInstance().getInsensitiveKeyValueRepository().edit().putBoolean("key_3.0.0v_trial_gifted", true).apply();
                    finish();
                } else if (resultCode == 1 || resultCode == 2) {
                    if (resultCode == 2) {
                        AppSettings.getInstance().setTrialRestored(true);
                    }
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockOrientation();
        setContentView(R.layout.activity_onboarding);
        setupToolbar();
        ImageView topDrawable = findViewById(R.id.bottom_center_image);
        ImageView middleDrawable = findViewById(R.id.bottom_center_image_icon);
        if (AppSettings.getInstance().getMode() == 0) {
            topDrawable.setImageResource(R.drawable.ic_updated_devices_dark);
            middleDrawable.setImageResource(R.drawable.ic_updated_devices_dark);
        } else {
            topDrawable.setImageResource(R.drawable.ic_updated_devices);
            middleDrawable.setImageResource(R.drawable.ic_updated_devices);
        }
        createAccountLayout = findViewById(R.id.dark_create_account_layout);
        subscribeLayout = findViewById(R.id.dark_subscribe_layout);
        monthlyButton = findViewById(R.id.monthly_subscription_button);
        yearlyButton = findViewById(R.id.yearly_subscription_button);
        restoreButton = findViewById(R.id.restore_subscription_button);
        saveTitle = findViewById(R.id.save_title);

        setupFeatureLayout();
        loadSubscriptionState();
        initSubscriptionManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so registration lasts only while the activity is
        // started.
        subscriptionManager.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        subscriptionManager.unregister(this);
    }

    @Subscribe
    @Override
    public void onSubscriptionUpdated(SubscriptionRestoredEvent event) {
        AppSettings.getInstance().getInsensitiveKeyValueRepository().edit().putBoolean("IS_TRIAL_PROMO_SHOWED", true).apply();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
