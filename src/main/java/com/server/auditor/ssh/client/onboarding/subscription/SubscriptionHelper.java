/*
 * Forwards a subscription update, made of a context, a token and a SKU, unchanged to the sync
 * service helper. It does no validation here and keeps no state beyond that helper.
 */
package com.server.auditor.ssh.client.onboarding.subscription;

import android.content.Context;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public final class SubscriptionHelper {

    private final SyncServiceHelper syncServiceHelper;

    public SubscriptionHelper(SyncServiceHelper syncServiceHelper) {
        this.syncServiceHelper = syncServiceHelper;
    }

    public final void updateSubscription(
            Context context,
            String token,
            String sku
    ) {
        syncServiceHelper.updateSubscription(
                context,
                token,
                sku
        );
    }
}
