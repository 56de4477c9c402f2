package com.server.auditor.ssh.client.utils.tags;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.List;

/** Links tags to a stored host, marked to be sent at the next sync. */
public final class HostTagLinker {
    private HostTagLinker() {
    }

    public static void attachTags(long hostId, List<TagDBModel> tags) {
        for (TagDBModel tag : tags) {
            App.getInstance().getTagHostDBAdapter().add(tag.getIdInDatabase(), hostId,
                    SyncableModel.STATUS_CHANGED);
        }
    }
}
