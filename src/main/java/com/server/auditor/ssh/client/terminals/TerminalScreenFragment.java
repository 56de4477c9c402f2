package com.server.auditor.ssh.client.terminals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valmenex.terminal.view.TerminalView;

import vt.terminal.core.settings.TerminalSettings;

/** Shows one terminal session's screen. */
public class TerminalScreenFragment extends Fragment {
    private static final String SESSION_ID = "session_id";
    private static final int CHAR_WIDTH = 20;
    private static final int CHAR_HEIGHT = 40;

    public static TerminalScreenFragment newInstance(int sessionId) {
        Bundle arguments = new Bundle();
        arguments.putInt(SESSION_ID, sessionId);
        TerminalScreenFragment fragment = new TerminalScreenFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TerminalView view = new TerminalView(requireContext());
        view.setTerminalSessionId(requireArguments().getInt(SESSION_ID));
        view.setTerminalSettings(new TerminalSettings(CHAR_WIDTH, CHAR_HEIGHT));
        return view;
    }
}
