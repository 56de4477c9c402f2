/*
 * Saves imported cloud hosts into the local database and then starts a full sync. importHosts
 * first stores the group if it has no database id yet, so each host can point at it. It then posts
 * each host, collects tags for it by label, and attaches them together with the shared coTags.
 * Tags are looked up by label and created when absent; if creating one throws, a pending-deletion
 * tag with the same title is reused.
 */
package com.server.auditor.ssh.client.iaas.base;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.utils.DateUtils;
import com.server.auditor.ssh.client.utils.tags.HostTagLinker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudHostImporter {
    /**
     * Posts only a group whose database id is zero or negative; the returned id is stored on the
     * group, and importHosts reads it for every host, so this must run first.
     */
    private static void saveGroup(GroupDBModel group) {
        if (group != null && group.getIdInDatabase() <= 0)
            group.setIdInDatabase(App.getInstance().getGroupApiAdapter().postItem(group));
    }

    private static TagDBModel getOrCreateTag(String label) {
        TagDBModel tagToImport = App.getInstance().getTagDBAdapter().getDBItemByLabel(label);

        if (tagToImport == null) {
            tagToImport = new TagDBModel(label);

            // When add throws, restoreDeletedTag is tried instead; it returns the new unsaved tag
            // unchanged if no deleted tag matches the title.
            try {
                tagToImport.setIdInDatabase(App.getInstance().getTagDBAdapter().add(tagToImport));
            } catch (Exception e) {
                TagDBModel restoredTag = restoreDeletedTag(tagToImport);
                if (restoredTag != null)
                    tagToImport = restoredTag;
            }
        }

        return tagToImport;
    }

    public static void importHosts(GroupDBModel group, List<TagDBModel> coTags, List<CloudHostEntry> entries) {
        saveGroup(group);
        ApiAdapterAbstract postItem = App.getInstance().getHostApiAdapter();

        for (CloudHostEntry host : entries) {
            SyncableModel socketHost = new HostDBModel(
                    host.getLabel().isEmpty() ? "" : host.getLabel(),
                    "",
                    host.getAddress(),
                    null,
                    null,
                    null,
                    (group != null) ? group.getIdInDatabase() : null,
                    null,
                    DateUtils.formatDate(new Date()));
            // The returned id is set on the model and also used below to link the tags.
            long hostId = postItem.postItem(socketHost);
            socketHost.setIdInDatabase(hostId);

            List<TagDBModel> attachedTags = new ArrayList<>();

            // TextUtils.isEmpty skips both null and empty labels, so they never create tags.
            for (String label : host.getTags()) {
                if (!TextUtils.isEmpty(label)) {
                    TagDBModel tag = getOrCreateTag(label);
                    attachedTags.add(tag);
                }
            }

            attachedTags.addAll(coTags);
            HostTagLinker.attachTags(hostId, attachedTags);
        }

        // Runs once after the loop, so all hosts and tag links are stored before syncing starts;
        // with an empty entries list it still runs.
        App.getInstance().getSyncServiceHelper().startFullSync();
    }

    // Reuses a tag with the same title that is still pending deletion.
    private static TagDBModel restoreDeletedTag(TagDBModel newTag) {
        TagDBModel restoredTag = newTag;
        List<TagDBModel> deletedFailed = App.getInstance().getTagDBAdapter().getItemListDeleteFailed();

        // Every title match gets status 1, and the last match in the list is the one returned.
        for (TagDBModel tag : deletedFailed) {
            if (newTag.getTitle().equals(tag.getTitle())) {
                tag.setStatus(1);
                restoredTag = tag;
            }
        }

        return restoredTag;
    }
}
