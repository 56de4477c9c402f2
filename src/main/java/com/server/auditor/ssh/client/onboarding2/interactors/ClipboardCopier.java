package com.server.auditor.ssh.client.onboarding2.interactors;

import com.server.auditor.ssh.client.help.ClipboardRepository;

import w.e0.d.l;

public final class ClipboardCopier {
    private final ClipboardRepository clipBoardRepository;

    public ClipboardCopier(ClipboardRepository clipBoardRepository) {
        l.e(clipBoardRepository, "clipBoardRepository");
        this.clipBoardRepository = clipBoardRepository;
    }

    /**
     * Replaces whatever clip is currently on the primary clipboard.
     */
    public final void copyToClipboard(String label, String text) {
        l.e(label, "label");
        l.e(text, "text");
        this.clipBoardRepository.getClipboardManager().setPrimaryClip(this.clipBoardRepository.createClipData(label, text));
    }
}
