/*
 * Drives the rate-us bottom sheets: show opens the rating sheet, and each later sheet is opened by
 * the callback of the one before. The chosen rating is kept in a field between steps, and
 * analytics hear of each step. Feedback, review and the negative choice each launch a survey
 * answer in the activity's lifecycle scope. Dismissing the rating sheet only records the
 * dismissal.
 */
package com.server.auditor.ssh.client.onboarding2.survey;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import com.server.auditor.ssh.client.repositories.AnalyticsEvents;
import com.server.auditor.ssh.client.widget.FeedbackBottomSheet;
import com.server.auditor.ssh.client.widget.OptionsBottomSheet;
import com.server.auditor.ssh.client.widget.SingleActionBottomSheet;
import com.server.auditor.ssh.client.widget.TripleActionBottomSheet;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * The rate-us prompt: the rating sheet; a rating of 1-3 asks for written feedback, 4-5 asks for a
 * store review; both end on the thanks sheet. Each answer goes to the server through
 * SurveyFeedbackHandler as the rate-us survey.
 */
public final class RateUsFlow implements OptionsBottomSheet.OptionsCallback,
        TripleActionBottomSheet.TripleActionCallback, SingleActionBottomSheet.SingleActionCallback,
        FeedbackBottomSheet.FeedbackCallback {
    /**
     * Sent as the survey id with every answer.
     */
    public static final int RATE_US_SURVEY_ID = 1;
    /** The prompt opened without a cached in-app notification: the answer removes none. */
    public static final int NO_NOTIFICATION = -1;
    /**
     * Every sheet is shown under this one tag.
     */
    private static final String TAG = "rate_us";

    private final FragmentActivity activity;
    private final SurveyFeedbackHandler surveyFeedbackHandler;
    private final AnalyticsEvents analytics;
    private final int inAppNotificationId;
    /**
     * Set when a rating is chosen and read by the later callbacks; it is 0 if none was chosen yet.
     */
    private int rating;

    /** inAppNotificationId: the cached in-app notification the prompt answers, or NO_NOTIFICATION. */
    public RateUsFlow(FragmentActivity activity, SurveyFeedbackHandler surveyFeedbackHandler, AnalyticsEvents analytics,
                      int inAppNotificationId) {
        this.activity = activity;
        this.surveyFeedbackHandler = surveyFeedbackHandler;
        this.analytics = analytics;
        this.inAppNotificationId = inAppNotificationId;
    }

    public void show() {
        analytics.sendRatingShown();
        new OptionsBottomSheet(this).show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onItemSelected(int rating) {
        // This path opens the feedback sheet, whose text arrives in onFeedback.
        this.rating = rating;
        analytics.sendRatingSelected(rating);
        new FeedbackBottomSheet(this).show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onItemAction(int rating, OptionsBottomSheet optionsBottomSheet) {
        // This path opens the three-action sheet, which is answered by onPositive or onNegative.
        this.rating = rating;
        analytics.sendRatingSelected(rating);
        new TripleActionBottomSheet(this).show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onFeedback(String text) {
        analytics.sendRatingSubmitted(rating);
        answer(text, "FEEDBACK");
        new SingleActionBottomSheet(this).show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onPositive(TripleActionBottomSheet sheet) {
        sheet.dismiss();
        analytics.sendRatingSubmitted(rating);
        // The answer is launched before the store is opened, so it is sent even when no store app
        // can take the intent.
        answer(null, "REVIEW");
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException ignored) {
            // No store on this device: the answer is still kept.
        }
        // The thanks sheet follows whether or not the store opened.
        new SingleActionBottomSheet(this).show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onNegative(TripleActionBottomSheet sheet) {
        sheet.dismiss();
        analytics.sendRatingCancelled(rating);
        // No thanks sheet follows here; the answer is still sent, with no text.
        answer(null, "DISMISSIBLE_FEEDBACK");
    }

    @Override
    public void onCancel() {
        // A dismissed rating sheet sends no survey answer, only the analytics event.
        analytics.sendRatingDismissed();
    }

    @Override
    public void onAction(SingleActionBottomSheet singleActionBottomSheet) {
        singleActionBottomSheet.dismiss();
    }

    private void answer(String text, String answer) {
        // Runs submitSurveyFeedback on the I/O dispatcher in the activity's lifecycle scope, so it
        // is cancelled if the activity is destroyed first. The answer word names the path taken,
        // and the cached notification id goes with it.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, continuation) -> surveyFeedbackHandler.submitSurveyFeedback(inAppNotificationId, RATE_US_SURVEY_ID, text, answer, continuation));
    }
}
