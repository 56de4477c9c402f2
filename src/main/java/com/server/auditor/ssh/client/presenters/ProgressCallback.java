/*
 * A single-method callback that receives an integer progress value.
 */
package com.server.auditor.ssh.client.presenters;

public interface ProgressCallback {
    void onProgress(int progress);
}
