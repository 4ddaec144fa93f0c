/*
 * Reacts to the screen turning on or off. On screen-on it starts the registered receivers and
 * schedules the alarm. On screen-off it cancels the alarm, stops the receivers, uploads the
 * open-time record and, at most once per day index, runs OpenTimeTracker's check and upload.
 */
package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarel.uem.collector.OpenTimeTracker;
import com.zendarel.uem.util.AlarmScheduler;
import com.zendarel.uem.util.ReceiverRegistry;
import com.zendarel.uem.util.PrefsHelper;

/**
 * To manage system alarm.
 */
public class ScreenReceiver extends BroadcastReceiver {
    /**
     * Milliseconds in a day, 86,400,000.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (null != action) {
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                ReceiverRegistry.getInstance().start(context);
                AlarmScheduler.getInstance(context);
                AlarmScheduler.scheduleAlarm();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                AlarmScheduler.getInstance(context);
                AlarmScheduler.cancelAlarm();
                ReceiverRegistry.getInstance().stop(context);
                OpenTimeTracker.getInstance().uploadOpenRecord(context, System.currentTimeMillis());
                // The day index is the current time divided by ONE_DAY, so 172,800,000 ms gives 2
                // and the check runs on the first screen-off of each UTC day.
                if (PrefsHelper.getInstance(context).getLong("last_execute_upload") != System.currentTimeMillis() / ONE_DAY) {
                    PrefsHelper.getInstance(context).putLong("last_execute_upload", System.currentTimeMillis() / ONE_DAY);
                    OpenTimeTracker.getInstance().checkAndUpload(context);
                }
            }
        }
    }
}
