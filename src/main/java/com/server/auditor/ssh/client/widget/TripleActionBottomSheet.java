/*
 * Rate-us review sheet whose view binding is kept only between onCreateView and onDestroyView.
 * getBinding guards every access in that window. The close button cancels the dialog, so both
 * close and back end in onCancel, which calls the callback's onCancel after the framework's own
 * handling. The negative and positive buttons do not dismiss the sheet. The dialog opens fully
 * expanded, and onResume caps its width on wide landscape screens.
 */
package com.server.auditor.ssh.client.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.i.RateUsLeaveReviewBinding;
import com.server.auditor.ssh.client.utils.WindowSizeUtils;

/**
 * Bottom sheet with negative, positive and close buttons. Negative and positive forward to the
 * callback, which receives the sheet so it can dismiss it; close cancels the dialog like back.
 */
public final class TripleActionBottomSheet extends BottomSheetDialogFragment {
    public static final Companion Companion = new Companion();
    private final TripleActionCallback callback;
    /**
     * Non-null only while the fragment's view exists.
     */
    private RateUsLeaveReviewBinding binding;

    public interface TripleActionCallback {
        void onCancel();

        void onNegative(TripleActionBottomSheet sheet);

        void onPositive(TripleActionBottomSheet sheet);
    }

    public TripleActionBottomSheet(TripleActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Throws IllegalStateException when called before onCreateView or after onDestroyView, when
     * the field is null.
     */
    private final RateUsLeaveReviewBinding getBinding() {
        RateUsLeaveReviewBinding rateUsLeaveReviewBinding = this.binding;
        if (rateUsLeaveReviewBinding != null) {
            return rateUsLeaveReviewBinding;
        }
        throw new IllegalStateException();
    }

    private static final void onNegativeClick(TripleActionBottomSheet sheet, View v) {
        sheet.callback.onNegative(sheet);
    }

    private static final void onPositiveClick(TripleActionBottomSheet sheet, View v) {
        sheet.callback.onPositive(sheet);
    }

    private static final void onCloseClick(TripleActionBottomSheet sheet, View v) {
        // Uses cancel rather than dismiss so that onCancel runs and the callback's onCancel is
        // called.
        sheet.requireDialog().cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The framework's cancel handling runs before the callback is told.
        super.onCancel(dialog);
        this.callback.onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BottomSheetDialog bottomSheetDialog = dialog instanceof BottomSheetDialog ? (BottomSheetDialog) dialog : null;
        if (bottomSheetDialog != null) {
            // The collapsed state stays reachable when the sheet is dragged down, but the sheet
            // opens fully expanded.
            bottomSheetDialog.getBehavior().setSkipCollapsed(false);
            bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The field must be set before the getBinding calls below, or they would throw.
        this.binding = RateUsLeaveReviewBinding.inflate(getLayoutInflater());
        getBinding().noThanksButton.setOnClickListener(view -> onNegativeClick(this, view));
        getBinding().leaveReviewButton.setOnClickListener(view -> onPositiveClick(this, view));
        getBinding().feedbackCloseButton.setOnClickListener(view -> onCloseClick(this, view));
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references once the view is gone; any later getBinding call throws.
        this.binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Configuration configuration = requireActivity().getResources().getConfiguration();
        // getDimension returns a pixel value; it is truncated to an int for setLayout.
        int maxWidthDp = (int) requireActivity().getResources().getDimension(R.dimen.max_width_view_tablet_land);
        int screenWidthDp = WindowSizeUtils.dpToPx(configuration.screenWidthDp);
        // In landscape on wide screens the sheet is limited to the tablet width.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && screenWidthDp > maxWidthDp) {
            // For example, with a cap of 1200 px and a landscape screen converting to 1600 px, the
            // window becomes 1200 px wide. Narrower or portrait screens keep the default layout.
            Window window = requireDialog().getWindow();
            if (window != null) {
                // The height is MATCH_PARENT, so only the width is limited.
                window.setLayout(maxWidthDp, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
