/*
 * Pairs an Integer event id with a ThirdEventListener; only the listener is public.
 */
package pay.core;

import com.cmcc.migusso.sdk.common.ThirdEventListener;

/**
 * 注册事件监听器的实体类
 * 
 */
public final class ListenerEntry {

    public ListenerEntry(Integer event, ThirdEventListener listener) {
        this.eventId = event;
        this.listener = listener;
    }

    private Integer eventId;

    public ThirdEventListener listener;
}
