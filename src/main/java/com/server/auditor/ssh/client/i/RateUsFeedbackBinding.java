/*
 * Holds typed references to the views of the rate_us_feedback_bottom_sheet_dialog layout, so
 * callers reach them without their own lookups. Both inflate overloads end in bind, and bind can
 * also be called on a view tree that already exists. bind looks up each required child by id and
 * stops at the first one that is absent. Otherwise it hands every reference to the private
 * constructor, which keeps them in final fields and exposes the root through getRoot.
 */
package com.server.auditor.ssh.client.i;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;

public final class RateUsFeedbackBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind passes the same object here and as
   * rootLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline beginFeedbackGuide;

  @NonNull
  public final Guideline endFeedbackGuide;

  @NonNull
  public final AppCompatTextView feedbackCloseButton;

  @NonNull
  public final AppCompatTextView feedbackDescription;

  @NonNull
  public final View feedbackHeaderBar;

  @NonNull
  public final TextInputEditText feedbackInput;

  @NonNull
  public final TextInputLayout feedbackLayout;

  @NonNull
  public final AppCompatTextView feedbackSurveyTitle;

  @NonNull
  public final MaterialButton sendFeedbackButton;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Private, so instances come only from bind, which has already checked each child argument
   * against null before calling.
   */
  private RateUsFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline beginFeedbackGuide, @NonNull Guideline endFeedbackGuide,
      @NonNull AppCompatTextView feedbackCloseButton,
      @NonNull AppCompatTextView feedbackDescription, @NonNull View feedbackHeaderBar,
      @NonNull TextInputEditText feedbackInput, @NonNull TextInputLayout feedbackLayout,
      @NonNull AppCompatTextView feedbackSurveyTitle, @NonNull MaterialButton sendFeedbackButton,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.beginFeedbackGuide = beginFeedbackGuide;
    this.endFeedbackGuide = endFeedbackGuide;
    this.feedbackCloseButton = feedbackCloseButton;
    this.feedbackDescription = feedbackDescription;
    this.feedbackHeaderBar = feedbackHeaderBar;
    this.feedbackInput = feedbackInput;
    this.feedbackLayout = feedbackLayout;
    this.feedbackSurveyTitle = feedbackSurveyTitle;
    this.sendFeedbackButton = sendFeedbackButton;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateUsFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflater builds no parent layout params for the root, and the
    // caller must add the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateUsFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater. A non-null parent then only supplies layout params, and
    // the call returns the layout root rather than the parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.rate_us_feedback_bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView and all its descendants, so a view with the right id anywhere
   * below satisfies each check. Example: if feedback_input is absent, id still holds
   * R.id.feedback_input when the block is left, and the exception message names that resource.
   */
  @NonNull
  public static RateUsFeedbackBinding bind(@NonNull View rootView) {
    // On the first missing required view, leaves the block with its id set.
    int id;
    missingId: {
      id = R.id.begin_feedback_guide_line;
      Guideline beginFeedbackGuide = rootView.findViewById(id);
      if (beginFeedbackGuide == null) {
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

      id = R.id.feedback_input;
      TextInputEditText feedbackInput = rootView.findViewById(id);
      if (feedbackInput == null) {
        break missingId;
      }

      id = R.id.feedback_layout;
      TextInputLayout feedbackLayout = rootView.findViewById(id);
      if (feedbackLayout == null) {
        break missingId;
      }

      id = R.id.feedback_survey_title;
      AppCompatTextView feedbackSurveyTitle = rootView.findViewById(id);
      if (feedbackSurveyTitle == null) {
        break missingId;
      }

      id = R.id.send_feedback;
      MaterialButton sendFeedbackButton = rootView.findViewById(id);
      if (sendFeedbackButton == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, and only after every
      // child id has been found.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new RateUsFeedbackBinding((ConstraintLayout) rootView, beginFeedbackGuide,
          endFeedbackGuide, feedbackCloseButton, feedbackDescription, feedbackHeaderBar,
          feedbackInput, feedbackLayout, feedbackSurveyTitle, sendFeedbackButton, rootLayout);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
