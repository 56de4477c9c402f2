package com.server.auditor.ssh.client.utils.groups;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Creates a group through a task and reports the outcome. */
public final class GroupCreationHelper {
    private GroupCreationHelper() {
    }

    /**
     * Runs the task for the group: onCreated once the group is stored (its id set), onError with
     * what went wrong otherwise; onFinished after either.
     */
    public static void createGroup(GroupCreationTask task, GroupDBModel group, Runnable onCreated,
                                   Function1<? super Throwable, Unit> onError, Runnable onFinished) {
        try {
            task.create(group);
            onCreated.run();
        } catch (RuntimeException e) {
            onError.invoke(e);
        } finally {
            onFinished.run();
        }
    }
}
