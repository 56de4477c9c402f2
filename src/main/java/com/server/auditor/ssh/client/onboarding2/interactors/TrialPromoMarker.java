/*
 * Records that the trial promo has been shown by storing a true flag in the key-value repository.
 */
package com.server.auditor.ssh.client.onboarding2.interactors;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class TrialPromoMarker {
    private final InsensitiveKeyValueRepository keyValueRepository;

    public TrialPromoMarker(InsensitiveKeyValueRepository insensitiveKeyValueRepository) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        this.keyValueRepository = insensitiveKeyValueRepository;
    }

    public final Object markTrialPromoShown(Continuation<? super Unit> continuation) {
        SharedPreferences.Editor editor = this.keyValueRepository.edit();
        // Throws if edit() returned null, so putBoolean never runs without an editor.
        Intrinsics.checkExpressionValueIsNotNull(editor, "editor");
        editor.putBoolean("IS_TRIAL_PROMO_SHOWED", true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the method neither waits for persistence nor reports a write failure.
        editor.apply();
        return Unit.INSTANCE;
    }
}
