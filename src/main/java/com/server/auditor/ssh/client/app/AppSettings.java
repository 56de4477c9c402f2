package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.CurrentPeriodReponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamSubscriptionResponse;
import com.server.auditor.ssh.client.utils.DateUtils;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's settings: plain ones in the default preferences (InsensitiveKeyValueRepository),
 * account secrets in the separate secure store (KeyValueStorage).
 */
public class AppSettings {
    private static final String SECURE_STORAGE_NAME = "secure_storage";
    private static final String ONBOARDING_KEY = "onboarding";
    private static final String STRICT_CRYPTO_KEY = "strict_crypto";
    private static final String SSO_KEY = "has_sso";
    private static final String NEW_CRYPTO_MIGRATION_KEY = "new_crypto_migration";
    private static final String PLAN_TYPE_KEY = "account_plan_type";
    private static final String LOCAL_KEY = "local_key";
    private static final String THEME_KEY = "app_theme";

    private static boolean recreateRequired;
    private static final String USER_TYPE_KEY = "key_account_user_type";
    private static final String TRIAL_VALID_UNTIL_KEY = "key_user_account_period_until";
    private static final String TRIAL_RESTORED_KEY = "key_trial_restored";
    private static final String LAST_CONNECTION_CHANGED_KEY = "last_connection_changed";
    private static final String SECURE_SCREEN_KEY = "secure_screen";
    private static final String TRIAL_CREATED_AT_KEY = "key_user_account_period_from";
    private static final String TEAM_TRIAL_CREATED_AT_KEY = "key_team_trial_created_at";
    private static final String TEAM_TRIAL_VALID_UNTIL_KEY = "key_team_trial_valid_until";
    private static final String PERSONAL_SUBSCRIPTION_KEY = "key_account_has_personal_subscription";
    private static final String ACCOUNT_NOW_KEY = "key_account_now";
    private static final String EXPIRED_SCREEN_TYPE_KEY = "expired_screen_type";
    private static final String TEAM_SEATS_KEY = "team_seats_count";
    private static final String NOTIFICATIONS_CACHE_KEY = "in_app_notifications_cache";
    private static final String TEAM_NAME_KEY = "7465616D5F696E666F5F6E616D65";
    private static final String TEAM_OWNER_KEY = "7465616D5F696E666F5F6F776E6572";
    private static final String TEAM_MEMBERS_KEY = "7465616D496E666F4D656D62657273436F756E74";

    private static AppSettings instance;

    private final Context context;
    private final InsensitiveKeyValueRepository insensitiveKeyValueRepository;
    private final KeyValueStorage keyValueStorage;
    private ApiKey apiKey;
    private final MutableLiveData<Boolean> syncInProgress = new MutableLiveData<>();

    private AppSettings(Context context) {
        this.context = context;
        this.insensitiveKeyValueRepository = new InsensitiveKeyValueRepository(PreferenceManager.getDefaultSharedPreferences(context));
        this.keyValueStorage = new KeyValueStorage(context.getSharedPreferences(SECURE_STORAGE_NAME, Context.MODE_PRIVATE));
        apply();
    }

    /** One instance per application object. */
    public static synchronized AppSettings getInstance() {
        Context context = TermiusApplication.getTermiusAppContext();
        if (instance == null || instance.context != context) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public InsensitiveKeyValueRepository getInsensitiveKeyValueRepository() {
        return insensitiveKeyValueRepository;
    }

    public KeyValueStorage getKeyValueStorage() {
        return keyValueStorage;
    }

    /** Rereads the stored API key, e.g. after ApiKeyStore saved a new one. */
    public void apply() {
        apiKey = ApiKeyStore.INSTANCE.load(keyValueStorage);
    }

    /** The signed-in account's API key, or null when no one is signed in. */
    public ApiKey getApiKey() {
        return apiKey;
    }

    public boolean isLoggedIn() {
        return apiKey != null;
    }

    /** Sync runs for a signed-in account. */
    public boolean isSyncEnabled() {
        return isLoggedIn();
    }

    public void setOnboardingCompleted(boolean completed) {
        insensitiveKeyValueRepository.edit().putBoolean(ONBOARDING_KEY, completed).apply();
    }

    public boolean isOnboardingCompleted() {
        return insensitiveKeyValueRepository.getBoolean(ONBOARDING_KEY, false);
    }

    public void setAccountPlan(String planType) {
        insensitiveKeyValueRepository.edit().putString(PLAN_TYPE_KEY, planType).apply();
    }

    /** The app runs for the first time until the onboarding is completed. */
    public boolean isFirstRun() {
        return !isOnboardingCompleted();
    }

    public boolean isStrictCrypto() {
        return insensitiveKeyValueRepository.getBoolean(STRICT_CRYPTO_KEY, false);
    }

    public boolean isSSO() {
        return insensitiveKeyValueRepository.getBoolean(SSO_KEY, false);
    }

    public boolean getHasSSO() {
        return isSSO();
    }

    /** Stored at login: whether the account signs in through single sign-on. */
    public void setHasSSO(boolean hasSSO) {
        insensitiveKeyValueRepository.edit().putBoolean(SSO_KEY, hasSSO).apply();
    }


    public boolean isNewCryptoMigration() {
        return insensitiveKeyValueRepository.getBoolean(NEW_CRYPTO_MIGRATION_KEY, false);
    }

    /** Stored once the account uses the new encryption. */
    public void setNewCryptoMigration(boolean migrated) {
        insensitiveKeyValueRepository.edit().putBoolean(NEW_CRYPTO_MIGRATION_KEY, migrated).apply();
    }

    public String getPlanType() {
        return insensitiveKeyValueRepository.getString(PLAN_TYPE_KEY, "");
    }

    /** Stores the theme chosen in the settings; the drawer activity applies it when created. */
    public void setTheme(String theme) {
        insensitiveKeyValueRepository.edit().putString(THEME_KEY, theme).apply();
    }

    public boolean isDarkTheme() {
        return "Dark".equals(insensitiveKeyValueRepository.getString(THEME_KEY, "Light"));
    }

    /** Set before the drawer activity is recreated after a theme change. */
    public static void setRecreateRequired(boolean required) {
        recreateRequired = required;
    }

    /** Purchases go through the billing wrapper (SubscriptionManager), which every build has. */
    public boolean isBillingSupported() {
        return true;
    }

    /** A personal trial whose end, as the server last told it, is still ahead. */
    public boolean isTrialActive() {
        return "Trial".equals(insensitiveKeyValueRepository.getString(USER_TYPE_KEY, ""))
                && DateUtils.parseToMillisSafe(insensitiveKeyValueRepository.getString(TRIAL_VALID_UNTIL_KEY, "")) > System.currentTimeMillis();
    }

    /** Premium features are open to a paid plan, a running trial, a team or a GitHub education plan. */
    public boolean isPremiumFeaturesUnlocked() {
        switch (insensitiveKeyValueRepository.getString(USER_TYPE_KEY, "")) {
            case "Premium":
            case "Team member":
            case "Team owner":
            case "GitHub student":
            case "GitHub teacher":
                return true;
            case "Trial":
                return isTrialActive();
            default:
                return false;
        }
    }

    /** The theme's mode: 0 dark, 1 light. */
    public int getMode() {
        return "Dark".equals(insensitiveKeyValueRepository.getString("app_theme", "Light")) ? 0 : 1;
    }

    public void setTrialRestored(boolean restored) {
        insensitiveKeyValueRepository.edit().putBoolean(TRIAL_RESTORED_KEY, restored).apply();
    }

    /** Whether screens with secrets are kept out of screenshots and the recent-apps list. */
    public boolean isSecureScreenEnabled() {
        return insensitiveKeyValueRepository.getBoolean(SECURE_SCREEN_KEY, false);
    }

    public boolean isScreenSecured() {
        return isSecureScreenEnabled();
    }

    /** Pro features (proxy, agent forwarding, environment, host chains) need premium features. */
    public boolean isProModeActive() {
        return isPremiumFeaturesUnlocked();
    }

    /** Marks the recent-connections history as changed, for the screens that show it. */
    public void notifyLastConnectionChanged() {
        insensitiveKeyValueRepository.edit().putLong(LAST_CONNECTION_CHANGED_KEY, System.currentTimeMillis()).apply();
    }

    public Integer getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The key that protects data kept on this device only, made once per installation. */
    public SecretKey getLocalKey(Context context) {
        return new SecretKeySpec(getOrCreate(LOCAL_KEY, 32), "AES");
    }

    private synchronized byte[] getOrCreate(String key, int size) {
        byte[] value = keyValueStorage.getData(key, null);
        if (value == null) {
            value = new byte[size];
            new SecureRandom().nextBytes(value);
            keyValueStorage.setData(key, value);
        }
        return value;
    }

    /** Whether the account may share items with a team. */
    public boolean isSharingAvailable() {
        return insensitiveKeyValueRepository.getBoolean("sharing_available", false);
    }

    public boolean isTeamOwner() {
        return insensitiveKeyValueRepository.getBoolean("team_owner", false);
    }

    /** Position of the chosen app theme in the theme list; 0 is the default theme. */
    public int getThemeIndex() {
        return insensitiveKeyValueRepository.getInt("theme_index", 0);
    }

    /** Whether screens with secrets are kept out of screenshots (the "secure_screen" setting). */
    public boolean isScreenshotProtectionEnabled() {
        return isSecureScreenEnabled();
    }

    /** Whether screens with secrets are kept out of screenshots (the secure-screen setting). */
    public boolean isSecureFlagEnabled() {
        return isSecureScreenEnabled();
    }

    /** Whether a row of any table holds a change or a deletion not yet synced. */
    public boolean hasUnsyncedData() {
        // The app's one database, which the adapters write and the sync marks synced.
        for (String table : DBHelper.TABLES) {
            if (DatabaseUtils.queryNumEntries(App.getInstance().getDbHelper().getReadableDatabase(), table, "status != ?",
                    new String[]{String.valueOf(SyncableModel.STATUS_SYNCED)}) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The default preferences, which the insensitive repository wraps. */
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Whether a sync runs now; no value until the first report. */
    public MutableLiveData<Boolean> getSyncInProgress() {
        return syncInProgress;
    }

    /** Whether the app waits behind its lock screen. */
    public boolean isLocked() {
        return insensitiveKeyValueRepository.getBoolean("app_locked", false);
    }

    /** The signed-in user's id as the server gave it; 0 without one. */
    public long getLocalUserId() {
        return insensitiveKeyValueRepository.getLong("local_user_id", 0L);
    }

    /** The team of the signed-in account; 0 without one. */
    public long getTeamId() {
        return insensitiveKeyValueRepository.getLong("team_id", 0L);
    }

    /** Keeps the team the signed-in account now belongs to. */
    public void setTeamId(long teamId) {
        insensitiveKeyValueRepository.edit().putLong("team_id", teamId).apply();
    }

    /** Whether an account is signed in on this device. */
    public boolean hasLocalAccount() {
        return isLoggedIn();
    }

    /** The signed-in account's API key, or null when no one is signed in. */
    public ApiKey currentAccount() {
        return apiKey;
    }

    /** Whether sync may run while the app is in the background. */
    public void setBackgroundSyncEnabled(boolean enabled) {
        insensitiveKeyValueRepository.edit().putBoolean("background_sync_enabled", enabled).apply();
    }

    /** The hash of the master password kept on this device; null removes it. */
    public void setMasterPasswordHash(String hash) {
        if (hash == null) keyValueStorage.delete("master_password_hash");
        else keyValueStorage.setData("master_password_hash", hash.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Set by the single sign-on sign-in once its keys are stored: the account signs in by SSO. */
    public void setSignedIn(boolean signedIn) {
        setHasSSO(signedIn);
    }

    /** An account is signed in, by e-mail and password or by SSO (its kind: isSSO). */
    public boolean isSignedIn() {
        return isLoggedIn();
    }

    /** Set once the account's encryption keys were made at sign-up. */
    public void setAreKeysGenerated(boolean generated) {
        insensitiveKeyValueRepository.edit().putBoolean("keys_generated", generated).apply();
    }

    public boolean getAreKeysGenerated() {
        return insensitiveKeyValueRepository.getBoolean("keys_generated", false);
    }

    /** Whether the account syncs with a team: signed in with sharing available. */
    public boolean isTeamSyncEnabled() {
        return isLoggedIn() && isSharingAvailable();
    }

    /** Whether the account may change what its team shares: the owner of a team that syncs. */
    public boolean canManageSharedData() {
        return isTeamSyncEnabled() && isTeamOwner();
    }

    public boolean isInstantSyncEnabled() {
        return insensitiveKeyValueRepository.getBoolean("instant_sync", false);
    }

    public boolean isInstantSharingAllowed() {
        return insensitiveKeyValueRepository.getBoolean("instant_sharing_allowed", false);
    }

    /** Whether the account may still start a team trial. */
    public boolean isTeamTrialAvailable() {
        return insensitiveKeyValueRepository.getBoolean("team_trial_available", false);
    }

    /** Whether editors offer to start a team trial by sharing a group. */
    public boolean isTeamTrialViaSharingOffered() {
        return insensitiveKeyValueRepository.getBoolean("team_trial_via_sharing_offered", false);
    }

    /** Whether editing is locked, e.g. while the account's data is read-only. */
    public boolean isEditingLocked() {
        return insensitiveKeyValueRepository.getBoolean("editing_locked", false);
    }

    /** What the server reports of the signed-in account: sharing, team ownership, the team trial. */
    public void setAccount(AccountResponse account) {
        // The team trial stands open to an account outside a team that has not used its trial.
        boolean teamTrialOffered = !account.getTeam() && !account.isTrialUsed();
        insensitiveKeyValueRepository.edit()
                .putBoolean("sharing_available", account.getAuthorizedFeatures() != null
                        && account.getAuthorizedFeatures().isSharingAuthorized())
                .putBoolean("team_owner", account.isTeamOwner())
                .putBoolean("team_trial_available", teamTrialOffered)
                .putBoolean("team_trial_via_sharing_offered", teamTrialOffered)
                .apply();
    }

    /**
     * The account's plan as the server reports it with a login or the profile: its user type and
     * plan type, the plan's current period and the server's time it counts from, a team trial's
     * dates, a personal subscription beside it, the team (name, owner, members, seats) and, for an
     * owner whose team trial has ended, the expired screen that is due.
     */
    public void setAccountPlan(BulkAccountResponse bulk) {
        AccountResponse account = bulk.getAccount();
        if (account == null) return;
        TeamResponse team = bulk.getTeam();
        TeamSubscriptionResponse teamTrial = bulk.getTeamSubscription() != null
                && Boolean.TRUE.equals(bulk.getTeamSubscription().isTrial()) ? bulk.getTeamSubscription() : null;
        boolean subscribed = bulk.getPersonalSubscription() != null && Boolean.TRUE.equals(bulk.getPersonalSubscription().isActive());
        CurrentPeriodReponse period = account.getCurrentPeriod();
        int members = team == null || team.getMembersCount() == null ? 0 : team.getMembersCount();
        String[][] teamInfo = {{TEAM_NAME_KEY, team == null ? null : team.getName()},
                {TEAM_OWNER_KEY, team == null ? null : team.getOwnerEmail()},
                {TEAM_MEMBERS_KEY, team == null ? null : String.valueOf(members)}};
        // Kept before the user type, whose change rebuilds the account's state from them.
        for (String[] info : teamInfo) {
            if (info[1] == null) keyValueStorage.delete(info[0]);
            else keyValueStorage.setData(info[0], info[1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        String userType = account.getUserType() == null ? "" : account.getUserType();
        SharedPreferences.Editor editor = insensitiveKeyValueRepository.edit()
                .putString(PLAN_TYPE_KEY, account.getPlanType() == null ? "" : account.getPlanType())
                .putString(TRIAL_CREATED_AT_KEY, period == null || period.getStart() == null ? "" : period.getStart())
                .putString(TRIAL_VALID_UNTIL_KEY, period == null || period.getEnd() == null ? "" : period.getEnd())
                .putString(TEAM_TRIAL_CREATED_AT_KEY, teamTrial == null || teamTrial.getStartedAt() == null ? "" : teamTrial.getStartedAt())
                .putString(TEAM_TRIAL_VALID_UNTIL_KEY, teamTrial == null || teamTrial.getExpiresAt() == null ? "" : teamTrial.getExpiresAt())
                .putBoolean(PERSONAL_SUBSCRIPTION_KEY, subscribed)
                .putInt(TEAM_SEATS_KEY, team == null || team.getSeatsCount() == null ? 0 : team.getSeatsCount())
                .putLong("team_id", team == null || team.getId() == null ? 0L : team.getId())
                .putBoolean("email_confirmed", account.isEmailConfirmed())
                .putString(USER_TYPE_KEY, userType)
                .putString(ACCOUNT_NOW_KEY, bulk.getNow() == null ? "" : bulk.getNow());
        if ("Team Trial owner expired".equals(userType)) {
            editor.putString(EXPIRED_SCREEN_TYPE_KEY, (subscribed ? "SUBSCRIBED_" : "")
                    + (members > 1 ? "TRIAL_TEAM_OWNER" : "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS"));
        } else {
            editor.remove(EXPIRED_SCREEN_TYPE_KEY);
        }
        editor.apply();
    }

    /** The account started its team trial (true) or its team ended (false); its trial is used. */
    public void setTeamOwner(boolean owner) {
        insensitiveKeyValueRepository.edit()
                .putBoolean("sharing_available", owner)
                .putBoolean("team_owner", owner)
                .putBoolean("team_trial_available", false)
                .putBoolean("team_trial_via_sharing_offered", false)
                .apply();
    }

    /** Forgets, at log out, what this device kept of the account. */
    public void clearAccount() {
        SharedPreferences.Editor editor = insensitiveKeyValueRepository.edit();
        for (String key : new String[]{"sharing_available", "team_owner", "team_trial_available",
                "team_trial_via_sharing_offered", "instant_sync", "instant_sharing_allowed",
                "editing_locked", "team_id", SSO_KEY, "email_confirmed",
                "Last Synced Time for bulk", "last_sync_datetime"}) {
            editor.remove(key);
        }
        // The account's plan and the in-app notifications kept for it.
        for (String key : new String[]{USER_TYPE_KEY, PLAN_TYPE_KEY, TRIAL_CREATED_AT_KEY, TRIAL_VALID_UNTIL_KEY,
                TEAM_TRIAL_CREATED_AT_KEY, TEAM_TRIAL_VALID_UNTIL_KEY, PERSONAL_SUBSCRIPTION_KEY, TEAM_SEATS_KEY,
                ACCOUNT_NOW_KEY, EXPIRED_SCREEN_TYPE_KEY, NOTIFICATIONS_CACHE_KEY}) {
            editor.remove(key);
        }
        for (String key : new String[]{TEAM_NAME_KEY, TEAM_OWNER_KEY, TEAM_MEMBERS_KEY}) {
            keyValueStorage.delete(key);
        }
        editor.apply();
    }

    public boolean isScreenSecurityEnabled() {
        return isSecureScreenEnabled();
    }
}
