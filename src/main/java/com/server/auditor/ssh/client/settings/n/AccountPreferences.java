/*
 * Builds the account part of a settings screen and routes its clicks. The login entry shows the
 * username or a login prompt. The logout entry reads "logout" when signed in and "restore
 * subscription" otherwise, and the create-account entry appears only while signed out. Clicks open
 * the profile screen, login or registration, a logout confirmation, or a subscription restore that
 * uses the purchase token. initPreferences must run the login, logout and create-account setup in
 * that order, because the create-account setup may remove and rebuild the logout entry.
 */
package com.server.auditor.ssh.client.settings.n;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.auth.LoginArgs;
import com.server.auditor.ssh.client.navigation.auth.RegistrationArgs;
import com.server.auditor.ssh.client.navigation.SubscriptionViewModel;
import com.server.auditor.ssh.client.settings.BasePreferenceController;
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity;
import com.server.auditor.ssh.client.utils.dialogs.DialogMessageBuilder;
import com.server.auditor.ssh.client.utils.SnackbarHelper;

public class AccountPreferences extends BasePreferenceController implements Preference.OnPreferenceClickListener {
    private FragmentManager fragmentManager;
    private Preference loginPreference;
    private Preference logoutPreference;
    private Preference createAccountPreference;
    private SubscriptionManager purchaseHelper;
    /**
     * The context is cast to SshNavigationDrawerActivity here and in the click handlers, so this
     * controller only works when hosted by that activity.
     */
    public AccountPreferences(Context context, FragmentManager fragmentManager, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
        this.fragmentManager = fragmentManager;

        // The provider is scoped to the activity, so this reads the same SubscriptionViewModel the
        // activity holds; the manager is read once, and if it is null then, the restore branch of
        // onPreferenceClick returns early.
        SubscriptionViewModel viewModel = new ViewModelProvider((SshNavigationDrawerActivity) this.context).get(SubscriptionViewModel.class);
        purchaseHelper = (SubscriptionManager) viewModel.getSubscriptionManager().getValue();
    }

    /**
     * The title has three cases: signed in with an API key shows its username, signed in without a
     * key shows a fallback title, and signed out shows the login title.
     */
    private void initLoginPreference() {
        loginPreference = findPreference(R.string.settings_key_login);
        if (AppSettings.getInstance().isLoggedIn()) {
            if (AppSettings.getInstance().getApiKey() != null) {
                loginPreference.setTitle(AppSettings.getInstance().getApiKey().getUsername());
            } else {
                loginPreference.setTitle(R.string.settings_null_apikey_title);
            }
        } else {
            loginPreference.setTitle(context.getString(R.string.settings_login_title));
        }
        loginPreference.setOnPreferenceClickListener(this);
    }

    /**
     * While signed in, the entry is removed. While signed out, an existing entry is re-added with
     * a listener; if none is found, both it and the logout entry are rebuilt by hand.
     */
    private void initCreateAccountPreference() {
        createAccountPreference = findPreference(R.string.settings_key_create_account);
        if (AppSettings.getInstance().isLoggedIn()) {
            if (createAccountPreference != null)
                preferenceCategory.removePreference(createAccountPreference);
        } else {
            if (createAccountPreference != null) {
                preferenceCategory.addPreference(createAccountPreference);
                createAccountPreference.setOnPreferenceClickListener(this);
            } else {
                // Drops the logout entry set up by initLogoutPreference, so that the rebuilt pair
                // is appended with create-account ahead of logout; this depends on
                // initLogoutPreference having run first.
                preferenceCategory.removePreference(logoutPreference);
                createAccountPreference = new Preference(context);
                createAccountPreference.setKey(context.getString(R.string.settings_key_create_account));
                createAccountPreference.setTitle(context.getString(R.string.settings_create_account_title));
                createAccountPreference.setOnPreferenceClickListener(this);
                preferenceCategory.addPreference(createAccountPreference);
                logoutPreference = new Preference(context);
                logoutPreference.setKey(context.getString(R.string.settings_key_logout));
                // Same title choice as initLogoutPreference, so the rebuilt entry matches the one
                // it replaces.
                if (AppSettings.getInstance().isLoggedIn()) {
                    logoutPreference.setTitle(context.getString(R.string.settings_logout_title));
                } else {
                    logoutPreference.setTitle(context.getString(R.string.restore_subscription));
                }
                logoutPreference.setOnPreferenceClickListener(this);
                preferenceCategory.addPreference(logoutPreference);

            }
        }
    }

    /**
     * The same entry serves as logout when signed in and as subscription restore when signed out;
     * onPreferenceClick splits on the login state again at click time.
     */
    private void initLogoutPreference() {
        logoutPreference = findPreference(R.string.settings_key_logout);
        if (AppSettings.getInstance().isLoggedIn()) {
            logoutPreference.setTitle(context.getString(R.string.settings_logout_title));
        } else {
            logoutPreference.setTitle(context.getString(R.string.restore_subscription));
        }
        logoutPreference.setOnPreferenceClickListener(this);
    }

    /**
     * Both dialog buttons route here, but only the positive button starts the logout, pops the
     * settings fragment at once and shows progress; either button closes the dialog.
     */
    private void onLogoutConfirmed(DialogInterface dialogInterface, int which){
        if(which == DialogInterface.BUTTON_POSITIVE){
            App.getInstance().getLogoutHelper().startExperimentalLogout();
            fragmentManager.popBackStackImmediate();
            ((SshNavigationDrawerActivity)context).showLogoutProgress();
        }
        dialogInterface.cancel();
        dialogInterface.dismiss();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == loginPreference) {
            // Signed in opens the profile. Signed out leaves settings and starts the login flow
            // for a result with request code 4, the same code the restore flow uses.
            if (AppSettings.getInstance().isLoggedIn()) {
                Intent intent = new Intent(preference.getContext(), UserProfileActivity.class);
                preference.getContext().startActivity(intent);
            } else {
                ((SshNavigationDrawerActivity) context).getSupportFragmentManager().popBackStack();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setAction("loginFlowAction");
                LoginArgs args = new LoginArgs.Builder().build();
                intent.putExtras(args.toBundle());
                ((SshNavigationDrawerActivity)context).startActivityForResult(intent, 4);
            }
        }

        if (preference == createAccountPreference) {
            // Only acts while signed out; it asks for a trial account with feature type 113 and
            // uses request code 3.
            if (!AppSettings.getInstance().isLoggedIn()) {
                ((SshNavigationDrawerActivity) context).getSupportFragmentManager().popBackStack();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setAction("registrationFlowAction");
                RegistrationArgs args = new RegistrationArgs.Builder()
                        .setFeatureType(113)
                        .setNeedTrialAccount(true).build();
                intent.putExtras(args.toBundle());
                ((SshNavigationDrawerActivity) context).startActivityForResult(intent, 3);
            }
        }

        if (preference == logoutPreference) {
            if (AppSettings.getInstance().isLoggedIn()) {
                // Unsynced local data sends the user to a dedicated logout screen instead of the
                // plain confirmation dialog.
                if (AppSettings.getInstance().hasUnsyncedData()) {
                    Intent intent = new Intent(context, UnsyncedLogoutActivity.class);
                    intent.putExtra(UnsyncedLogoutActivity.EXTRA_LOGOUT_MODE, UnsyncedLogoutActivity.LOGOUT_MODE_UNSYNCED);
                    context.startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    DialogMessageBuilder dialogMessageBuilder = new DialogMessageBuilder(builder);
                    builder = dialogMessageBuilder.build();
                    builder.setPositiveButton(R.string.ok, (dialog, which)->onLogoutConfirmed(dialog, which))
                        .setNegativeButton(R.string.cancel, (dialog, which)->onLogoutConfirmed(dialog, which))
                        .create().show();
                }
            }
            else{
                SshNavigationDrawerActivity navigationDrawerActivity = (SshNavigationDrawerActivity)context;

                // No subscription manager means nothing can be restored, so the click is ignored.
                if(purchaseHelper == null){
                    return false;
                }
                String purchaseTooken = purchaseHelper.getPurchaseToken();
                // A non-empty token is saved in the app preferences together with the SKU, then
                // registration starts without a trial; an empty or null token shows a "no
                // subscription" snackbar instead.
                if(!TextUtils.isEmpty(purchaseTooken)) {
                    SharedPreferences shp = AppSettings.getInstance().getPreferences();
                    shp.edit().putString("sa_pro_purchase_tooken", purchaseTooken).apply();
                    shp.edit().putString("sa_pro_subscription_sku", purchaseHelper.getSubscriptionSku()).apply();
                    Intent intent = new Intent(navigationDrawerActivity, LoginActivity.class);
                    intent.setAction("registrationFlowAction");
                    RegistrationArgs args = new RegistrationArgs.Builder().setNeedTrialAccount(false).build();
                    intent.putExtras(args.toBundle());
                    navigationDrawerActivity.startActivityForResult(intent, 4);
                }
                else{
                    View parentView = navigationDrawerActivity.findViewById(R.id.content_frame);
                    // The snackbar needs the content frame as its anchor and is skipped when that
                    // view is absent.
                    if(parentView != null) {
                        SnackbarHelper.make(context, parentView, context.getString(R.string.no_subscription_found_snackbar), 0).show();
                    }
                }
            }
        }
        return false;
    }

    /**
     * The order matters: initCreateAccountPreference reads and may replace the logoutPreference
     * set by initLogoutPreference.
     */
    @Override
    protected void initPreferences() {
        initLoginPreference();
        initLogoutPreference();
        initCreateAccountPreference();
    }
}
