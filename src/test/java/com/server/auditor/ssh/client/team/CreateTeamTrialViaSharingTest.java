/*
 * Runs the team-trial-via-sharing flow in FragmentNavigationContainerActivity against a local
 * ApiServer: each test fills in a team name, email and password and checks the outcome. On
 * success, the team must exist on the server, and the app must be signed in and able to manage
 * shared data. The local group must be shared, and the flow must finish with the group's local id
 * in its result. When the server already has the email, a retry screen must appear, no group may
 * be made, and closing must cancel. Setup starts the server, and teardown removes what the flow
 * left behind.
 */
package com.server.auditor.ssh.client.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.logout.LogoutHelper;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialArgs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * A team trial created via sharing, as the group editor starts it: the account is registered and
 * signed in, the team is created and the group is shared.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamTrialViaSharingTest {
    /**
     * Email typed into the form and used for every server lookup.
     */
    private static final String EMAIL = "founder@example.com";

    private final ApiServer server = new ApiServer();

    @Before
    public void start() throws Exception {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
    }

    /** App keeps one database for the whole run: the group made here goes, and so does the sign-in. */
    @After
    public void stop() throws Exception {
        server.stop();
        // Reflection reaches the same DBHelper App uses, so the group row can be deleted directly.
        Field field = App.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        ((DBHelper) field.get(App.getInstance())).getWritableDatabase().delete("groups", "title = ?", new String[]{"Servers"});
        // Logging out clears the sign-in a successful flow leaves, so the next test starts signed
        // out.
        LogoutHelper.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits as SignedInServer.waitFor does, then asserts the condition, so a wait that ran out
     * fails here instead of at a later, less clear check.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        SignedInServer.waitFor(done);
        assertTrue(done.getAsBoolean());
    }

    private Activity startFlow(String groupTitle) {
        // The intent carries the action and arguments the flow reads: feature GROUP_SHARING, group
        // id -1 and the given group title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentNavigationContainerActivity.class)
                .setAction("teamTrialViaSharingFeature")
                .putExtras(new TeamTrialArgs.Builder().setFeature("GROUP_SHARING").setGroupId(-1L)
                        .setGroupTitle(groupTitle).build().toBundle());
        Activity flow = Robolectric.buildActivity(FragmentNavigationContainerActivity.class, intent).setup().get();
        // Idling lets the flow's first screen be laid out before its fields are searched.
        shadowOf(Looper.getMainLooper()).idle();
        return flow;
    }

    private static void fillIn(Activity flow, String password) {
        ((EditText) flow.findViewById(R.id.team_name)).setText("Acme");
        ((EditText) flow.findViewById(R.id.email_input_field)).setText(EMAIL);
        ((EditText) flow.findViewById(R.id.edit_text_password)).setText(password);
        // Continue submits the form, and idling runs the UI work it posts; callers wait separately
        // for the network work it starts.
        flow.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first non-deleted group with exactly that title, or null if there is none.
     */
    private static GroupDBModel sharedGroup(String title) {
        List<GroupDBModel> groups = App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted();
        return groups.stream().filter(g -> g.getTitle().equals(title)).findFirst().orElse(null);
    }

    @Test
    public void endsWithTheGroupSharedAndTheTeamOnTheServer() throws Exception {
        Activity flow = startFlow("Servers");
        fillIn(flow, "s3cret-pass");
        // The 2FA switch appearing is what the test waits for before checking server and local
        // state.
        await(() -> flow.findViewById(R.id.switch_2fa_forced) != null);

        assertEquals("Acme", server.teamNameOf(EMAIL));
        assertTrue(AppSettings.getInstance().isLoggedIn());
        assertTrue(AppSettings.getInstance().canManageSharedData());
        GroupDBModel group = sharedGroup("Servers");
        assertTrue(group.isShared());
        assertTrue(server.fullSyncsOf(EMAIL) > 0);

        flow.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        flow.findViewById(R.id.done_button).performClick();
        ShadowActivity shadow = shadowOf(flow);
        assertTrue(flow.isFinishing());
        // The result code must be 1002. The result intent must carry the group's local id under
        // groupIdForUpdate, with -2 read back if that extra is missing.
        assertEquals(1002, shadow.getResultCode());
        assertEquals(group.getIdInDatabase(), shadow.getResultIntent().getLongExtra("groupIdForUpdate", -2));
    }

    @Test
    public void aRefusedRegistrationOffersToRetryAndCloseEndsTheFlow() throws Exception {
        // Registering the email on the server beforehand makes the flow's own registration be
        // refused.
        server.addAccount(EMAIL, "taken");
        Activity flow = startFlow("Servers");
        fillIn(flow, "s3cret-pass");
        await(() -> flow.findViewById(R.id.retry_button) != null);
        // A refused registration must leave no Servers group locally.
        assertEquals(null, sharedGroup("Servers"));

        flow.findViewById(R.id.close_button).performClick();
        // The test waits for isFinishing before reading the result code, which must be
        // RESULT_CANCELED.
        await(flow::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(flow).getResultCode());
    }
}
