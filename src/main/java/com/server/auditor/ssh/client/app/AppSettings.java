package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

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

    private static AppSettings instance;

    private final Context context;
    private final InsensitiveKeyValueRepository insensitiveKeyValueRepository;
    private final KeyValueStorage keyValueStorage;
    private ApiKey apiKey;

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

    public void setOnboardingCompleted(boolean completed) {
        insensitiveKeyValueRepository.edit().putBoolean(ONBOARDING_KEY, completed).apply();
    }

    public boolean isOnboardingCompleted() {
        return insensitiveKeyValueRepository.getBoolean(ONBOARDING_KEY, false);
    }

    public void setAccountPlan(String planType) {
        insensitiveKeyValueRepository.edit().putString(PLAN_TYPE_KEY, planType).apply();
    }

    public boolean isStrictCrypto() {
        return insensitiveKeyValueRepository.getBoolean(STRICT_CRYPTO_KEY, false);
    }

    public boolean isSSO() {
        return insensitiveKeyValueRepository.getBoolean(SSO_KEY, false);
    }

    public boolean isNewCryptoMigration() {
        return insensitiveKeyValueRepository.getBoolean(NEW_CRYPTO_MIGRATION_KEY, false);
    }

    public String getPlanType() {
        return insensitiveKeyValueRepository.getString(PLAN_TYPE_KEY, "");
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

    /** Whether screens with secrets are kept out of screenshots (the "secure_screen" setting). */
    public boolean isScreenshotProtectionEnabled() {
        return insensitiveKeyValueRepository.getBoolean("secure_screen", false);
    }
}
