/*
 * Starts a full sync through SyncServiceHelper and suspends the caller until the matching result
 * arrives, then maps the result code to a SyncResult. awaitFullSyncResult registers a receiver,
 * sets syncInProgress, draws a random request code and starts the sync with it. The receiver
 * ignores callbacks for other actions or codes. removeReceiver, guarded by the flag, detaches the
 * receiver on a result, on failure to start or on cancellation. The flag and code are instance
 * fields, so a second concurrent call overwrites the code that the first is matching.
 */
package com.server.auditor.ssh.client.repositories;

import android.os.Bundle;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.Random;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class FullSyncWaiter {

    public static final Companion Companion = new Companion(null);

    private final SyncServiceHelper syncServiceHelper;
    /**
     * True from registration until removeReceiver runs, so the listener is removed once even if a
     * result and a cancellation both arrive.
     */
    private boolean syncInProgress;
    /**
     * Random code of the latest request. Callbacks with a different value under
     * "before_new_crypto_sync_request_code" are ignored.
     */
    private int requestCode;

    public FullSyncWaiter(SyncServiceHelper syncServiceHelper) {
        this.syncServiceHelper = syncServiceHelper;
    }

    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Outcomes of awaitFullSyncResult. All but Error are single shared instances, so they can be
     * compared by identity.
     */
    public static abstract class SyncResult {

        private SyncResult() {}

        public SyncResult(DefaultConstructorMarker marker) {
            this();
        }

        public static final class Completed extends SyncResult {
            public static final Completed INSTANCE = new Completed();

            private Completed() {
                super(null);
            }
        }

        public static final class Interrupted extends SyncResult {
            public static final Interrupted INSTANCE = new Interrupted();

            private Interrupted() {
                super(null);
            }
        }

        public static final class NotStarted extends SyncResult {
            public static final NotStarted INSTANCE = new NotStarted();

            private NotStarted() {
                super(null);
            }
        }

        public static final class Error extends SyncResult {

            /**
             * The raw result code that matched neither success, interruption nor timeout.
             */
            private final int code;

            public Error(int resultCode) {
                super(null);
                this.code = resultCode;
            }
        }

        public static final class Timeout extends SyncResult {
            public static final Timeout INSTANCE = new Timeout();

            private Timeout() {
                super(null);
            }
        }
    }

    private final void removeReceiver(SyncCallbackResultReceiver syncCallbackResultReceiver) {
        // Later calls find the flag false and do nothing, which keeps the helper from being asked
        // to remove the same listener twice.
        if (syncInProgress) {
            syncServiceHelper.removeListener(syncCallbackResultReceiver);
            syncInProgress = false;
        }
    }

    public final Object awaitFullSyncResult(Continuation<? super SyncResult> continuation) {
        final CancellableContinuationImpl cancellableContinuation =
                new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        // Links this continuation to the caller's job, so cancelling the caller cancels the wait
        // and runs the cancellation handler below.
        cancellableContinuation.initCancellability();
        final SyncCallbackResultReceiver syncCallbackResultReceiver = new SyncCallbackResultReceiver() {
            @Override
            public void onServiceCallback(int resultCode, Bundle resultData) {
                // Callbacks without data or for another action return early, and the receiver
                // stays registered for the next one.
                if(resultData == null) {
                    return;
                } else if(!"action_full_sync".equals(resultData.getString("bundle_action"))) {
                    return;
                }

                int beforeNewCryptoRequestCode = resultData.getInt("before_new_crypto_sync_request_code");
                // Only the request started below matches. A callback carrying an older request's
                // code is dropped while requestCode holds the new random value.
                if(requestCode != beforeNewCryptoRequestCode) {
                    return;
                }

                // Detaching before resuming stops a later callback from trying to resume the same
                // continuation again.
                removeReceiver(this);
                // 200 and 201 both give Completed. Any other code that is neither
                // RESULT_INTERRUPTED nor RESULT_TIMEOUT becomes Error with that code; for example,
                // 500 gives Error(500) unless it equals one of those constants.
                boolean success = 200 <= resultCode && resultCode <= 201;
                if (success) {
                    cancellableContinuation.resumeWith(SyncResult.Completed.INSTANCE);
                } else if (resultCode == SyncServiceHelper.RESULT_INTERRUPTED) {
                    cancellableContinuation.resumeWith(SyncResult.Interrupted.INSTANCE);
                } else if (resultCode == SyncServiceHelper.RESULT_TIMEOUT) {
                    cancellableContinuation.resumeWith(SyncResult.Timeout.INSTANCE);
                } else {
                    cancellableContinuation.resumeWith(new SyncResult.Error(resultCode));
                }
            }
        };
        // The receiver is registered and the flag set before the sync starts, so a callback right
        // after the start is not missed.
        this.syncServiceHelper.addListener(syncCallbackResultReceiver);
        this.syncInProgress = true;
        // A fresh random code per call, which the receiver compares against.
        this.requestCode = Random.Default.nextInt();
        // If the sync starts, the receiver stays until a result arrives or the caller cancels.
        // Otherwise it is detached at once and the continuation resumes with NotStarted.
        if (this.syncServiceHelper.startSyncBeforeNewCrypto("before_new_crypto_sync_request_code", this.requestCode)) {
            cancellableContinuation.invokeOnCancellation(throwable -> {
                removeReceiver(syncCallbackResultReceiver);
                return Unit.INSTANCE;
            });
        } else {
            removeReceiver(syncCallbackResultReceiver);
            cancellableContinuation.resumeWith(SyncResult.NotStarted.INSTANCE);
        }
        // Returns the SyncResult directly if the continuation was already resumed, as with
        // NotStarted, or the suspended marker so the caller waits for the callback.
        Object result = cancellableContinuation.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }
}
