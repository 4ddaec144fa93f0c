/*
 * Pairs an event parameter key with its value, storing an empty string in place of a null for
 * either.
 */
package com.zendarel.uem.statistics.event.model;

public final class EventParam {

    public String key = "";
    public String value = "";

    public EventParam(String key, String value) {
        if (null == key) {
            key = "";
        }

        if (null == value) {
            value = "";
        }

        this.value = value;
        this.key = key;
    }

}
