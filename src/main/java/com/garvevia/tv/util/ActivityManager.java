/*
 * Tracks the app's live activities in one static list. init registers lifecycle callbacks that add
 * an activity when it is created and remove it when it is destroyed, and ignore every other
 * lifecycle event. init has to run with the Application before activities open, or the early ones
 * are not recorded.
 */
package com.garvevia.tv.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 Activity
 */
public class ActivityManager {
    /**
     * Kept in creation order and holds strong references until each activity's onActivityDestroyed
     * runs.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes the first matching entry only.
                activities.remove(activity);
            }
        });
    }
}
