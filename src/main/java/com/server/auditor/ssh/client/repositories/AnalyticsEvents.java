/*
 * Forwards rating-prompt and survey events to the AvoAnalytics instance. Rating methods pass the
 * state through, while the three survey methods send the same answered event and differ only in
 * the fixed type label paired with the survey id.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics;

public final class AnalyticsEvents {

    private final AvoAnalytics analytics;

    public AnalyticsEvents(AvoAnalytics avoAnalytics) {
        this.analytics = avoAnalytics;
    }

    public final void sendRatingShown() {
        analytics.trackRatingShown();
    }

    public final void sendRatingDismissed() {
        analytics.trackRatingDismissed();
    }

    public final void sendRatingSelected(int state) {
        analytics.trackRatingSelected(state);
    }

    public final void sendRatingSubmitted(int state) {
        analytics.trackRatingSubmitted(state);
    }

    public final void sendRatingCancelled(int state) {
        analytics.trackRatingCancelled(state);
    }

    /**
     * The survey id is passed through unchanged, and only the label string tells the three survey
     * kinds apart.
     */
    public final void trackReviewAnswer(int surveyId) {
        analytics.trackSurveyAnswered(surveyId, "REVIEW");
    }

    public final void trackDismissibleFeedbackAnswer(int surveyId) {
        analytics.trackSurveyAnswered(surveyId, "DISMISSIBLE_FEEDBACK");
    }

    public final void trackFeedbackAnswer(int surveyId) {
        analytics.trackSurveyAnswered(surveyId, "FEEDBACK");
    }
}
