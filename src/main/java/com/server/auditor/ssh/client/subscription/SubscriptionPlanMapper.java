/*
 * Maps a store SKU to "monthly", "yearly" or, for any other value including null, "old", and hands
 * the name to the callback. reportPlanType takes a Kotlin Continuation but returns Unit directly,
 * so it never suspends.
 */
package com.server.auditor.ssh.client.subscription;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionPlanMapper {

    public interface PlanCallback {
        void onPlanResolved(String plan);
    }

    private final PlanCallback callback;

    public SubscriptionPlanMapper(PlanCallback callback) {
        this.callback = callback;
    }

    public final Object reportPlanType(String sku, Continuation<? super Unit> c) {
        String type = "old";
        if (Intrinsics.areEqual(sku, "monthly_v5_9.99")) {
            type = "monthly";
        } else if (Intrinsics.areEqual(sku, "annual_v5_99.00")) {
            type = "yearly";
        }
        callback.onPlanResolved(type);
        return Unit.INSTANCE;
    }
}
