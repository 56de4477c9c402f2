package com.valmenex.termius.libtermius;

/**
 * What Keygen.generateSshCertificateInfo returns; no caller reads its members.
 */
public class SshCertificateInfo {
}
