/*
 * Turns app actions into event names and passes each one to the inherited record method. The
 * single instance is created eagerly and shared through getInstance. Most methods join a fixed
 * phrase and their arguments with spaces, and string concatenation writes enums and booleans by
 * name. Apart from events, the tracker keeps one piece of state: the login method set through
 * setAuthType, which starts as EMAIL. The several methods that map an int to a LoginMethod all
 * return what getLoginMethod returns.
 */
package com.server.auditor.ssh.client.utils.analytics;

/** The app's one analytics tracker. */
public class AnalyticsTracker extends AvoAnalytics {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void trackScreenOpened() {
        record("Master Password Viewed");
    }

    /**
     * DIGITAL_OCEAN gives "Cloud Import DIGITAL_OCEAN".
     */
    public void sendCloudImportEvent(AnalyticsEvents.CloudProvider provider) {
        record("Cloud Import " + provider);
    }

    /**
     * Arguments are joined in order: 3 snippets, shared, gives "Snippet Created 3 true".
     */
    public void sendSnippetCreatedEvent(int snippetsCount, boolean isShared) {
        record("Snippet Created " + snippetsCount + " " + isShared);
    }

    public void trackStoreReview() {
        record("Store Review");
    }

    /**
     * Each Two-Factor method below records one fixed screen name; saveProvider appends the id
     * instead, so 4 gives "Two-Factor Provider Chosen 4".
     */
    public void trackScreenView() {
        record("Two-Factor Providers Viewed");
    }

    public void saveProvider(long providerId) {
        record("Two-Factor Provider Chosen " + providerId);
    }

    public void trackView() {
        record("Two-Factor Code Viewed");
    }

    public void load() {
        record("Two-Factor Configure Viewed");
    }

    public void track() {
        record("Two-Factor Phone Viewed");
    }

    public void trackEnableTwoFactorAuthenticationViewed() {
        record("Enable Two-Factor Authentication Viewed");
    }

    public void reportDigitalOceanImportSuccess(int hostsCount) {
        record("DigitalOcean Import Succeeded " + hostsCount);
    }

    public void reportDigitalOceanImportFailure(AnalyticsEvents.AnalyticsEvent reason) {
        record("DigitalOcean Import Failed " + reason);
    }

    /**
     * The S3 connect events cover start, success and failure; the failure message is appended as
     * given, so a null message is written as "null".
     */
    public void trackEvent() {
        record("S3 Connect Started");
    }

    public void trackSuccess() {
        record("S3 Connect Succeeded");
    }

    public void trackError(String message) {
        record("S3 Connect Failed " + message);
    }

    public void trackSharingClosed() {
        record("Sharing Closed");
    }

    /**
     * Records name() rather than a fixed phrase, so the event is, for example, "WHOS_IN_TERMIUS".
     */
    public void trackEvent(AnalyticsEvents.AnalyticsEventType type) {
        record(type.name());
    }

    public void sendChoosePlanViewedEvent() {
        record("Choose Plan Viewed");
    }

    public void onAccountManagementPressed() {
        record("Account Management Pressed");
    }

    public void onDecideLaterPressed() {
        record("Decide Later Pressed");
    }

    public void onGetMoreTimePressed() {
        record("Get More Time Pressed");
    }

    public void onStayPremiumPressed() {
        record("Stay Premium Pressed");
    }

    /**
     * The email is not written into the event. A null plan leaves the plan part out: GOOGLE with
     * no plan gives "Login GOOGLE", and with a plan it gives "Login GOOGLE " followed by the plan
     * type.
     */
    public void trackLogin(String email, com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel plan,
                           AnalyticsEvents.LoginMethod method) {
        record("Login " + method + (plan == null ? "" : " " + plan.getPlanType()));
    }

    public void reportOnlineMembersCount(int onlineCount) {
        record("Team Members Online " + onlineCount);
    }

    public void reportMemberItemClick() {
        record("Team Member Clicked");
    }

    public void trackInvitationLinkCopied() {
        record("Team Invitation Link Copied");
    }

    /**
     * Arguments true, 2 and 1 give "Trial Registered true 2 1".
     */
    public void trackTrialRegistration(boolean subscribeToNews, int source, int attempt) {
        record("Trial Registered " + subscribeToNews + " " + source + " " + attempt);
    }

    /**
     * The login method stored by setAuthType and returned by getAuthType; it stays EMAIL until
     * set.
     */
    private AnalyticsEvents.LoginMethod authType = AnalyticsEvents.LoginMethod.EMAIL;

    /** The sign-in method of an SSO auth type: 1 Google, 2 Apple. */
    public AnalyticsEvents.LoginMethod getLoginMethod(int authType) {
        // 1 gives GOOGLE, 2 gives APPLE, and 0, 3 or any other value gives EMAIL. This reads its
        // int argument, not the stored authType field.
        return authType == 1 ? AnalyticsEvents.LoginMethod.GOOGLE
                : authType == 2 ? AnalyticsEvents.LoginMethod.APPLE : AnalyticsEvents.LoginMethod.EMAIL;
    }

    /**
     * toAuthType, mapAuthType and mapProviderId each return exactly what getLoginMethod returns
     * for the same int.
     */
    public AnalyticsEvents.LoginMethod toAuthType(int authType) {
        return getLoginMethod(authType);
    }

    public AnalyticsEvents.LoginMethod mapAuthType(int authType) {
        return getLoginMethod(authType);
    }

    public AnalyticsEvents.LoginMethod mapProviderId(int providerId) {
        return getLoginMethod(providerId);
    }

    /**
     * Returns only the decimal text of the code: 1001 gives "1001".
     */
    public String mapRequestCode(int requestCode) {
        return String.valueOf(requestCode);
    }

    public AnalyticsEvents.LoginMethod getAuthType() {
        return authType;
    }

    public void setAuthType(AnalyticsEvents.LoginMethod authType) {
        this.authType = authType;
    }

    public void trackPassphraseExplanationScreen(AnalyticsEvents.LoginMethod method) {
        record("Passphrase Explanation Viewed " + method);
    }

    public void trackLoginScreenOpened(AnalyticsEvents.LoginMethod method) {
        record("Login Screen Opened " + method);
    }

    /**
     * Records the same event as trackLogin with the same arguments.
     */
    public void saveLoginData(String email, com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel plan,
                              AnalyticsEvents.LoginMethod method) {
        trackLogin(email, plan, method);
    }

    /**
     * EMAIL with source "menu" gives "Sign Up EMAIL menu".
     */
    public void logSignUp(String email, String source, AnalyticsEvents.LoginMethod method) {
        record("Sign Up " + method + " " + source);
    }

    /**
     * The four flags are written in parameter order, each as true or false.
     */
    public void trackGroupCreated(boolean isShared, boolean isTeamSyncEnabled, boolean isInstantSyncEnabled,
                                  boolean isTeamTrialAvailable) {
        record("Group Created " + isShared + " " + isTeamSyncEnabled + " " + isInstantSyncEnabled + " "
                + isTeamTrialAvailable);
    }

    public void trackTeamTrialViaSharingOpened() {
        record("Team Trial Via Sharing Opened");
    }

    /**
     * The screen name goes in the middle: "welcome" gives "New Crypto welcome Shown".
     */
    public void trackNewCryptoScreenShown(String screen) {
        record("New Crypto " + screen + " Shown");
    }

    public void trackBucketsOpened() {
        record("S3 Buckets Opened");
    }
}
