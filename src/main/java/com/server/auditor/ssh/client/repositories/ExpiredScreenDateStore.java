/*
 * Keeps one timestamp under a single preferences key, and reads it back with -1 meaning nothing
 * was stored. Both methods finish at once and never suspend, so the continuation only satisfies
 * the calling convention.
 */
package com.server.auditor.ssh.client.repositories;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ExpiredScreenDateStore {

    public static final Companion Companion = new Companion(null);

    private final InsensitiveKeyValueRepository repository;

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public ExpiredScreenDateStore(InsensitiveKeyValueRepository insensitiveKeyValueRepository) {
        this.repository = insensitiveKeyValueRepository;
    }

    public final Object getLastShownExpiredScreenDate(Continuation<? super Long> continuation) {
        // A negative result means no date has been saved yet, because -1 is the default.
        return this.repository.getLong("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE", -1L);
    }

    public final Object setLastShownExpiredScreenDate(long timeMillis, Continuation<? super Unit> continuation) {
        SharedPreferences.Editor edit = this.repository.edit();
        edit.putLong("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE", timeMillis);
        // apply() returns without waiting for the write to finish, and the method then returns
        // Unit at once.
        edit.apply();
        return Unit.INSTANCE;
    }
}
