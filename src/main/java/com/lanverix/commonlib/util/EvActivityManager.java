/*
 * Keeps one list, shared by the whole process, of activities that callers add and remove, so
 * finishAllActivityAndClose can finish each of them.
 */
package com.lanverix.commonlib.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, so the app can close them all at once.
 */
public class EvActivityManager {
    private static final EvActivityManager instance = new EvActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static EvActivityManager getInstance() {
        return instance;
    }

    /**
     * There is no duplicate check, so an activity added twice needs two removes.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivityAndClose() {
        // The loop runs over a copy, so a removeActivity call during it cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
