/*
 * Robolectric shadow for SubscriptionManager used by a trial-expired test through @Config. Its
 * purchasePlan does no billing: it reads the listener from the shadowed object and at once reports
 * a subscription-restored event to it, so the screen sees a completed purchase without any billing
 * calls.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** Test-only: billing where a purchase completes and is reported to the screen. */
@Implements(SubscriptionManager.class)
public class PurchasingSubscriptionManager {
    /**
     * Robolectric injects the shadowed SubscriptionManager here, so the shadow can read its
     * private state.
     */
    @RealObject
    private SubscriptionManager real;

    @Implementation
    protected void purchasePlan(String plan) {
        // The field is read by name, so it has to match the name of the listener field in
        // SubscriptionManager.
        SubscriptionManager.SubscriptionListener listener = ReflectionHelpers.getField(real, "listener");
        listener.onSubscriptionUpdated(new SubscriptionRestoredEvent());
    }
}
