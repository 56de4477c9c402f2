/*
 * Binds the rate_us_bottom_sheet_dialog layout: a header, title, description, close button, five
 * emoji image views separated by four divider views inside a container and a Flow, two hint texts
 * and two guidelines. inflate builds the tree and passes its root to bind. bind finds each
 * required child by id in a fixed order, and the first one absent ends the lookup with an
 * exception naming it. When all are present, it passes them to the private constructor, whose
 * argument order differs from the field declaration order.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;

public final class RateUsSurveyBinding {
  /**
   * Root of the bound tree, returned by getRoot and the same object as rootLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline beginGuideline;

  /**
   * The five emoji fields are Fresco SimpleDraweeView instances; bind needs all of them present.
   */
  @NonNull
  public final SimpleDraweeView emojiBadView;

  @NonNull
  public final View emojiContainer;

  /**
   * The four divider fields hold plain View references; bind looks them up in numeric order from
   * emoji_divider_1 to emoji_divider_4.
   */
  @NonNull
  public final View emojiDivider1;

  @NonNull
  public final View emojiDivider2;

  @NonNull
  public final View emojiDivider3;

  @NonNull
  public final View emojiDivider4;

  @NonNull
  public final Flow emojiFlow;

  @NonNull
  public final SimpleDraweeView emojiGoodView;

  @NonNull
  public final SimpleDraweeView emojiHappyView;

  @NonNull
  public final SimpleDraweeView emojiNeutralView;

  @NonNull
  public final SimpleDraweeView emojiWorstView;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final View headerBar;

  @NonNull
  public final AppCompatTextView notHappyHint;

  @NonNull
  public final AppCompatTextView surveyCloseButton;

  @NonNull
  public final AppCompatTextView surveyDescription;

  @NonNull
  public final AppCompatTextView surveyTitle;

  @NonNull
  public final AppCompatTextView veryHappyHint;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * rootLayout is the ninth parameter here, after emojiDivider4, rather than last. A change to
   * this list must keep bind's argument order in step, because most parameters share a type, and a
   * swap of two Views or two text views would still compile.
   */
  private RateUsSurveyBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline beginGuideline, @NonNull SimpleDraweeView emojiBadView,
      @NonNull View emojiContainer, @NonNull View emojiDivider1, @NonNull View emojiDivider2,
      @NonNull View emojiDivider3, @NonNull View emojiDivider4, @NonNull ConstraintLayout rootLayout,
      @NonNull Flow emojiFlow, @NonNull SimpleDraweeView emojiGoodView,
      @NonNull SimpleDraweeView emojiHappyView, @NonNull SimpleDraweeView emojiNeutralView,
      @NonNull SimpleDraweeView emojiWorstView, @NonNull Guideline endGuideline,
      @NonNull View headerBar, @NonNull AppCompatTextView notHappyHint,
      @NonNull AppCompatTextView surveyCloseButton, @NonNull AppCompatTextView surveyDescription,
      @NonNull AppCompatTextView surveyTitle, @NonNull AppCompatTextView veryHappyHint) {
    this.rootView = rootView;
    this.beginGuideline = beginGuideline;
    this.emojiBadView = emojiBadView;
    this.emojiContainer = emojiContainer;
    this.emojiDivider1 = emojiDivider1;
    this.emojiDivider2 = emojiDivider2;
    this.emojiDivider3 = emojiDivider3;
    this.emojiDivider4 = emojiDivider4;
    this.rootLayout = rootLayout;
    this.emojiFlow = emojiFlow;
    this.emojiGoodView = emojiGoodView;
    this.emojiHappyView = emojiHappyView;
    this.emojiNeutralView = emojiNeutralView;
    this.emojiWorstView = emojiWorstView;
    this.endGuideline = endGuideline;
    this.headerBar = headerBar;
    this.notHappyHint = notHappyHint;
    this.surveyCloseButton = surveyCloseButton;
    this.surveyDescription = surveyDescription;
    this.surveyTitle = surveyTitle;
    this.veryHappyHint = veryHappyHint;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateUsSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root is returned detached and without parent-generated layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateUsSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given. The parent then only shapes
    // the root's layout params, and the returned view stays the layout root that bind needs.
    View root = inflater.inflate(R.layout.rate_us_bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent must then be non-null or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById checks rootView itself and every descendant, so a matching id at any depth
   * counts. id is reassigned before each lookup, so on failure it holds the id of the first
   * missing view in the sequence.
   */
  @NonNull
  public static RateUsSurveyBinding bind(@NonNull View rootView) {
    // On the first missing required view, leaves the block with its id set.
    int id;
    missingId: {
      id = R.id.begin_guide_line;
      Guideline beginGuideline = rootView.findViewById(id);
      if (beginGuideline == null) {
        break missingId;
      }

      id = R.id.emoji_bad_view;
      SimpleDraweeView emojiBadView = rootView.findViewById(id);
      if (emojiBadView == null) {
        break missingId;
      }

      id = R.id.emoji_container;
      View emojiContainer = rootView.findViewById(id);
      if (emojiContainer == null) {
        break missingId;
      }

      id = R.id.emoji_divider_1;
      View emojiDivider1 = rootView.findViewById(id);
      if (emojiDivider1 == null) {
        break missingId;
      }

      id = R.id.emoji_divider_2;
      View emojiDivider2 = rootView.findViewById(id);
      if (emojiDivider2 == null) {
        break missingId;
      }

      id = R.id.emoji_divider_3;
      View emojiDivider3 = rootView.findViewById(id);
      if (emojiDivider3 == null) {
        break missingId;
      }

      id = R.id.emoji_divider_4;
      View emojiDivider4 = rootView.findViewById(id);
      if (emojiDivider4 == null) {
        break missingId;
      }

      // This cast runs partway through the checks, before emoji_flow is looked up. A root that is
      // not a ConstraintLayout therefore throws ClassCastException here even if a later child,
      // such as emoji_flow, is also missing, and that missing child is never reported.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // The lookups from here on run only once the root has passed the ConstraintLayout cast.
      id = R.id.emoji_flow;
      Flow emojiFlow = rootView.findViewById(id);
      if (emojiFlow == null) {
        break missingId;
      }

      id = R.id.emoji_good_view;
      SimpleDraweeView emojiGoodView = rootView.findViewById(id);
      if (emojiGoodView == null) {
        break missingId;
      }

      id = R.id.emoji_happy_view;
      SimpleDraweeView emojiHappyView = rootView.findViewById(id);
      if (emojiHappyView == null) {
        break missingId;
      }

      id = R.id.emoji_neutral_view;
      SimpleDraweeView emojiNeutralView = rootView.findViewById(id);
      if (emojiNeutralView == null) {
        break missingId;
      }

      id = R.id.emoji_worst_view;
      SimpleDraweeView emojiWorstView = rootView.findViewById(id);
      if (emojiWorstView == null) {
        break missingId;
      }

      id = R.id.end_guide_line;
      Guideline endGuideline = rootView.findViewById(id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.header_bar;
      View headerBar = rootView.findViewById(id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.not_happy_hint;
      AppCompatTextView notHappyHint = rootView.findViewById(id);
      if (notHappyHint == null) {
        break missingId;
      }

      id = R.id.survey_close_button;
      AppCompatTextView surveyCloseButton = rootView.findViewById(id);
      if (surveyCloseButton == null) {
        break missingId;
      }

      id = R.id.survey_description;
      AppCompatTextView surveyDescription = rootView.findViewById(id);
      if (surveyDescription == null) {
        break missingId;
      }

      id = R.id.survey_title;
      AppCompatTextView surveyTitle = rootView.findViewById(id);
      if (surveyTitle == null) {
        break missingId;
      }

      id = R.id.very_happy_hint;
      AppCompatTextView veryHappyHint = rootView.findViewById(id);
      if (veryHappyHint == null) {
        break missingId;
      }

      // rootView is cast again here. This succeeds because the same reference already passed the
      // cast above.
      return new RateUsSurveyBinding((ConstraintLayout) rootView, beginGuideline, emojiBadView,
          emojiContainer, emojiDivider1, emojiDivider2, emojiDivider3, emojiDivider4,
          rootLayout, emojiFlow, emojiGoodView, emojiHappyView, emojiNeutralView,
          emojiWorstView, endGuideline, headerBar, notHappyHint, surveyCloseButton,
          surveyDescription, surveyTitle, veryHappyHint);
    }
    // getResourceName resolves the failing id into its package:type/entry form for the exception
    // text. Example: a missing very_happy_hint yields a message that ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
