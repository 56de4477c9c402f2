/*
 * Gson reads the account object of a login's bulk data into these fields, each under its
 * snake_case key. Every field is a boxed type, so a missing key stays null instead of becoming 0
 * or false. The flag getters fold null into false through Boolean.TRUE.equals, while getHasSSO
 * hands back the raw Boolean. Team membership comes only from whether a team id is present, not
 * from a flag.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.SerializedName;

/** The signed-in account as the server describes it. */
public class AccountResponse {
    /**
     * Boxed, so a reply without user_id leaves null rather than 0.
     */
    @SerializedName("user_id") private final Integer userId;
    /**
     * Null when the reply has no team_id; getTeam reads membership from this field alone.
     */
    @SerializedName("team_id") private final Integer teamId;
    @SerializedName("is_email_confirmed") private final Boolean isEmailConfirmed;
    @SerializedName("is_pro") private final Boolean isPro;
    @SerializedName("is_new") private final Boolean isNew;
    @SerializedName("is_team_owner") private final Boolean isTeamOwner;
    @SerializedName("is_trial_used") private final Boolean isTrialUsed;
    /**
     * Nested blocks that Gson builds from their own JSON objects; null when the key is absent.
     */
    @SerializedName("feature_toggles") private final FeatureTogglesResponse featureToggles;
    @SerializedName("authorized_features") private final AuthorizedFeaturesResponse authorizedFeatures;
    @SerializedName("email") private final String email;
    @SerializedName("user_type") private final String userType;
    @SerializedName("plan") private final String plan;
    @SerializedName("name") private final String name;
    @SerializedName("plan_type") private final String planType;
    @SerializedName("sync_status") private final String syncStatus;
    @SerializedName("date_joined") private final String dateJoined;
    /**
     * The type name is spelled as it is declared in AccountResponses.kt.
     */
    @SerializedName("current_period") private final CurrentPeriodReponse currentPeriod;
    @SerializedName("expires_at") private final String expiresAt;
    @SerializedName("created_at") private final String createdAt;
    @SerializedName("account_type") private final String accountType;
    @SerializedName("timezone") private final String timezone;
    @SerializedName("is_deleted") private final Boolean isDeleted;
    /**
     * Not final and not in the constructor, so an instance built in code has null here; only Gson
     * fills it from has_sso, by reflection.
     */
    @SerializedName("has_sso") private Boolean hasSSO;

    /**
     * Takes every field except hasSSO, in declaration order. Many neighbouring parameters share a
     * type, so swapping two of them still compiles, and callers must keep the order exactly.
     */
    public AccountResponse(Integer userId, Integer teamId, Boolean isEmailConfirmed, Boolean isPro,
                           Boolean isNew, Boolean isTeamOwner, Boolean isTrialUsed,
                           FeatureTogglesResponse featureToggles,
                           AuthorizedFeaturesResponse authorizedFeatures, String email,
                           String userType, String plan, String name, String planType,
                           String syncStatus, String dateJoined, CurrentPeriodReponse currentPeriod,
                           String expiresAt, String createdAt, String accountType, String timezone,
                           Boolean isDeleted) {
        this.userId = userId;
        this.teamId = teamId;
        this.isEmailConfirmed = isEmailConfirmed;
        this.isPro = isPro;
        this.isNew = isNew;
        this.isTeamOwner = isTeamOwner;
        this.isTrialUsed = isTrialUsed;
        this.featureToggles = featureToggles;
        this.authorizedFeatures = authorizedFeatures;
        this.email = email;
        this.userType = userType;
        this.plan = plan;
        this.name = name;
        this.planType = planType;
        this.syncStatus = syncStatus;
        this.dateJoined = dateJoined;
        this.currentPeriod = currentPeriod;
        this.expiresAt = expiresAt;
        this.createdAt = createdAt;
        this.accountType = accountType;
        this.timezone = timezone;
        this.isDeleted = isDeleted;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getTeamId() {
        return teamId;
    }

    /** Whether the account belongs to a team. */
    public boolean getTeam() {
        // Only null means no team. For example, a teamId of 0 still returns true.
        return teamId != null;
    }

    public String getEmail() {
        return email;
    }

    public String getPlanType() {
        return planType;
    }

    /** The kind of account the plan makes it, as the account states name it ("Free", "Trial", ...). */
    public String getUserType() {
        return userType;
    }

    /** The plan's current period: a trial's or a team trial's start and end. */
    public CurrentPeriodReponse getCurrentPeriod() {
        return currentPeriod;
    }

    public boolean isTeamOwner() {
        // Both null and false give false, so a reply without is_team_owner reads as not an owner.
        return Boolean.TRUE.equals(isTeamOwner);
    }

    public boolean isTrialUsed() {
        // A missing is_trial_used reads as false, the same as an explicit false.
        return Boolean.TRUE.equals(isTrialUsed);
    }

    public boolean isEmailConfirmed() {
        // A missing is_email_confirmed reads as unconfirmed.
        return Boolean.TRUE.equals(isEmailConfirmed);
    }

    public AuthorizedFeaturesResponse getAuthorizedFeatures() {
        return authorizedFeatures;
    }

    /**
     * May return null when has_sso was absent or the object was built by the constructor. Unlike
     * the flag getters, null is not folded into false, so unboxing it directly can throw.
     */
    public Boolean getHasSSO() {
        return hasSSO;
    }
}
