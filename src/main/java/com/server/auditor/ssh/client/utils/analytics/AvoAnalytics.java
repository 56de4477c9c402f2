/*
 * Each track method turns one event into a line of text, a fixed name followed by its arguments
 * joined by single spaces, and appends it through record to an in-memory list. getEvents hands
 * back a copy of that list. AppAnalytics, in the same package, calls record directly for its
 * crypto errors.
 */
package com.server.auditor.ssh.client.utils.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the client of the analytics service, which this build can't have: every tracked
 * event is recorded here, by name and values, and nothing is sent anywhere.
 */
public class AvoAnalytics {
    /**
     * The list is synchronized so adds from several threads don't corrupt it; the order of the
     * adds is the order getEvents returns.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** The events tracked so far, oldest first. */
    public List<String> getEvents() {
        // A synchronized list does not guard iteration with its own lock, so the copy takes that
        // lock first. The caller can then read or change the copy without touching the live list.
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    protected void record(String event) {
        events.add(event);
    }

    public void trackContextualMenuOpened(AnalyticsEvents.MenuSource source) {
        record("Contextual Menu Opened " + source);
    }

    public void trackRatingShown() {
        record("Rating Shown");
    }

    public void trackRatingDismissed() {
        record("Rating Dismissed");
    }

    public void trackRatingSelected(int state) {
        record("Rating Selected " + state);
    }

    public void trackRatingSubmitted(int state) {
        record("Rating Submitted " + state);
    }

    public void trackRatingCancelled(int state) {
        record("Rating Cancelled " + state);
    }

    public void trackRatingComment(int state, String comment) {
        record("Rating Comment " + state + " " + comment);
    }

    public void trackPrimaryEvent(int type, boolean value) {
        record("Primary Event " + type + " " + value);
    }

    public void trackStartEvent() {
        record("Start Event");
    }

    public void trackStopEvent() {
        record("Stop Event");
    }

    public void trackWelcomeShown() {
        record("Welcome Shown");
    }

    public void trackWelcomeSkipped() {
        record("Welcome Skipped");
    }

    public void trackSurveyAnswered(int surveyId, String answer) {
        record("Survey Answered " + surveyId + " " + answer);
    }
}
