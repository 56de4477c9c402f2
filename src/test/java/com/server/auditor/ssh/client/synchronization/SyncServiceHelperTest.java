/*
 * Exercises the requests that the app's shared SyncServiceHelper sends to a local ApiServer, and
 * the UI flows that lead to them. Before each test, signIn points ApiClient at the server through
 * a system property. It then registers a trial account through TrialRegistrationApiRepository on a
 * single-thread coroutine dispatcher and stores that account's API key. After each test, the
 * server and the dispatcher are closed. Background work is observed with waitFor, which polls a
 * condition while idling the main looper, and full syncs are observed through FullSyncWaiter
 * coroutines started by startFullSyncWait.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCache;
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCacheRepository;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.onboarding.device.SyncHelper;
import com.server.auditor.ssh.client.onboarding.group.SharedGroupHelper;
import com.server.auditor.ssh.client.onboarding.subscription.SubscriptionHelper;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding2.survey.RateUsFlow;
import com.server.auditor.ssh.client.onboarding2.survey.SurveyFeedbackHandler;
import com.server.auditor.ssh.client.repositories.AnalyticsEvents;
import com.server.auditor.ssh.client.repositories.FullSyncWaiter;
import com.server.auditor.ssh.client.repositories.FullSyncWaiter.SyncResult;
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository;
import com.server.auditor.ssh.client.repositories.inmemory.GroupInMemoryRepository;
import com.server.auditor.ssh.client.settings.SettingsFragment;
import com.server.auditor.ssh.client.snippetsharing.ShareSnippetsActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial;
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics;
import com.server.auditor.ssh.client.widget.SingleActionBottomSheet;
import com.server.auditor.ssh.client.widget.TripleActionBottomSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.GlobalScope;

/** The sync requests of SyncServiceHelper, as App hands it out, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceHelperTest {
    /**
     * Account registered in signIn and used for every server-side lookup in these tests.
     */
    private static final String EMAIL = "ann@example.com";

    private final ApiServer server = new ApiServer();
    /**
     * A one-thread executor wrapped as a coroutine dispatcher for the registration repository. It
     * is closed after each test, which also shuts down its executor.
     */
    private final ExecutorCoroutineDispatcher io = ExecutorsKt.from(Executors.newSingleThreadExecutor());

    @Before
    public void signIn() throws Exception {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        // runBlocking bridges the suspend registration call into this blocking setup method, so
        // the account exists on the server before its key is fetched.
        TrialRegistrationApiRepository registration = new TrialRegistrationApiRepository(new ApiClient(() -> null), io, new Gson());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> registration.trialRegistration(new UserTrial(EMAIL, "secret"), c));
        // The key the server holds for the new account is stored as the app's own key for the rest
        // of the test.
        storeApiKey(server.apiKeyOf(EMAIL));
    }

    @After
    public void stopServer() {
        server.stop();
        io.close();
    }

    /**
     * Replaces the stored key for EMAIL and applies the settings, leaving the salt and hmac fields
     * null. Tests use it to swap in a different key between requests.
     */
    private static void storeApiKey(String key) {
        ApiKeyStore.INSTANCE.store(AppSettings.getInstance().getKeyValueStorage(), new ApiKey(EMAIL, key, null, null));
        AppSettings.getInstance().apply();
    }

    /**
     * Polls every 20 ms for up to 20 seconds, idling the main looper between checks so posted
     * callbacks run. It returns quietly on timeout, leaving the caller's own assertions or
     * getCompleted to fail.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The waiter coroutine starts at once on the unconfined dispatcher, so it runs on the calling
     * thread until it first suspends and is already waiting when this method returns. The Deferred
     * completes with whatever result the waiter reports.
     */
    private static Deferred<SyncResult> startFullSyncWait() {
        FullSyncWaiter waiter = new FullSyncWaiter(App.getInstance().getSyncServiceHelper());
        return BuildersKt.async(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                (scope, c) -> waiter.awaitFullSyncResult(c));
    }

    /** A full sync as the app starts one, once it reported to its listeners. */
    public static SyncResult awaitFullSync() throws InterruptedException {
        // getCompleted throws if the wait did not finish within waitFor's 20 seconds, so a hung
        // sync surfaces here as an exception.
        Deferred<SyncResult> result = startFullSyncWait();
        waitFor(result::isCompleted);
        return result.getCompleted();
    }

    @Test
    public void fullSyncWaitCompletesOrReportsTheServerError() throws Exception {
        // The first full sync with a valid key must complete and reach the server exactly once.
        assertSame(SyncResult.Completed.INSTANCE, awaitFullSync());
        assertEquals(1, server.fullSyncsOf(EMAIL));
        // After the stored key is replaced with the string revoked, the next full sync must report
        // an Error instead of completing.
        storeApiKey("revoked");
        assertTrue(awaitFullSync() instanceof SyncResult.Error);
    }

    @Test
    public void madeGroupHostAndSnippetAreSyncedAndLogoutAsksNoUnsyncedQuestion() throws Exception {
        AppSettings.getInstance().setOnboardingCompleted(true);
        // The host and snippet are added through the API adapters before the activity is built,
        // while the group is made later through the UI.
        App.getInstance().getHostApiAdapter().postItem(new HostDBModel("web", null, "10.0.0.1", null, null, null, null, null, null));
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel("Uptime", "uptime", false));
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        saveGroup(activity, drawer, "Prod");
        TextView syncLine = drawer.getHeaderView(1).findViewById(R.id.sync_title);
        // The header's sync line starting with Last sync is taken as the sign that a sync has
        // finished.
        waitFor(() -> syncLine.getText().toString().startsWith("Last sync"));

        // The titles of the first synced group, host and snippet are joined into one string, so a
        // single assertion covers all three.
        assertEquals("Prod web Uptime", server.syncedItemsOf(EMAIL, "groups").get(0).get("title").getAsString() + " "
                + server.syncedItemsOf(EMAIL, "hosts").get(0).get("alias").getAsString() + " "
                + server.syncedItemsOf(EMAIL, "snippets").get(0).get("title").getAsString());
        // The server's id for the host must be written back locally: the host row whose status is
        // 0 must hold that id in id_on_server.
        assertEquals(server.syncedItemsOf(EMAIL, "hosts").get(0).get("id").getAsLong(), DatabaseUtils.longForQuery(
                App.getInstance().getDbHelper().getReadableDatabase(), "SELECT id_on_server FROM hosts WHERE status = 0", null));
        logOutAsksNoUnsyncedQuestion(activity, drawer);
    }

    @Test
    public void groupSavedAndSnippetSharedWhileASyncRunsReachTheServerAndStayShared() throws Exception {
        // The full-sync delay keeps the first sync in flight while a second group is saved and the
        // snippet is shared.
        server.setFullSyncDelay(2000);
        AppSettings.getInstance().setOnboardingCompleted(true);
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel("Uptime", "uptime", false));
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.share_snippets_item, 0);
        // The drawer only asks for ShareSnippetsActivity through an intent; the shadow returns
        // that intent so the activity can be built from it.
        ShareSnippetsActivity sharing = Robolectric.buildActivity(ShareSnippetsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> ((LinearLayout) sharing.findViewById(R.id.list)).getChildCount() == 1);
        saveGroup(activity, drawer, "Prod");
        // The server took the first sync's bulk; its answer is on the slow link while the user goes on.
        waitFor(() -> server.fullSyncsOf(EMAIL) == 1);
        saveGroup(activity, drawer, "Dev");
        sharing.findViewById(R.id.share_snippets_button).performClick();
        // Waits until both groups are on the server and the app reports no unsynced data. The Dev
        // group was saved after the server took the first bulk, so it can only arrive through a
        // later sync.
        waitFor(() -> server.syncedItemsOf(EMAIL, "groups").size() == 2 && !AppSettings.getInstance().hasUnsyncedData());

        // The snippet's shared field, read as a string, must be 1 on the server. The local copy
        // must still be shared after the slow first sync answers.
        assertEquals("Prod Dev 1", server.syncedItemsOf(EMAIL, "groups").get(0).get("title").getAsString() + " "
                + server.syncedItemsOf(EMAIL, "groups").get(1).get("title").getAsString() + " "
                + server.syncedItemsOf(EMAIL, "snippets").get(0).get("shared").getAsString());
        assertTrue(App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().get(0).isShared());
        logOutAsksNoUnsyncedQuestion(activity, drawer);
    }

    /**
     * Opens the new-group editor from the drawer, types the title and saves. The save shows an
     * alert dialog whose positive button is then pressed. The main looper is idled after each step
     * that posts UI work, so the next view lookup finds the screen.
     */
    private static void saveGroup(SshNavigationDrawerActivity activity, NavigationView drawer, String title) {
        drawer.getMenu().performIdentifierAction(R.id.new_group_item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.alias_edit_text)).setText(title);
        shadowOf(activity).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens settings and clears the recorded started activities, so the null check sees only what
     * the logout click starts. No activity may start before the confirmation dialog. The dialog is
     * then accepted, and the app must end up logged out.
     */
    private static void logOutAsksNoUnsyncedQuestion(SshNavigationDrawerActivity activity, NavigationView drawer) {
        drawer.getMenu().performIdentifierAction(R.id.settings_item, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        Preference logout = ((SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .findPreference(activity.getString(R.string.settings_key_logout));
        shadowOf(activity).clearNextStartedActivities();
        logout.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.getInstance().isLoggedIn());
    }

    @Test
    public void deviceActivationReachesServer() throws Exception {
        // activate(true) must reach the server as a single activation carrying true.
        new SyncHelper(App.getInstance().getSyncServiceHelper()).activate(true);
        waitFor(() -> !server.deviceActivationsOf(EMAIL).isEmpty());
        assertEquals(Arrays.asList(true), server.deviceActivationsOf(EMAIL));
    }

    @Test
    public void purchaseReachesServerWithThePackageName() throws Exception {
        // No package name is passed in, yet the request must carry the app's own package name
        // alongside the token and sku.
        new SubscriptionHelper(App.getInstance().getSyncServiceHelper())
                .updateSubscription(RuntimeEnvironment.getApplication(), "purchase-token", "yearly");
        waitFor(() -> server.subscriptionOf(EMAIL) != null);
        JsonObject subscription = server.subscriptionOf(EMAIL);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + " purchase-token yearly",
                subscription.get("package_name").getAsString() + " " + subscription.get("token").getAsString()
                        + " " + subscription.get("sku").getAsString());
    }

    @Test
    public void logoutReachesServerAndReportsItsAction() throws Exception {
        List<String> actions = new ArrayList<>();
        SyncServiceHelper helper = App.getInstance().getSyncServiceHelper();
        // The listener records each callback's bundle_action and code. The logout must produce
        // exactly one entry, action_logout with code 204.
        helper.addListener((code, bundle) -> actions.add(bundle.getString("bundle_action") + " " + code));
        helper.startExperimentalLogout();
        waitFor(() -> !actions.isEmpty());
        assertEquals(Arrays.asList("action_logout 204"), actions);
        assertEquals(1, server.logoutsOf(EMAIL));
    }

    @Test
    public void fullSyncWaitTimesOutWhenTheServerDoesNotAnswerAndASecondIsNotStarted() throws Exception {
        // A loopback server socket bound to a free port with a backlog of 1 and never read from,
        // so requests to it get no answer. Try-with-resources closes it when the test ends.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            // The first waiter starts before any sync exists. awaitFullSync then starts a second
            // one, which must report NotStarted while the first is still waiting, and the first
            // must later end in Timeout.
            Deferred<SyncResult> first = startFullSyncWait();
            assertSame(SyncResult.NotStarted.INSTANCE, awaitFullSync());
            waitFor(first::isCompleted);
            assertSame(SyncResult.Timeout.INSTANCE, first.getCompleted());
        }
    }

    @Test
    public void surveyAnswerReachesServerAndLeavesTheNotificationCache() throws Exception {
        // The notification cache is seeded with ids 3 and 4, so the test can check that the answer
        // removes only 3.
        InAppNotificationsCacheRepository cache =
                new InAppNotificationsCacheRepository(AppSettings.getInstance().getInsensitiveKeyValueRepository(), new Gson());
        cache.saveCache(new InAppNotificationsCache.CachedData("v1", Arrays.asList(
                new InAppNotificationsCache.Notification(3), new InAppNotificationsCache.Notification(4))));
        AvoAnalytics analytics = new AvoAnalytics();
        SurveyFeedbackHandler handler = new SurveyFeedbackHandler(App.getInstance().getSyncServiceHelper(), cache, new AnalyticsEvents(analytics));

        // The server answer is then looked up under 12 and must carry FEEDBACK and Too slow, while
        // the cache must lose notification 3 and keep 4.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> handler.submitSurveyFeedback(3, 12, "Too slow", "FEEDBACK", c));

        waitFor(() -> server.surveyAnswerOf(EMAIL, 12) != null);
        JsonObject answer = server.surveyAnswerOf(EMAIL, 12);
        assertEquals("FEEDBACK Too slow", answer.get("answer").getAsString() + " " + answer.get("text").getAsString());
        InAppNotificationsCacheRepository.Result.Success<InAppNotificationsCache.CachedData> left =
                (InAppNotificationsCacheRepository.Result.Success<InAppNotificationsCache.CachedData>) cache.loadCache();
        assertEquals(new InAppNotificationsCache.CachedData("v1", Arrays.asList(new InAppNotificationsCache.Notification(4))), left.getValue());
        // Exactly one analytics event is expected, naming the survey id and the answer.
        assertEquals(Arrays.asList("Survey Answered 12 FEEDBACK"), analytics.getEvents());
    }

    @Test
    public void sharedGroupHelperWritesThePendingSharedGroup() throws Exception {
        List<String> calls = new ArrayList<>();
        // The callback records calls in order. Creating must report the new group's title, and
        // deleting must report onSharedGroupDeleted, recorded as written.
        SharedGroupHelper helper = new SharedGroupHelper(new GroupInMemoryRepository(), App.getInstance().getGroupDBRepository(),
                new SharedGroupHelper.SharedGroupCallback() {
                    @Override
                    public void onSharedGroupCreated(GroupDBModel group) {
                        calls.add("created " + group.getTitle());
                    }

                    @Override
                    public void onSharedGroupDeleted() {
                        calls.add("written");
                    }
                });
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> helper.createSharedGroup(c));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> helper.deleteSharedGroup(c));

        List<? extends GroupDBModel> shared = BuildersKt.<List<? extends GroupDBModel>>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> App.getInstance().getGroupDBRepository().listAvailableSharedGroups(c));
        // After both calls, the database repository must still list an available shared group
        // titled Shared Group.
        assertEquals(Arrays.asList("created Shared Group", "written"), calls);
        assertEquals("Shared Group", shared.get(0).getTitle());
        // App's database outlives the test: leave it as the other tests expect it.
        Field dbHelper = App.class.getDeclaredField("dbHelper");
        // setAccessible lets reflection read the field whatever its access, reaching the same
        // DBHelper App uses so the group row can be deleted by its local id.
        dbHelper.setAccessible(true);
        ((DBHelper) dbHelper.get(App.getInstance())).getWritableDatabase()
                .delete("groups", "_id = ?", new String[]{String.valueOf(shared.get(0).getIdInDatabase())});
    }

    /**
     * Clicks a view in the dialog of the fragment tagged rate_us, idles the main looper, and
     * returns the fragment now under that tag, so callers see which sheet replaced the clicked
     * one. The cast and requireDialog throw if no such dialog fragment is showing.
     */
    private static DialogFragment click(SshNavigationDrawerActivity activity, int id) throws InterruptedException {
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rate_us");
        sheet.requireDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rate_us");
    }

    @Test
    public void rateUsSendsLowRatingFeedbackAndHighRatingReviewThenThanks() throws Exception {
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        // Fresco is initialised with the activity before any rate-us sheet is shown.
        Fresco.initialize(activity);
        NavigationView drawer = activity.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.rate_us_item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The bad-rating emoji leads to a sheet with a feedback input. Sending must lead to a
        // single-action sheet and store the text on the server under the rate-us survey id.
        DialogFragment feedback = click(activity, R.id.emoji_bad_view);
        ((TextView) feedback.requireDialog().findViewById(R.id.feedback_input)).setText("Too slow");
        assertTrue(click(activity, R.id.send_feedback) instanceof SingleActionBottomSheet);
        waitFor(() -> server.surveyAnswerOf(EMAIL, RateUsFlow.RATE_US_SURVEY_ID) != null);
        assertEquals("Too slow", server.surveyAnswerOf(EMAIL, RateUsFlow.RATE_US_SURVEY_ID).get("text").getAsString());
        // Done closes that sheet, so the flow can be started again for a high rating.
        click(activity, R.id.done);

        drawer.getMenu().performIdentifierAction(R.id.rate_us_item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The happy emoji must lead to a three-action sheet, and leave_review must lead to a
        // single-action sheet.
        assertTrue(click(activity, R.id.emoji_happy_view) instanceof TripleActionBottomSheet);
        assertTrue(click(activity, R.id.leave_review) instanceof SingleActionBottomSheet);
        // The earlier low-rating answer already exists under the same survey id, so the wait is
        // for the answer to become REVIEW rather than merely non-null.
        waitFor(() -> "REVIEW".equals(server.surveyAnswerOf(EMAIL, RateUsFlow.RATE_US_SURVEY_ID).get("answer").getAsString()));
        assertEquals("REVIEW", server.surveyAnswerOf(EMAIL, RateUsFlow.RATE_US_SURVEY_ID).get("answer").getAsString());
        // Leaving a review must also start an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
