/*
 * Binds the rate_us_ask_leave_review_bottom_sheet_dialog layout to a set of final, typed view
 * references. inflate builds the tree from the layout resource and, when asked, adds the root to
 * the parent by hand; it always finishes by calling bind. bind looks up nine required children in
 * a fixed order, fails on the first one missing, and then casts the root to ConstraintLayout.
 * Callers read the public fields, and they read the root through getRoot.
 */
package com.server.auditor.ssh.client.i;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

public final class RateUsLeaveReviewBinding {
  /**
   * Private root, shared with rootLayout as one object; getRoot is its only public accessor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline beginFeedbackGuide;

  /**
   * Flow helper from the layout, stored so callers can reach the bottom_buttons_flow element
   * directly.
   */
  @NonNull
  public final Flow bottomButtonsFlow;

  @NonNull
  public final Guideline endFeedbackGuide;

  @NonNull
  public final AppCompatTextView feedbackCloseButton;

  @NonNull
  public final AppCompatTextView feedbackDescription;

  @NonNull
  public final View feedbackHeaderBar;

  @NonNull
  public final AppCompatTextView feedbackSurveyTitle;

  @NonNull
  public final MaterialButton leaveReviewButton;

  @NonNull
  public final MaterialButton noThanksButton;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Only bind calls this, after confirming each child is non-null; argument order must match the
   * field order bind passes.
   */
  private RateUsLeaveReviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline beginFeedbackGuide, @NonNull Flow bottomButtonsFlow,
      @NonNull Guideline endFeedbackGuide, @NonNull AppCompatTextView feedbackCloseButton,
      @NonNull AppCompatTextView feedbackDescription, @NonNull View feedbackHeaderBar,
      @NonNull AppCompatTextView feedbackSurveyTitle, @NonNull MaterialButton leaveReviewButton,
      @NonNull MaterialButton noThanksButton, @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.beginFeedbackGuide = beginFeedbackGuide;
    this.bottomButtonsFlow = bottomButtonsFlow;
    this.endFeedbackGuide = endFeedbackGuide;
    this.feedbackCloseButton = feedbackCloseButton;
    this.feedbackDescription = feedbackDescription;
    this.feedbackHeaderBar = feedbackHeaderBar;
    this.feedbackSurveyTitle = feedbackSurveyTitle;
    this.leaveReviewButton = leaveReviewButton;
    this.noThanksButton = noThanksButton;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateUsLeaveReviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateUsLeaveReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned view is the layout root. With true, the
    // inflater would return the parent instead, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.rate_us_ask_leave_review_bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run top to bottom, starting with begin_feedback_guide_line and ending with no_thanks.
   * Example: if leave_review is missing but no_thanks exists, the thrown message names
   * leave_review, because id is set just before each lookup.
   */
  @NonNull
  public static RateUsLeaveReviewBinding bind(@NonNull View rootView) {
    // On the first missing required view, leaves the block with its id set.
    int id;
    missingId: {
      id = R.id.begin_feedback_guide_line;
      Guideline beginFeedbackGuide = rootView.findViewById(id);
      if (beginFeedbackGuide == null) {
        break missingId;
      }

      id = R.id.bottom_buttons_flow;
      Flow bottomButtonsFlow = rootView.findViewById(id);
      if (bottomButtonsFlow == null) {
        break missingId;
      }

      id = R.id.end_feedback_guide_line;
      Guideline endFeedbackGuide = rootView.findViewById(id);
      if (endFeedbackGuide == null) {
        break missingId;
      }

      id = R.id.feedback_close_button;
      AppCompatTextView feedbackCloseButton = rootView.findViewById(id);
      if (feedbackCloseButton == null) {
        break missingId;
      }

      id = R.id.feedback_description;
      AppCompatTextView feedbackDescription = rootView.findViewById(id);
      if (feedbackDescription == null) {
        break missingId;
      }

      id = R.id.feedback_header_bar;
      View feedbackHeaderBar = rootView.findViewById(id);
      if (feedbackHeaderBar == null) {
        break missingId;
      }

      id = R.id.feedback_survey_title;
      AppCompatTextView feedbackSurveyTitle = rootView.findViewById(id);
      if (feedbackSurveyTitle == null) {
        break missingId;
      }

      id = R.id.leave_review;
      MaterialButton leaveReviewButton = rootView.findViewById(id);
      if (leaveReviewButton == null) {
        break missingId;
      }

      id = R.id.no_thanks;
      MaterialButton noThanksButton = rootView.findViewById(id);
      if (noThanksButton == null) {
        break missingId;
      }

      // The cast happens only after all nine lookups succeed, so a missing child is always
      // reported before a wrong root type, which would raise ClassCastException.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new RateUsLeaveReviewBinding((ConstraintLayout) rootView, beginFeedbackGuide,
          bottomButtonsFlow, endFeedbackGuide, feedbackCloseButton, feedbackDescription,
          feedbackHeaderBar, feedbackSurveyTitle, leaveReviewButton, noThanksButton, rootLayout);
    }
    // Converts the id left by the failed step into its package:type/entry name, so the message
    // identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
