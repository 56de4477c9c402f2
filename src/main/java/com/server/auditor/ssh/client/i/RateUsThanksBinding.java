/*
 * Holds typed references to the views of the rate_us_thanks_for_feedback_bottom_sheet layout. The
 * inflate overloads build the tree and pass its root to bind; bind can also be used on a tree that
 * already exists. bind checks seven required children by id in a fixed order and throws on the
 * first missing one. It then gives them to the private constructor along with the root cast to
 * ConstraintLayout. Unlike the other rate-us bindings, it keeps no separate rootLayout field, so
 * the root is reached only through getRoot.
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
import com.server.auditor.ssh.client.R;

public final class RateUsThanksBinding {
  /**
   * Only holder of the root view; with no rootLayout field, getRoot is the sole way to reach it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline beginFeedbackGuide;

  @NonNull
  public final MaterialButton doneButton;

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

  /**
   * Private; bind is the only caller, and it supplies non-null children in this exact order.
   */
  private RateUsThanksBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline beginFeedbackGuide, @NonNull MaterialButton doneButton,
      @NonNull Guideline endFeedbackGuide, @NonNull AppCompatTextView feedbackCloseButton,
      @NonNull AppCompatTextView feedbackDescription, @NonNull View feedbackHeaderBar,
      @NonNull AppCompatTextView feedbackSurveyTitle) {
    this.rootView = rootView;
    this.beginFeedbackGuide = beginFeedbackGuide;
    this.doneButton = doneButton;
    this.endFeedbackGuide = endFeedbackGuide;
    this.feedbackCloseButton = feedbackCloseButton;
    this.feedbackDescription = feedbackDescription;
    this.feedbackHeaderBar = feedbackHeaderBar;
    this.feedbackSurveyTitle = feedbackSurveyTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateUsThanksBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach; the caller adds the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateUsThanksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root rather than a parent, and
    // bind searches the right tree.
    View root = inflater.inflate(R.layout.rate_us_thanks_for_feedback_bottom_sheet, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step sets id before its lookup, so when a check fails, id names the view that was absent.
   * Example: if the done button is missing, the block is left with R.id.done, and the message
   * names that resource.
   */
  @NonNull
  public static RateUsThanksBinding bind(@NonNull View rootView) {
    // On the first missing required view, leaves the block with its id set.
    int id;
    missingId: {
      id = R.id.begin_feedback_guide_line;
      Guideline beginFeedbackGuide = rootView.findViewById(id);
      if (beginFeedbackGuide == null) {
        break missingId;
      }

      id = R.id.done;
      MaterialButton doneButton = rootView.findViewById(id);
      if (doneButton == null) {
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

      // The ConstraintLayout cast is the last check. A root of another type throws
      // ClassCastException, but only after all seven children were found.
      return new RateUsThanksBinding((ConstraintLayout) rootView, beginFeedbackGuide, doneButton,
          endFeedbackGuide, feedbackCloseButton, feedbackDescription, feedbackHeaderBar,
          feedbackSurveyTitle);
    }
    // getResourceName maps the failing id to its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
