/*
 * Tests the GroupDBRepository that App provides, against App's own database. The first test builds
 * a root group with a child group, a second root group and host rows with mixed statuses. It
 * checks that the title search for "servers" returns both root groups with nested host counts that
 * leave out the deleted host. The second test checks that the shared-groups listing returns only
 * the group marked shared. describe turns each group into title:count:shared, so a whole result
 * compares as a list of strings.
 */
package com.server.auditor.ssh.client.repositories;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
public class GroupDBRepositoryTest {

    private final GroupDBRepository repository = App.getInstance().getGroupDBRepository();

    /** Nothing in the app stores hosts yet: the row goes straight into the database App opened. */
    private static void addHost(long groupId, int status) throws Exception {
        // App keeps its DBHelper in a private field, so reflection reaches it and rows are
        // inserted into the hosts table directly.
        Field field = App.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        ContentValues values = new ContentValues();
        // Only group_id and status are set, and every other hosts column is left to its SQLite
        // default or null.
        values.put("group_id", groupId);
        values.put("status", status);
        ((DBHelper) field.get(App.getInstance())).getWritableDatabase().insert("hosts", null, values);
    }

    private static List<String> describe(List<? extends GroupDBModel> groups) {
        List<String> result = new ArrayList<>();
        for (GroupDBModel group : groups) {
            result.add(group.getTitle() + ":" + group.getCountAllNestedHosts() + ":" + group.isShared());
        }
        return result;
    }

    @Test
    public void rootGroupsAreListedWithTheHostsOfTheirSubgroups() throws Exception {
        GroupDBModel web = repository.createGroup(new GroupDBModel("Web servers"));
        GroupDBModel sub = new GroupDBModel("Frontends");
        // The child needs the parent's database id, so the parent is created first; the child's id
        // is read later from sub itself, so createGroup must set it on the object passed in.
        sub.setParentGroupId(web.getIdInDatabase());
        repository.createGroup(sub);
        repository.createGroup(new GroupDBModel("Empty servers"));
        // Four hosts: one synced and one deleted in Web servers, one changed and one synced in
        // Frontends.
        addHost(web.getIdInDatabase(), SyncableModel.STATUS_SYNCED);
        addHost(web.getIdInDatabase(), SyncableModel.STATUS_DELETED);
        addHost(sub.getIdInDatabase(), SyncableModel.STATUS_CHANGED);
        addHost(sub.getIdInDatabase(), SyncableModel.STATUS_SYNCED);

        List<? extends GroupDBModel> groups = BuildersKt.<List<? extends GroupDBModel>>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> repository.listAvailableRootGroupsByTitle("servers", continuation));

        // Web servers counts its 1 non-deleted host plus the 2 in Frontends, which gives 3. Empty
        // servers has none.
        assertEquals(List.of("Empty servers:0:false", "Web servers:3:false"), describe(groups));
    }

    @Test
    public void onlySharedRootGroupsAreListedAsShared() throws Exception {
        GroupDBModel shared = new GroupDBModel("Team");
        shared.setShared(true);
        repository.createGroup(shared);
        repository.createGroup(new GroupDBModel("Private"));

        List<? extends GroupDBModel> groups = BuildersKt.<List<? extends GroupDBModel>>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> repository.listAvailableSharedGroups(continuation));

        assertEquals(List.of("Team:0:true"), describe(groups));
    }
}
