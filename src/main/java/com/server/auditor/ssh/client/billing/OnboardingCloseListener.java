package com.server.auditor.ssh.client.billing;

/** A promo or subscribe screen that billing may ask to close. */
public interface OnboardingCloseListener {
    void onCloseRequested();
}
