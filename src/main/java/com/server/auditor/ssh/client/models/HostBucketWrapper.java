package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

/** An S3 bucket picked as a file source. */
public class HostBucketWrapper {
    private final SftpFragment.S3Connection connection;

    public HostBucketWrapper(SftpFragment.S3Connection connection) {
        this.connection = connection;
    }
}
