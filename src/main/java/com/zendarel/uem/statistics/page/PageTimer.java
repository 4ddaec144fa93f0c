/*
 * Lazily created singleton holding one start and one end time in epoch milliseconds, with -1
 * meaning unset.
 */
package com.zendarel.uem.statistics.page;

public final class PageTimer {
    private static PageTimer instance;

    private PageTimer() {
    }

    public static PageTimer getInstance() {
        if (instance == null) {
            instance = new PageTimer();
        }
        return instance;
    }

    private long startTime = -1;
    private long endTime = -1;

    public final void markStart() {
        // Only the first start since the last reset is kept, while markEnd overwrites the end time
        // on every call.
        if (startTime == -1) {
            startTime = System.currentTimeMillis(); 
        }
    }

    public final void markEnd() {
        endTime = System.currentTimeMillis(); 

    }

    public final void reset() {
        if (startTime != -1 || endTime != -1) {
            startTime = -1;
            endTime = -1;
        }
    }
}
