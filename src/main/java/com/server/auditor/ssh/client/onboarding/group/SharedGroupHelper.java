/*
 * Stages a shared group in an in-memory repository, later persists it through the database
 * repository, and notifies a callback after each step. createSharedGroup clears the staged groups
 * and adds one new group marked shared. deleteSharedGroup takes the first staged group, passes it
 * to createGroup and then fires onSharedGroupDeleted. Both methods ignore the continuation and
 * return Unit synchronously.
 */
package com.server.auditor.ssh.client.onboarding.group;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.repositories.GroupDBRepository;
import com.server.auditor.ssh.client.repositories.inmemory.GroupInMemoryRepository;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.collections.CollectionsKt;

public final class SharedGroupHelper {

    private static final Companion companion = new Companion();

    private final GroupInMemoryRepository groupInMemoryRepository;
    private final GroupDBRepository groupDBRepository;
    private final SharedGroupCallback callback;

    public SharedGroupHelper(
            GroupInMemoryRepository groupInMemoryRepository,
            GroupDBRepository groupDBRepository,
            SharedGroupCallback callback
    ) {
        this.groupInMemoryRepository = groupInMemoryRepository;
        this.groupDBRepository = groupDBRepository;
        this.callback = callback;
    }

    public final Object createSharedGroup(Continuation<? super Unit> continuation) {
        GroupDBModel groupModel = new GroupDBModel("Shared Group");
        groupModel.setShared(true);
        // Clearing first means a repeated call stages one group instead of several, so the
        // first-element read in deleteSharedGroup finds this group.
        groupInMemoryRepository.clear();
        groupInMemoryRepository.add(groupModel);

        callback.onSharedGroupCreated(groupModel);

        return Unit.INSTANCE;
    }

    public final Object deleteSharedGroup(Continuation<? super Unit> continuation) {
        List<GroupDBModel> groups = groupInMemoryRepository.getGroups();
        GroupDBModel firstGroup = CollectionsKt.firstOrNull(groups);

        // When nothing is staged, the method skips both the database write and the callback and
        // simply returns Unit.
        if (firstGroup != null) {
            groupDBRepository.createGroup(firstGroup);
            callback.onSharedGroupDeleted();
        }

        return Unit.INSTANCE;
    }

    public static interface SharedGroupCallback {
        void onSharedGroupCreated(GroupDBModel group);
        void onSharedGroupDeleted();
    }

    private static final class Companion {
    }
}
