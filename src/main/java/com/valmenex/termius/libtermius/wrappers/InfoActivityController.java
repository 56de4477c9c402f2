/*
 * Starts the prompt activity from any context, in a new task and reusing the instance already on
 * top, with the action saying which prompt to show. The connection, session id, message, terminal
 * flag and result receiver are put after the extras, so they win over keys of the same name in
 * extras. The receiver is how the answer gets back.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.server.auditor.ssh.client.models.connections.Connection;

/** Opens the connection prompts (KeyboardInteractiveRequestActivity) for a connecting session. */
public class InfoActivityController {
    private final Context context;

    public InfoActivityController(Context context) {
        this.context = context;
    }

    public void show(String action, Connection connection, int sessionId, String message,
                     boolean isTerminalSession, ResultReceiver receiver, Bundle extras) {
        Intent intent = new Intent(context, KeyboardInteractiveRequestActivity.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) intent.putExtras(extras);
        // The connection must be Parcelable at run time, or this cast throws.
        intent.putExtra(KeyboardInteractiveRequestActivity.EXTRA_CONNECTION, (Parcelable) connection);
        intent.putExtra(KeyboardInteractiveRequestActivity.EXTRA_SESSION_ID, sessionId);
        intent.putExtra(KeyboardInteractiveRequestActivity.EXTRA_MESSAGE, message);
        intent.putExtra(KeyboardInteractiveRequestActivity.IS_TERMINAL_SESSION, isTerminalSession);
        intent.putExtra(KeyboardInteractiveRequestActivity.EXTRA_RESULT_HANDLER, receiver);
        context.startActivity(intent);
    }
}
