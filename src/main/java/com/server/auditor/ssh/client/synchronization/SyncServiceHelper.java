package com.server.auditor.ssh.client.synchronization;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCache;
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse;
import com.google.gson.Gson;
import com.server.auditor.ssh.client.synchronization.api.models.sync.DeviceActivation;
import com.server.auditor.ssh.client.synchronization.api.models.sync.SubscriptionUpdate;
import com.server.auditor.ssh.client.synchronization.api.models.sync.SurveyFeedback;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends the app's sync requests to the server one after another on a background thread and
 * reports each result to the registered listeners on the main thread: the HTTP status, or
 * RESULT_INTERRUPTED when the connection fails and RESULT_TIMEOUT when the server does not answer
 * in time, with the bundle's "bundle_action" naming the request.
 */
public class SyncServiceHelper {
    public static final String BUNDLE_ACTION = "bundle_action";
    public static final String ACTION_FULL_SYNC = "action_full_sync";
    public static final String ACTION_ACTIVATE_DEVICE = "action_activate_device";
    public static final String ACTION_UPDATE_SUBSCRIPTION = "action_update_subscription";
    public static final String ACTION_SURVEY_FEEDBACK = "action_survey_feedback";
    public static final String ACTION_LOGOUT = "action_logout";
    public static final String ACTION_VERIFY_EMAIL = "action_verify_email";
    public static final String ACTION_USER_PROFILE = "action_user_profile";
    public static final String ACTION_TEAM_MEMBERS = "action_team_members";
    public static final int RESULT_INTERRUPTED = -1;
    public static final int RESULT_TIMEOUT = -100;
    public static final int UNAUTHORIZED = 401;
    /** Set when the server answered UNAUTHORIZED; cleared once the master password logged in again. */
    public static final String UNAUTHORIZED_REQUEST = "unauthorized_request";

    private final ApiClient apiClient;
    private final List<SyncCallbackResultReceiver> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean fullSyncInProgress;
    /** A full sync was asked for while one ran: one more runs after it. */
    private boolean fullSyncAgain;

    public SyncServiceHelper(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void addListener(SyncCallbackResultReceiver listener) {
        listeners.add(listener);
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        listeners.remove(listener);
    }

    public void startFullSync() {
        startSyncBeforeNewCrypto(null, 0);
    }

    /**
     * Starts a full sync: the local changes go to the server, and its answer is stored (remote
     * ids, synced status, the account's items this device lacks) before the listeners hear of it.
     * The result bundle carries requestCode under requestCodeKey. Returns false, starting nothing,
     * while another full sync is running; one more full sync then runs after it.
     */
    public synchronized boolean startSyncBeforeNewCrypto(String requestCodeKey, int requestCode) {
        if (fullSyncInProgress) {
            fullSyncAgain = true;
            return false;
        }
        fullSyncInProgress = true;
        Bundle extras = new Bundle();
        if (requestCodeKey != null) extras.putInt(requestCodeKey, requestCode);
        showSyncInProgress(true);
        // The local changes are read on the sync's thread, and the answer is stored there.
        BulkModelCreator.BulkModel[] sent = new BulkModelCreator.BulkModel[1];
        send(ACTION_FULL_SYNC, extras, api -> {
            String lastSyncTime = AppSettings.getInstance().getPreferences().getString("Last Synced Time for bulk", "");
            sent[0] = new BulkModelCreator().getBulkModel(false, App.getInstance(), lastSyncTime);
            return api.startFullSync(sent[0].toJson());
        }, answer -> new BulkResponseSaver(App.getInstance().getDbHelper().getWritableDatabase()).save(sent[0], answer));
        return true;
    }

    /** The running full sync ended: the one asked for meanwhile starts. */
    private synchronized void endFullSync() {
        fullSyncInProgress = false;
        showSyncInProgress(false);
        if (fullSyncAgain) {
            fullSyncAgain = false;
            startFullSync();
        }
    }

    /** The header's sync line follows whether a full sync runs. */
    private void showSyncInProgress(boolean inProgress) {
        AppSettings.getInstance().getSyncInProgress().postValue(inProgress);
    }

    /** Once the server activated this device, a full sync sends its data and brings the account's. */
    public void activateDevice(boolean isNewAccount) {
        send(ACTION_ACTIVATE_DEVICE, new Bundle(), api -> api.activateDevice(new DeviceActivation(isNewAccount)),
                activated -> startFullSync());
    }

    public void updateSubscription(Context context, String token, String sku) {
        String packageName = context.getPackageName();
        send(ACTION_UPDATE_SUBSCRIPTION, new Bundle(),
                api -> api.updateSubscription(new SubscriptionUpdate(packageName, token, sku)));
    }

    public void sendSurveyFeedback(int surveyId, String feedbackText, String answer) {
        send(ACTION_SURVEY_FEEDBACK, new Bundle(),
                api -> api.sendSurveyFeedback(surveyId, new SurveyFeedback(feedbackText, answer)));
    }

    /** A full sync when sync is switched on; switching it off fetches nothing. */
    public void reloadAllData(boolean enabled) {
        if (enabled) startFullSync();
    }

    public void startExperimentalLogout() {
        send(ACTION_LOGOUT, new Bundle(), SyncRestInterface::logout);
    }

    public void requestVerifyEmail() {
        send(ACTION_VERIFY_EMAIL, new Bundle(), SyncRestInterface::requestVerifyEmail);
    }

    /**
     * The account's profile: the plan it tells is kept as a login keeps it, and the in-app
     * notifications it lists go to their cache, before the listeners hear of the answer.
     */
    public void getUserProfile() {
        send(ACTION_USER_PROFILE, new Bundle(), SyncRestInterface::getUserProfile, profile -> {
            Gson gson = new Gson();
            AppSettings.getInstance().setAccountPlan(gson.fromJson(profile, BulkAccountResponse.class));
            if (profile.has("in_app_notifications")) {
                ServiceLocator.INSTANCE.getHostHolder().saveCache(
                        gson.fromJson(profile.get("in_app_notifications"), InAppNotificationsCache.CachedData.class));
            }
        });
    }

    /** The account's profile, then a full sync, as after a new login. */
    public void startProfileAndBulkSync() {
        getUserProfile();
        startFullSync();
    }

    public void requestTeamMembersList() {
        send(ACTION_TEAM_MEMBERS, new Bundle(), SyncRestInterface::getTeamMembers);
    }

    private void send(String action, Bundle bundle, Function1<SyncRestInterface, Call<Void>> request) {
        send(action, bundle, request, null);
    }

    /** As above; onSuccess takes the answer of a successful request before the listeners hear of it. */
    private <T> void send(String action, Bundle bundle, Function1<SyncRestInterface, Call<T>> request, Consumer<T> onSuccess) {
        executor.execute(() -> {
            int resultCode;
            try {
                Response<T> response = request.invoke(apiClient.syncRestInterface()).execute();
                resultCode = response.code();
                if (onSuccess != null && response.isSuccessful()) onSuccess.accept(response.body());
            } catch (InterruptedIOException e) {
                resultCode = RESULT_TIMEOUT;
            } catch (IOException | RuntimeException e) {
                // An answer that can't be read or stored ends the request as a failed one.
                resultCode = RESULT_INTERRUPTED;
            }
            if (ACTION_FULL_SYNC.equals(action)) endFullSync();
            // The server no longer takes the API key: the master password is asked again.
            if (resultCode == UNAUTHORIZED) {
                AppSettings.getInstance().getPreferences().edit().putBoolean(UNAUTHORIZED_REQUEST, true).apply();
            }
            bundle.putString(BUNDLE_ACTION, action);
            int code = resultCode;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (SyncCallbackResultReceiver listener : listeners) listener.onServiceCallback(code, bundle);
            });
        });
    }
}
