package com.server.auditor.ssh.client.contracts.auth;

/** The single sign-on passphrase screen, as its presenter names it: AuthView3. */
public interface SingleSignOnSignInView extends AuthView3 {
}
