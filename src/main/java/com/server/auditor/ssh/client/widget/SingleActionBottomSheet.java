/*
 * Bottom sheet with a done button and a close button, both of which hand the sheet to the same
 * callback method; the sheet never dismisses itself, so the callback decides what happens next.
 */
package com.server.auditor.ssh.client.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.server.auditor.ssh.client.i.RateUsThanksBinding;

public final class SingleActionBottomSheet extends BottomSheetDialogFragment {
    public static final Companion Companion = new Companion();
    /**
     * Called directly on every button click, so it must be supplied through the constructor.
     */
    private final SingleActionCallback callback;

    public interface SingleActionCallback {
        void onAction(SingleActionBottomSheet singleActionBottomSheet);
    }

    public SingleActionBottomSheet(SingleActionCallback callback) {
        this.callback = callback;
    }

    private static final void onPrimaryClick(SingleActionBottomSheet sheet, View v) {
        sheet.callback.onAction(sheet);
    }

    /**
     * The close button behaves exactly like the done button and reaches the same callback method.
     */
    private static final void onSecondaryClick(SingleActionBottomSheet sheet, View v) {
        sheet.callback.onAction(sheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The binding is local and its root is returned as the view, so no reference is kept after
        // this method returns.
        RateUsThanksBinding binding = RateUsThanksBinding.inflate(getLayoutInflater());
        binding.doneButton.setOnClickListener(view -> onPrimaryClick(this, view));
        binding.feedbackCloseButton.setOnClickListener(view -> onSecondaryClick(this, view));
        return binding.getRoot();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
