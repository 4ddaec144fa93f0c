/*
 * A single-method callback; the activity argument gives the implementer the screen on which the
 * event was raised.
 */
package com.cmcc.migusso.sdk.common;

import android.app.Activity;

/**
 * Called when a third-party login button on the login screen is pressed, with the event id the
 * host registered through AuthnHelper.setThirdAuthn.
 */
public interface ThirdEventListener {
    void onCallBack(int eventId, Activity activity);
}
