package com.server.auditor.ssh.client.contracts.auth;

/** AuthViewState5 under the name of the single sign-on passphrase choice screen. */
public class SingleSignOnSignUpViewState extends AuthViewState5 implements SingleSignOnSignUpView {
}
