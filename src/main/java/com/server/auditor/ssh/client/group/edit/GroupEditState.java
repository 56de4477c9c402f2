/*
 * Mutable holder of the group editor's values, filled by applyGroupModel and read back when views
 * are set up and when the group is saved. groupId -1 marks a group that is not yet stored, shared
 * starts false, and tags starts as an empty list rather than null.
 */
package com.server.auditor.ssh.client.group.edit;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.ArrayList;
import java.util.List;

public class GroupEditState {
    public long groupId = -1L;

    public String alias;

    public Boolean sharedOverride;

    public GroupDBModel parentGroup;

    public SshProperties sshProperties;

    public TelnetProperties telnetProperties;

    public LocalProperties localProperties;

    public ChainingHost chainingHost;

    public boolean shared = false;

    public String note;

    public String label;

    public List<TagDBModel> tags = new ArrayList<>();

    public GroupEditState() {
    }
}
