/*
 * Broadcast receiver whose onReceive only writes the received intent's action to the log under the
 * CMCC_SSO tag. It starts nothing and returns no result.
 */
package com.cmcc.migusso.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver{
    private BootReceiverDao dao = null;
    private static final String SERVICE_UTIL="com.cmcc.migusso.utils.ServiceUtils";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CMCC_SSO", "SsoJar BootReceiver:intent.getAction="+intent.getAction());
    }
}
