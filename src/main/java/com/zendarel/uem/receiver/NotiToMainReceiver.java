/*
 * Handles page-tracking requests sent by broadcast, but only in the process whose name equals the
 * package name, so the app's other processes ignore them. The int extra selects the work: 101
 * makes PageTracker report and reset the current page data, and 202 makes it report saved links.
 */
package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendarel.uem.collector.DeviceInfoCollector;
import com.zendarel.uem.statistics.page.PageTracker;

public class NotiToMainReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.zendarel.uem.noti_to_main";
    /**
     * Extras key holding the request type.
     */
    public static final String INT_DATA_KKEY = "data_int";

    //常量
    public static final int TYPE_SAVE_PAGE_INFO = 101;
    public static final int TYPE_CHECK_PAGE_INFO_CACHE = 202;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        if (context.getPackageName().equals(DeviceInfoCollector.getCurrentProcessName(context))) {
            if (ACTION.equals(action)) {
                // A missing extras bundle leaves type 0, which matches no case and does nothing.
                int type = 0;
                if (bundle != null) {
                    type = bundle.getInt(INT_DATA_KKEY);
                }
                switch (type) {
                    case TYPE_SAVE_PAGE_INFO:
                        PageTracker.getInstance(context).reportAndReset();
                        break;
                    case TYPE_CHECK_PAGE_INFO_CACHE:
                        PageTracker.getInstance(context).reportSavedLink();
                        break;
                }
            }
        }
    }
}
