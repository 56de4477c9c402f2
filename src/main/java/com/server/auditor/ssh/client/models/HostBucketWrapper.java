package com.server.auditor.ssh.client.models;

/** An S3 bucket picked as a file source. Only its type is used so far. */
public class HostBucketWrapper {
}
