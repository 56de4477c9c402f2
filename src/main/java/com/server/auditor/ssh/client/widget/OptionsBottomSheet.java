/*
 * Shows a rating sheet with five emoji views and a close button. Ratings 1 to 3 go to
 * onItemSelected, and ratings 4 and 5 go to onItemAction, which also receives the sheet. A rating
 * click always dismisses the sheet before the callback runs. When the sheet is built with the
 * no-argument constructor, the callback is null and clicks only dismiss it. The dialog opens fully
 * expanded, and onResume caps its width on wide landscape screens.
 */
package com.server.auditor.ssh.client.widget;

import android.app.Dialog;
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
import com.server.auditor.ssh.client.i.RateUsSurveyBinding;
import com.server.auditor.ssh.client.utils.WindowSizeUtils;

public final class OptionsBottomSheet extends BottomSheetDialogFragment {
    public static final Companion Companion = new Companion();
    /**
     * Null when the no-argument constructor is used, which is why each call site checks it first.
     */
    private final OptionsCallback callback;

    public interface OptionsCallback {
        void onItemAction(int rating, OptionsBottomSheet optionsBottomSheet);

        void onItemSelected(int rating);
    }

    public OptionsBottomSheet() {
        this(null);
    }

    public OptionsBottomSheet(OptionsCallback callback) {
        this.callback = callback;
    }

    /**
     * Closing only dismisses; no callback method is called.
     */
    private static final void onCloseClick(OptionsBottomSheet sheet, View v) {
        sheet.dismiss();
    }

    /**
     * The lambda captures the rating, so each emoji view reports its own fixed value.
     */
    private final View.OnClickListener createSelectListener(int rating) {
        return view -> onSelect(this, rating, view);
    }

    private static final void onSelect(OptionsBottomSheet sheet, int rating, View v) {
        // The dismiss comes first, so the callback runs while the sheet is already going away.
        sheet.dismiss();
        if (sheet.callback != null) {
            sheet.callback.onItemSelected(rating);
        }
    }

    private final View.OnClickListener createActionListener(int rating) {
        return view -> onAction(this, rating, view);
    }

    /**
     * Used for ratings 4 and 5; the sheet is passed on so the callback can refer to it after it
     * has been dismissed.
     */
    private static final void onAction(OptionsBottomSheet sheet, int rating, View v) {
        sheet.dismiss();
        if (sheet.callback != null) {
            sheet.callback.onItemAction(rating, sheet);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BottomSheetDialog bottomSheetDialog = dialog instanceof BottomSheetDialog ? (BottomSheetDialog) dialog : null;
        if (bottomSheetDialog != null) {
            // The collapsed state stays reachable when the user drags the sheet down, but the
            // sheet opens fully expanded.
            bottomSheetDialog.getBehavior().setSkipCollapsed(false);
            bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The binding comes from the fragment's own inflater, and its root becomes the sheet's
        // content view.
        RateUsSurveyBinding binding = RateUsSurveyBinding.inflate(getLayoutInflater());
        binding.surveyCloseButton.setOnClickListener(view -> onCloseClick(this, view));
        binding.emojiWorstView.setOnClickListener(createSelectListener(1));
        binding.emojiBadView.setOnClickListener(createSelectListener(2));
        binding.emojiNeutralView.setOnClickListener(createSelectListener(3));
        binding.emojiGoodView.setOnClickListener(createActionListener(4));
        binding.emojiHappyView.setOnClickListener(createActionListener(5));
        // The extra options view always shows in this sheet.
        binding.emojiContainer.setVisibility(View.VISIBLE);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        Configuration configuration = requireActivity().getResources().getConfiguration();
        int maxWidthDp = (int) requireActivity().getResources().getDimension(R.dimen.max_width_view_tablet_land);
        // Both widths compared here are in pixels, and the height is MATCH_PARENT.
        int screenWidthDp = WindowSizeUtils.dpToPx(configuration.screenWidthDp);
        // In landscape on wide screens the sheet is limited to the tablet width.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && screenWidthDp > maxWidthDp) {
            // For example, with a cap of 1200 px and a landscape screen converting to 1600 px, the
            // window becomes 1200 px wide. A screen converting to 1100 px, or any portrait screen,
            // keeps its default layout.
            Window window = requireDialog().getWindow();
            if (window != null) {
                window.setLayout(maxWidthDp, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
