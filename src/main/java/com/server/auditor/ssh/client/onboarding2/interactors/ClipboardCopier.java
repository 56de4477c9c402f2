/*
 * Puts a labelled text clip on the system clipboard through the clipboard repository.
 */
package com.server.auditor.ssh.client.onboarding2.interactors;

import com.server.auditor.ssh.client.help.ClipboardRepository;

import kotlin.jvm.internal.Intrinsics;

public final class ClipboardCopier {
    private final ClipboardRepository clipBoardRepository;

    public ClipboardCopier(ClipboardRepository clipBoardRepository) {
        Intrinsics.checkNotNullParameter(clipBoardRepository, "clipBoardRepository");
        this.clipBoardRepository = clipBoardRepository;
    }

    /**
     * Builds ClipData from the label and text through the repository and sets it as the primary
     * clip, replacing whatever was there; a null argument makes checkNotNullParameter throw before
     * the clipboard is touched.
     */
    public final void copyToClipboard(String label, String text) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(text, "text");
        this.clipBoardRepository.getClipboardManager().setPrimaryClip(this.clipBoardRepository.createClipData(label, text));
    }
}
