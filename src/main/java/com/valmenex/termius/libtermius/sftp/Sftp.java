package com.valmenex.termius.libtermius.sftp;

/**
 * The SFTP channel SshClient.sftp hands to its options; no caller reads its members yet.
 */
public class Sftp {
}
