package com.server.auditor.ssh.client.contracts.auth;

/** The two-factor code screen at login, as its fragment names it. */
public interface AuthView2 extends LoginRequireTwoFactorCodeView {
}
