/*
 * Wraps a single-line MaterialEditText in a FrameLayout. Text, hint, enabled state, focus and
 * next-focus settings are all forwarded to it, so the layout can be placed and driven like one
 * field. getValidator and setOnAfterTextChanged each attach to that same inner field.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;

import kotlin.jvm.functions.Function1;

/** The title field of an editor screen, with its validator. */
public class HostAliasEditorLayout extends FrameLayout {

    private final MaterialEditText editText;

    public HostAliasEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new MaterialEditText(context);
        // A fixed id lets other views name this field as a focus target, and lets the framework
        // save and restore its text.
        editText.setId(R.id.alias_edit_text);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAlias(String alias) {
        editText.setText(alias);
    }

    public String getAlias() {
        // Never returns null: a missing text reads as an empty string.
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    @Override
    public void setNextFocusForwardId(int nextFocusForwardId) {
        editText.setNextFocusForwardId(nextFocusForwardId);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus requests go straight to the inner field rather than to the frame.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    public FieldValidator getValidator() {
        // Each call makes a new FieldValidator, and all of them work on the same field.
        return new FieldValidator(editText);
    }

    /** Calls back with the new text after each change. */
    public void setOnAfterTextChanged(Function1<? super String, ?> callback) {
        // Each call adds one more watcher and none are ever removed, so after two calls every
        // change reaches both callbacks.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callback.invoke(s.toString());
            }
        });
    }
}
