package com.server.auditor.ssh.client.contracts.auth;

/** AuthViewState4 under the name of the single sign-on passphrase screen. */
public class SingleSignOnSignInViewState extends AuthViewState4 implements SingleSignOnSignInView {
}
