package com.server.auditor.ssh.client.contracts.auth;

/** The single sign-on passphrase choice screen, as its presenter and fragment name it: AuthView4. */
public interface SingleSignOnSignUpView extends AuthView4 {
}
