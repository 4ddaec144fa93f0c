/*
 * Background task that writes the tracker's page list as JSON into its preferences under
 * "page_link", so reportSavedLink can recover the visits later.
 */
package com.zendarel.uem.statistics.page;

import android.content.SharedPreferences;

import com.zendarel.uem.task.Task;

final class SaveLinkTask extends Task {
    private PageTracker tracker;

    SaveLinkTask(PageTracker pageTracker) {
        this.tracker = pageTracker;
    }

    @Override
    public final boolean execute() {
        try {
            String link = tracker.buildJson();
            // A save also resets failStartTime, restarting onPageEnter's save window; failures
            // such as an empty list are ignored.
            if (link.length() > 20) {
                SharedPreferences.Editor editor = tracker.prefs.edit();
                editor.putString("page_link", link);
                editor.commit(); 
                tracker.failStartTime = 0;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
