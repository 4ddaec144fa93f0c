/*
 * Contract for starting a service from a Context and returning a String.
 */
package com.cmcc.migusso.receiver;

import android.content.Context;

public interface BootReceiverDao {
    String startService(Context context);
}
