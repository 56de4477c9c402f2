/*
 * Reads sign-in, lock, premium, two-factor, sync and theme state from AppSettings and the
 * key-value repository and reports it as calls on SyncSettingsView. Each route method calls
 * exactly one of its two callbacks. enableSyncKeysAndPasswords and publishSyncProgress also write
 * state. The sync-in-progress flag lives both under a stored key and in an AppSettings LiveData:
 * publishSyncProgress copies the key into the LiveData, notifySyncInProgress reads the key, and
 * onSyncIdle reads the LiveData.
 */
package com.server.auditor.ssh.client.subscription;

import androidx.lifecycle.LiveData;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;

public final class SyncSettingsPresenter {

    private final AppSettings termiusStorage;
    private final InsensitiveKeyValueRepository insensitiveRepository;
    private final SyncSettingsView callback;

    public interface SyncSettingsView {
        void onTwoFactorRequired();
        void onLoginRequired();
        void onPasscodeNotSet();
        void onPremiumMissing();
        void onSyncKeysDisabled();
        void onSyncInProgressChanged(boolean state);
        void onAccountMissing();
        void onOnboardingRequired();
        void onSyncKeysEnabled();
        void onSignedIn();
        void onPasscodeSet();
        void onPremiumActive();
        void onLastSyncReported(boolean hasLastSync, String label);
        void onFeatureTourRequired();
        void onAccountReady();
        void onTwoFactorDisabled();
        void onThemeModeReported(int themeMode);
        void onSyncFinished();
    }

    public SyncSettingsPresenter(AppSettings termiusStorage,
                                  InsensitiveKeyValueRepository insensitiveKeyValueRepository,
                                  SyncSettingsView callback) {
        this.termiusStorage = termiusStorage;
        this.insensitiveRepository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    public final void routeTwoFactor() {
        boolean enabled = insensitiveRepository.getBoolean("settingsTwoFactorEnabled", false);
        if (enabled) {
            callback.onTwoFactorRequired();
        } else {
            callback.onTwoFactorDisabled();
        }
    }

    public final void routeByLoginState() {
        if (termiusStorage.isSignedIn()) {
            callback.onSignedIn();
        } else {
            callback.onLoginRequired();
        }
    }

    public final void routeByLockState() {
        if (termiusStorage.isLocked()) {
            callback.onPasscodeSet();
        } else {
            callback.onPasscodeNotSet();
        }
    }

    public final void routeByPremiumState() {
        if (termiusStorage.isPremiumFeaturesUnlocked()) {
            callback.onPremiumActive();
        } else {
            callback.onPremiumMissing();
        }
    }

    public final void notifySyncInProgress() {
        boolean syncInProgress = insensitiveRepository.getBoolean("sync_in_progress", false);
        callback.onSyncInProgressChanged(syncInProgress);
    }

    /**
     * A LiveData holding no value yet counts as idle, so onSyncFinished fires before any progress
     * has been published. getValue reads the current value once and does not observe.
     */
    public final void onSyncIdle() {
        LiveData<Boolean> liveData = termiusStorage.getSyncInProgress();
        Boolean isSyncInProgress = liveData.getValue();
        if (isSyncInProgress == null || !isSyncInProgress) {
            callback.onSyncFinished();
        }
    }

    public final void routeBySyncKeysSetting() {
        // Defaults to true, so a missing key counts as enabled, unlike the two-factor and
        // sync-in-progress keys, which default to false.
        boolean enabled = insensitiveRepository.getBoolean("use_sync_keys_and_passwords", true);
        if (enabled) {
            callback.onSyncKeysEnabled();
        } else {
            callback.onSyncKeysDisabled();
        }
    }

    /**
     * Same sign-in check as routeByLoginState, reported through a different callback pair.
     */
    public final void routeByAccountState() {
        if (termiusStorage.isSignedIn()) {
            callback.onAccountReady();
        } else {
            callback.onAccountMissing();
        }
    }

    public final void routeByOnboardingState() {
        // An SSO account changes its passphrase (the feature tour route), a password account its password.
        if (termiusStorage.isSSO()) {
            callback.onFeatureTourRequired();
        } else {
            callback.onOnboardingRequired();
        }
    }

    /**
     * Stores the enabled flag, writes a new SASettings to the settings repository, and marks the
     * local user's sync table as failed to update.
     */
    public final void enableSyncKeysAndPasswords() {
        insensitiveRepository.edit().putBoolean("use_sync_keys_and_passwords", true).apply();
        SASettings settings = new SASettings();
        App.getInstance().getSettingsRepository().putSettings(settings);
        App.getInstance().getSyncTableManager().markTableAsUpdateFailed(AppSettings.getInstance().getLocalUserId());
    }

    public final void reportThemeMode() {
        callback.onThemeModeReported(termiusStorage.getMode());
    }

    public final void notifyLastSync(boolean hasSynced) {
        String lastDatetime = insensitiveRepository.getString("last_sync_datetime", "");
        // Falls back to an empty label if the repository returns null despite the default, so the
        // view never receives null.
        String datetime = lastDatetime != null ? lastDatetime : "";
        callback.onLastSyncReported(hasSynced, datetime);
    }

    public final void publishSyncProgress() {
        boolean inProgress = insensitiveRepository.getBoolean("sync_in_progress", false);
        // LiveData.setValue must run on the main thread. It copies the stored flag so observers
        // and onSyncIdle see the same value.
        termiusStorage.getSyncInProgress().setValue(inProgress);
    }
}
