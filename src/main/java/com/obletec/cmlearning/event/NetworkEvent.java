/*
 * Immutable wrapper around one NetworkInfo fixed at construction; a listener must check
 * getNetworkInfo for null before using it.
 */
package com.obletec.cmlearning.event;

import android.net.NetworkInfo;

/**
 * 网络变化: the active network after a change, or null when there is none.
 */
public class NetworkEvent {
    private final NetworkInfo networkInfo;

    public NetworkEvent(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }
}
