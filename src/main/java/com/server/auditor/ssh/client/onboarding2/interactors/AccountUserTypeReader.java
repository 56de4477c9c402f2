/*
 * Reads the stored account user type from the key-value repository and hands it to the callback
 * given at construction, with a missing or null value delivered as an empty string.
 */
package com.server.auditor.ssh.client.onboarding2.interactors;

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AccountUserTypeReader {
    public static final AccountUserTypeReader.AccountUserTypeCompanion Companion = new AccountUserTypeReader.AccountUserTypeCompanion(null);
    private final InsensitiveKeyValueRepository keyValueRepository;
    private final AccountUserTypeReader.AccountUserTypeCallback callback;

    public AccountUserTypeReader(InsensitiveKeyValueRepository insensitiveKeyValueRepository, AccountUserTypeReader.AccountUserTypeCallback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.keyValueRepository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    /**
     * Completes in place without suspending. It reads the value under "key_account_user_type",
     * normalizes it, pushes it to the callback and then returns Unit.INSTANCE, so the callback has
     * already fired when this returns.
     */
    public final Object readAccountUserType(Continuation<? super Unit> continuation) {
        String accountUserType = this.keyValueRepository.getString("key_account_user_type", "");
        String userType = accountUserType;
        // The repository may yield null despite the "" default; folding it to "" keeps the
        // callback's argument non-null.
        if (accountUserType == null) {
            userType = "";
        }

        this.callback.onAccountUserType(userType);
        return Unit.INSTANCE;
    }

    /**
     * Receives the user type; an empty string means nothing was stored, or an empty value was
     * stored.
     */
    public interface AccountUserTypeCallback {
        void onAccountUserType(String accountUserType);
    }

    public static final class AccountUserTypeCompanion {
        private AccountUserTypeCompanion() {
        }

        public AccountUserTypeCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
