/*
 * Broadcast receiver built with a Handler, which it keeps in a field. Construction is logged
 * through SdkLogger before the handler is stored.
 */
package com.cmcc.migusso.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import pay.core.SdkLogger;

public class SmsRecevier extends BroadcastReceiver {
    private Handler handler;
    
	public SmsRecevier(Handler handler) {
    	SdkLogger.info("SmsRecevier create");
    	this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
