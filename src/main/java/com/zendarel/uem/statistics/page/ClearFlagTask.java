/*
 * Runnable that clears the page tracker's flushing flag when run.
 */
package com.zendarel.uem.statistics.page;

final class ClearFlagTask implements Runnable {
    private PageTracker tracker;

    ClearFlagTask(PageTracker pageTracker) {
        this.tracker = pageTracker;
    }

    public void run() {
        tracker.flushing.set(false);
    }
}
