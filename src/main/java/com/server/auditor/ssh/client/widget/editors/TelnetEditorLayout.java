/*
 * Edits a Telnet port and user name in two text fields that are found in the inflated layout.
 * setSource stores a supplier of TelnetProperties and calls refresh, which copies the supplied
 * values into the fields and records what it showed. isChanged compares the fields against that
 * record, validate marks a bad port on its field, and getTelnetProperties builds a new object from
 * the field text. onFinishInflate must have run before setSource or refresh, because both write to
 * the fields it looks up.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import kotlin.jvm.functions.Function0;

/** The Telnet defaults of an editor: port and user name. */
public class TelnetEditorLayout extends LinearLayout {

    private EditText portView;
    private EditText usernameView;
    /**
     * Returns null until setSource is called, which refresh shows as two empty fields.
     */
    private Function0<TelnetProperties> source = () -> null;
    private String shown = "";

    public TelnetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        portView = findViewById(R.id.telnet_port_edit_text);
        usernameView = findViewById(R.id.telnet_username_edit_text);
    }

    public void setSource(Function0<TelnetProperties> source) {
        this.source = source;
        refresh();
    }

    public void refresh() {
        TelnetProperties properties = source.invoke();
        portView.setText(properties == null || properties.getPort() == null ? "" : String.valueOf(properties.getPort()));
        usernameView.setText(properties == null || properties.getIdentity() == null ? ""
                : properties.getIdentity().getUsername());
        // Port and name joined by a newline, so 23 and root give "23\nroot"; the separator keeps
        // "2" plus "3root" from matching "23" plus "root".
        shown = portView.getText() + "\n" + usernameView.getText();
    }

    public boolean isChanged() {
        return !shown.equals(portView.getText() + "\n" + usernameView.getText());
    }

    public boolean validate() {
        boolean valid = EditorFields.isPortValid(portView.getText().toString());
        portView.setError(valid ? null : getContext().getString(R.string.invalid_port));
        return valid;
    }

    public TelnetProperties getTelnetProperties() {
        TelnetProperties properties = new TelnetProperties();
        String port = portView.getText().toString();
        properties.setPort(TextUtils.isEmpty(port) ? null : Integer.valueOf(port));
        String username = usernameView.getText().toString();
        properties.setIdentity(TextUtils.isEmpty(username) ? null : new Identity(username, null));
        return properties;
    }
}
