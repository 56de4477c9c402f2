/*
 * Inflates the rate-us feedback layout and wires its two buttons. Only Send passes the typed text,
 * read at the moment of the click, to the callback, and only when one was given.
 */
package com.server.auditor.ssh.client.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.server.auditor.ssh.client.i.RateUsFeedbackBinding;

/** Free-text feedback sheet: Send dismisses it and hands the text on; Close only dismisses. */
public final class FeedbackBottomSheet extends BottomSheetDialogFragment {
    private final FeedbackCallback callback;

    public interface FeedbackCallback {
        void onFeedback(String text);
    }

    /**
     * The system uses the no-argument constructor when it recreates the fragment. That leaves the
     * callback null, so Send then only dismisses the sheet.
     */
    public FeedbackBottomSheet() {
        this(null);
    }

    public FeedbackBottomSheet(FeedbackCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RateUsFeedbackBinding binding = RateUsFeedbackBinding.inflate(getLayoutInflater());
        binding.feedbackCloseButton.setOnClickListener(view -> dismiss());
        binding.sendFeedbackButton.setOnClickListener(view -> {
            dismiss();
            if (callback != null) {
                // String.valueOf turns a null text into the string "null" instead of throwing.
                callback.onFeedback(String.valueOf(binding.feedbackInput.getText()));
            }
        });
        return binding.getRoot();
    }
}
