/*
 * Broadcast receiver that republishes the current active network on EventBus as a NetworkEvent,
 * which LessonMediaDownloadUtil.onEvent uses to react to WiFi and mobile changes.
 */
package com.obletec.cmlearning.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.cmlearning.event.NetworkEvent;

import de.greenrobot.event.EventBus;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = getActiveNetwork(context);
        NetworkEvent event = new NetworkEvent(networkInfo);
        EventBus.getDefault().post(event);
    }

    /**
     * Returns null when the context or ConnectivityManager is null or no network is active, and
     * onReceive still posts an event with that null.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        NetworkInfo mNetworkInfo = null;

        if (context != null) {
            ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            if (mConnMgr != null) {
                mNetworkInfo = mConnMgr.getActiveNetworkInfo();
            }
        }

        return mNetworkInfo;
    }
}
