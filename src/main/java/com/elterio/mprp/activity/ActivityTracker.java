/*
 * Holds one instance, made when the class loads; onActivityCreated has an empty body, so calling
 * it changes no state.
 */
package com.elterio.mprp.activity;

/**
 * Process-wide hook that every player screen calls first in onCreate. Nothing in the app reads
 * what it is told, so the call only marks the creation.
 */
public class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void onActivityCreated() {
    }
}
