package com.server.auditor.ssh.client.sftp.fragments

import androidx.fragment.app.Fragment
import com.amazonaws.services.s3.model.Bucket

/** The file browser of a connection; an S3 bucket is reached with the connection's keys. */
class SftpFragment : Fragment() {

    /** An S3 bucket and the keys and region it was reached with. */
    class S3Connection(
        val accessKey: String,
        val secretKey: String,
        val bucket: Bucket,
        val region: String
    )
}
