package com.server.auditor.ssh.client.onboarding;

import com.server.auditor.ssh.client.billing.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-only: billing that answers paid, with an active plan whose product id it cannot name. */
@Implements(SubscriptionManager.class)
public class PaidSubscriptionManager {
    @Implementation
    protected String getActivePlan() {
        return "purchase-token";
    }

    @Implementation
    protected String getPlanPrice(String plan) {
        return "monthly".equals(plan) ? "$9.99" : "$99.00";
    }
}
