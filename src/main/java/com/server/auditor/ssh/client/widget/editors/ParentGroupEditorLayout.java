package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent group of the group being edited: shows the chosen group, and lists the groups that may
 * be chosen (not the group itself nor a group inside it; shared groups only when allowed).
 */
public class ParentGroupEditorLayout extends LinearLayout {

    public interface OnGroupAppliedListener {
        void onGroupApplied(GroupDBModel group);
    }

    private TextView titleView;
    private GroupDBModel parentGroup;
    private long currentGroupId = -1L;
    private boolean hideShared;
    private OnGroupAppliedListener stateListener;
    private OnGroupAppliedListener groupAppliedListener;

    public ParentGroupEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.group_hint_text_view);
    }

    public void setCurrentGroupId(long currentGroupId) {
        this.currentGroupId = currentGroupId;
    }

    public void setHideShared(boolean hideShared) {
        this.hideShared = hideShared;
    }

    /** Shows the group and tells the screen, which sets its sharing rows by the parent. */
    public void setParentGroup(GroupDBModel group) {
        parentGroup = group;
        titleView.setText(group == null ? null : group.getTitle());
        if (groupAppliedListener != null) groupAppliedListener.onGroupApplied(group);
    }

    public GroupDBModel getParentGroup() {
        return parentGroup;
    }

    /** The editor's own state is told first, then the screen. */
    public void setOnGroupChangedListener(OnGroupAppliedListener listener) {
        stateListener = listener;
    }

    public void setOnGroupAppliedListener(OnGroupAppliedListener listener) {
        groupAppliedListener = listener;
    }

    /** The user chose this group (null: no parent). */
    public void applyGroup(GroupDBModel group) {
        if (stateListener != null) stateListener.onGroupApplied(group);
        setParentGroup(group);
    }

    public List<GroupDBModel> getSelectableGroups() {
        GroupDBAdapter adapter = App.getInstance().getGroupDBAdapter();
        List<GroupDBModel> groups = new ArrayList<>();
        for (GroupDBModel group : adapter.getItemListWhichNotDeleted()) {
            if (!(hideShared && group.isShared()) && !isInsideCurrentGroup(adapter, group)) {
                groups.add(group);
            }
        }
        return groups;
    }

    private boolean isInsideCurrentGroup(GroupDBAdapter adapter, GroupDBModel group) {
        for (GroupDBModel g = group; g != null;
             g = g.getParentGroupId() == null ? null : adapter.getItemByLocalId(g.getParentGroupId())) {
            if (g.getIdInDatabase() == currentGroupId) return true;
        }
        return false;
    }
}
