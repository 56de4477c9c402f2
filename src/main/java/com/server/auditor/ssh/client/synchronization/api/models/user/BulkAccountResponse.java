/*
 * Groups the blocks of a login reply's bulk account data. Gson reads each block from its own key,
 * and a getter hands it out unchanged, so any block may be null when the server leaves it out. The
 * server's now timestamp is neither final nor set by the constructor, so only JSON parsing fills
 * it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.SerializedName;

/** The account's state sent with a login: trial, student plan, subscriptions, account and team. */
public class BulkAccountResponse {
    @SerializedName("trial")
    private final TrialResponse trial;
    @SerializedName("student")
    private final StudentResponse student;
    @SerializedName("personal_subscription")
    private final PersonalSubscriptionResponse personalSubscription;
    @SerializedName("team_subscription")
    private final TeamSubscriptionResponse teamSubscription;
    /**
     * The account block, whose flag getters fold missing values into false.
     */
    @SerializedName("account")
    private final AccountResponse account;
    @SerializedName("team")
    private final TeamResponse team;
    /** The server's time of the answer, which the account's days left count from. */
    @SerializedName("now")
    private String now;

    /**
     * An instance built here has now set to null. Code that counts days from getNow must handle
     * that case.
     */
    public BulkAccountResponse(TrialResponse trial, StudentResponse student,
                               PersonalSubscriptionResponse personalSubscription,
                               TeamSubscriptionResponse teamSubscription, AccountResponse account,
                               TeamResponse team) {
        this.trial = trial;
        this.student = student;
        this.personalSubscription = personalSubscription;
        this.teamSubscription = teamSubscription;
        this.account = account;
        this.team = team;
    }

    public TrialResponse getTrial() {
        return trial;
    }

    public StudentResponse getStudent() {
        return student;
    }

    public PersonalSubscriptionResponse getPersonalSubscription() {
        return personalSubscription;
    }

    public TeamSubscriptionResponse getTeamSubscription() {
        return teamSubscription;
    }

    public AccountResponse getAccount() {
        return account;
    }

    public TeamResponse getTeam() {
        return team;
    }

    /**
     * Returns the server's time string as sent, without parsing it.
     */
    public String getNow() {
        return now;
    }
}
