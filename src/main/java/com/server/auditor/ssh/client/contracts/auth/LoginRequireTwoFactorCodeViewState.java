package com.server.auditor.ssh.client.contracts.auth;

/** TwoFactorAuthViewState under the names the login's two-factor screen uses. */
public class LoginRequireTwoFactorCodeViewState extends TwoFactorAuthViewState implements AuthView2 {
}
