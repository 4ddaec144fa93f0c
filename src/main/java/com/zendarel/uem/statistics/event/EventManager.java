/*
 * Holds a single lazily created instance, made on the first getInstance call; it carries no state.
 */
package com.zendarel.uem.statistics.event;

public final class EventManager {

    private static EventManager instance = null;

    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    private EventManager() {
    }

}
