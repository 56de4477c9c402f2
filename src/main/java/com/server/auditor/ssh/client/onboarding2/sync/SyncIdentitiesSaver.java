/*
 * Stores the user's choice about syncing identities as a boolean preference in the key-value
 * repository.
 */
package com.server.auditor.ssh.client.onboarding2.sync;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;
import com.server.auditor.ssh.client.app.TermiusApplication;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class SyncIdentitiesSaver {
    private final InsensitiveKeyValueRepository keyValueRepository;

    public SyncIdentitiesSaver(InsensitiveKeyValueRepository insensitiveKeyValueRepository) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        this.keyValueRepository = insensitiveKeyValueRepository;
    }

    public final Object saveSyncIdentities(boolean syncIdentities, Continuation<? super Unit> continuation) {
        SharedPreferences.Editor editor = this.keyValueRepository.edit();
        // The key comes from a string resource read through the global application context, so
        // that context must be available when this runs; the resource ties this value to any code
        // that reads the same key.
        String key = TermiusApplication.getTermiusAppContext().getString(R.string.settings_key_sync_identities);
        // apply commits to memory immediately and persists in the background, so the method
        // returns before the write reaches disk.
        editor.putBoolean(key, syncIdentities).apply();
        return Unit.INSTANCE;
    }
}
