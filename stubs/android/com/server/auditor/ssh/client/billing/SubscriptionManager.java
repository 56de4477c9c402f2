/*
 * Stand-in for the app's Google Play billing wrapper. Play billing is not rebuilt here: this
 * plain stand-in has no store behind it, so it always answers unpaid. No product has a price, no
 * purchase completes and restoring finds nothing. Only the methods the app calls are here.
 */
package com.server.auditor.ssh.client.billing;

import android.app.Activity;
import android.content.Intent;

import com.server.auditor.ssh.client.utils.EventBusProvider;

public class SubscriptionManager {

    /** What the screen hears back from billing. */
    public interface SubscriptionListener {
        void showSubscriptionPrices();

        void onSubscriptionUpdated(com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent event);
    }

    private final Activity activity;
    private SubscriptionListener listener;

    public SubscriptionManager(Activity activity) {
        this.activity = activity;
    }

    public void setListener(SubscriptionListener listener) {
        this.listener = listener;
    }

    /** Billing answers (with nothing to sell), so the screens can ask it. */
    public boolean isBillingReady() {
        return true;
    }

    public boolean isReady() {
        return isBillingReady();
    }

    /** Purchase token of the active plan: none. */
    public String getActivePlan() {
        return "";
    }

    public String getPurchaseToken() {
        return getActivePlan();
    }

    /** Product id (SKU) of the purchased plan: none. */
    public String getSelectedPlanId() {
        return "";
    }

    public String getSku() {
        return getSelectedPlanId();
    }

    public String getSubscriptionSku() {
        return getSelectedPlanId();
    }

    /** Price of "monthly" or "yearly" as the store lists it: the store lists nothing. */
    public String getPlanPrice(String plan) {
        return "";
    }

    public String getProductId(String plan) {
        return getPlanPrice(plan);
    }

    public String getPlanPriceLabel(String plan) {
        return getPlanPrice(plan);
    }

    public String getPrice(String plan) {
        return getPlanPriceLabel(plan);
    }

    public String buildPriceSummary(String monthlyPrice, String yearlyPrice) {
        return "";
    }

    public String getSaveTitle(String monthlyPrice, String yearlyPrice) {
        return buildPriceSummary(monthlyPrice, yearlyPrice);
    }

    /** No store to buy from: nothing is bought. */
    public void purchasePlan(String plan) {
    }

    public void purchase(String plan) {
        purchasePlan(plan);
    }

    public void purchaseOldPlan() {
    }

    /** No store to ask: nothing is restored. */
    public void restorePurchases() {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void register(Object subscriber) {
        EventBusProvider.getBus().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBusProvider.getBus().unregister(subscriber);
    }
}
