package com.zendarel.uem.statistics.page;

import android.app.Activity;
import android.os.Build;

/**
 * 
 * Tracking page activity. This can be called in an {@link Activity}'s
 * onResume and onPause method to trace the time the Activity is entered and
 * left.
 * 
 *
 */
public final class PageAgent {

    /**
     * Call this in every {@code Activity}'s onResume method
     * 
     * @param activity
     *            the resumed activity
     */
    public static final void onResume(Activity activity) {
        // Passing a null alias makes the tracker fall back to the activity's class name as the
        // alias.
        onResume(activity, null);
    }

    /**
     * Call this in every {@code Activity}'s onResume method with an alias
     * name of the activity
     * 
     * @param activity
     *            the resumed activity
     * @param alias
     *            the alias name of the page
     */
    public static final void onResume(Activity activity, String alias) {
        // Uses the application context so the tracker singleton never holds the activity itself.
        PageTracker.getInstance(activity.getApplicationContext()).onPageResume(
                activity, alias);
    }

    /**
     * Call this in every {@code Activity}'s onPause method in android version
     * less than 4.0
     * 
     * @param activity
     *            the paused Activity
     */
    public static final void onPause(Activity activity) {
        // From API 14 on, onPause does nothing here, so page exit is not recorded through this
        // call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            PageTracker.getInstance(activity.getApplicationContext())
                    .onPageExit(activity);
        }

    }

}
