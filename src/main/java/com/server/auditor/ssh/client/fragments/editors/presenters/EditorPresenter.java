package com.server.auditor.ssh.client.fragments.editors.presenters;

/** What drives the pickers of an editor screen; made by the editor for its view. */
public interface EditorPresenter {
}
