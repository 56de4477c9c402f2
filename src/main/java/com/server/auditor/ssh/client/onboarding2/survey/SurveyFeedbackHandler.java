/*
 * Handles a submitted survey answer in three steps: it logs an analytics event chosen by the
 * answer kind, removes the answered in-app notification from the local cache, and sends the
 * feedback through the sync service helper. Only the analytics call depends on the answer value;
 * the cache step and the send step always run. The cache is loaded, rebuilt with the same metadata
 * and saved back, so it is replaced as a whole.
 */
package com.server.auditor.ssh.client.onboarding2.survey;

import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCache;
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCacheRepository;
import com.server.auditor.ssh.client.repositories.AnalyticsEvents;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class SurveyFeedbackHandler {
    private final SyncServiceHelper syncServiceHelper;
    private final InAppNotificationsCacheRepository inAppNotificationsCacheRepository;
    private final AnalyticsEvents teamSurveyAnalyticsRepository;

    public SurveyFeedbackHandler(
            SyncServiceHelper syncServiceHelper,
            InAppNotificationsCacheRepository inAppNotificationsCacheRepository,
            AnalyticsEvents teamSurveyAnalyticsRepository) {
            Intrinsics.checkNotNullParameter(syncServiceHelper, "syncServiceHelper");
            Intrinsics.checkNotNullParameter(inAppNotificationsCacheRepository, "inAppNotificationsCacheRepository");
            Intrinsics.checkNotNullParameter(teamSurveyAnalyticsRepository, "teamSurveyAnalyticsRepository");
            this.syncServiceHelper = syncServiceHelper;
            this.inAppNotificationsCacheRepository = inAppNotificationsCacheRepository;
            this.teamSurveyAnalyticsRepository = teamSurveyAnalyticsRepository;
    }

    /**
     * answer must be non-null because hashCode is called on it directly. The survey id goes to
     * analytics and to the send, while the notification id is used only by the cache filter.
     */
    public final Object submitSurveyFeedback(int inAppNotificationId, int surveyId, String feedbackText, String answer, Continuation<? super Unit> continuation) {
        // Switching on hashCode and then confirming with equals matches exact strings only;
        // another string with a colliding hash fails equals and tracks nothing. An unknown answer
        // such as "OTHER" skips tracking but still updates the cache and is still sent.
        switch(answer.hashCode()) {
            case -1881019560:
                if (answer.equals("REVIEW")) {
                    this.teamSurveyAnalyticsRepository.trackReviewAnswer(surveyId);
                }

                break;
            case 236328616:
                if (answer.equals("DISMISSIBLE_FEEDBACK")) {
                    this.teamSurveyAnalyticsRepository.trackDismissibleFeedbackAnswer(surveyId);
                }

                break;
            case 591125381:
                if (answer.equals("FEEDBACK")) {
                    this.teamSurveyAnalyticsRepository.trackFeedbackAnswer(surveyId);
                }
        }

        // Drop the answered notification from the cached in-app notifications
        Object result = this.inAppNotificationsCacheRepository.loadCache();
        // Any result other than Success leaves the cache untouched, and the feedback is still sent
        // below.
        if (result instanceof InAppNotificationsCacheRepository.Result.Success) {
            InAppNotificationsCache.CachedData cachedData = ((InAppNotificationsCacheRepository.Result.Success<InAppNotificationsCache.CachedData>) result).getValue();
            // Keeps the cached metadata and swaps only the notification list.
            InAppNotificationsCache.CachedData updatedNotifications = new InAppNotificationsCache.CachedData(cachedData.getMetadata(), this.removeNotification(cachedData.getNotifications(), inAppNotificationId));
            this.inAppNotificationsCacheRepository.saveCache(updatedNotifications);
        }

        // Runs last, after any cache update.
        this.syncServiceHelper.sendSurveyFeedback(surveyId, feedbackText, answer);
        return Unit.INSTANCE;
    }

    /**
     * Returns a new list of every notification whose id differs from the given one, so all entries
     * with a matching id are dropped. Example: ids [3, 7, 3] with id 3 give [7]; an id that is not
     * present gives a copy with the same contents.
     */
    private final List<InAppNotificationsCache.Notification> removeNotification(List<InAppNotificationsCache.Notification> list, final int inAppNotificationId) {
        return list.stream().filter((notification) -> {
            return inAppNotificationId != notification.getId();
        }).collect(Collectors.toList());
    }
}
