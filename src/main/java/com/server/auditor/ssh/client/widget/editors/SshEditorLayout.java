/*
 * Binds three inflated views to an SshProperties supplied by a function. refresh copies the
 * supplied values into the fields and keeps a snapshot of them; isChanged compares the fields with
 * that snapshot; getSshProperties builds a new object from the fields. onFinishInflate must run
 * before setSource, refresh or the getters, since all of them use the views it looks up.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import kotlin.jvm.functions.Function0;

/** The SSH defaults of an editor: port, user name and, among the extra options, agent forwarding. */
public class SshEditorLayout extends LinearLayout {

    private EditText portView;
    private EditText usernameView;
    private CompoundButton agentForwardingView;
    /**
     * Until setSource is called, refresh shows empty fields.
     */
    private Function0<SshProperties> source = () -> null;
    /**
     * The fields as they stood at the last refresh, in the format built by current.
     */
    private String shown = "";

    public SshEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        portView = findViewById(R.id.ssh_port_edit_text);
        usernameView = findViewById(R.id.ssh_username_edit_text);
        agentForwardingView = findViewById(R.id.checkbox_use_agent_forwarding);
    }

    /** Where the editor's properties live; refresh shows what it holds then. */
    public void setSource(Function0<SshProperties> source) {
        this.source = source;
        refresh();
    }

    public void refresh() {
        SshProperties properties = source.invoke();
        // Missing properties, a missing port or a missing identity show as empty text and an
        // unchecked box, so a source returning null looks like an empty editor.
        portView.setText(properties == null || properties.getPort() == null ? "" : String.valueOf(properties.getPort()));
        usernameView.setText(properties == null || properties.getIdentity() == null ? ""
                : properties.getIdentity().getUsername());
        agentForwardingView.setChecked(properties != null && Boolean.TRUE.equals(properties.isUseAgentForwarding()));
        shown = current();
    }

    private String current() {
        // Joins the three values with newlines. For example, port 22, user root and an unchecked
        // box give 22, root and false on three lines, so a change to any field changes the string.
        return portView.getText() + "\n" + usernameView.getText() + "\n" + agentForwardingView.isChecked();
    }

    public boolean isChanged() {
        return !shown.equals(current());
    }

    /** An empty port is allowed; any other must be a number from 1 to 65535. */
    public boolean validate() {
        boolean valid = EditorFields.isPortValid(portView.getText().toString());
        portView.setError(valid ? null : getContext().getString(R.string.invalid_port));
        return valid;
    }

    public SshProperties getSshProperties() {
        SshProperties properties = new SshProperties();
        String port = portView.getText().toString();
        // Call validate first: Integer.valueOf throws NumberFormatException on a port such as 22a.
        properties.setPort(TextUtils.isEmpty(port) ? null : Integer.valueOf(port));
        String username = usernameView.getText().toString();
        // An empty user name leaves the identity null, which GroupSaveUtils.storeIdentity treats
        // as removing the link.
        properties.setIdentity(TextUtils.isEmpty(username) ? null : new Identity(username, null));
        properties.setUseAgentForwarding(agentForwardingView.isChecked());
        return properties;
    }

    public void setExtraOptionsVisibility(int visibility) {
        // Only the agent-forwarding row is hidden or shown; the checkbox value still goes into
        // getSshProperties while the row is hidden.
        findViewById(R.id.agent_forwarding_editor_layout).setVisibility(visibility);
    }
}
