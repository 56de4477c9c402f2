package com.server.auditor.ssh.client.contracts.auth;

/** The two-factor code screen at login, as its presenter names it: TwoFactorAuthView. */
public interface LoginRequireTwoFactorCodeView extends TwoFactorAuthView {
}
