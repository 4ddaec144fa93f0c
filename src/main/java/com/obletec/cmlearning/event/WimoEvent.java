/*
 * Relays a message about the device identified by udn, made of an action name and a string map of
 * values. The first nine actions carry UPnP AV style names such as SetAVTransportURI and
 * GetPositionInfo, and the last four use an action_ prefix. isResponseOK reads the result code
 * from the map.
 */
package com.obletec.cmlearning.event;

import android.text.TextUtils;

import java.util.Map;

public class WimoEvent {
    public static final String ACTION_PLAY = "Play";
    public static final String ACTION_SEEK = "Seek";
    public static final String ACTION_PAUSE = "Pause";
    public static final String ACTION_STOP = "Stop";
    public static final String ACTION_GETMEDIAINFO = "GetMediaInfo";
    public static final String ACTION_GETPOSITIONINFO = "GetPositionInfo";
    public static final String ACTION_SETAVTRANSPORTURI = "SetAVTransportURI";
    public static final String ACTION_SETVOLUME = "SetVolume";
    public static final String ACTION_GETVOLUME = "GetVolume";
    public static final String ACTION_INTERRUPT = "action_interrupt";
    public static final String ACTION_CONNECTED = "action_connected";
    public static final String ACTION_ADDDEVICE = "action_addDevice";
    public static final String ACTION_DELDEVICE = "action_delDevice";

    private String udn;
    private String action;
    private Map<String, String> map;

    public String getUdn() {
        return udn;
    }

    public void setUdn(String udn) {
        this.udn = udn;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    /**
     * True only when the map has an actionResponseCode of exactly "0": "1" or "00" give false, as
     * does a missing key. setMap must come first, since map is read without a null check.
     */
    public boolean isResponseOK() {
        String code = map.get("actionResponseCode");
        return !TextUtils.isEmpty(code) && code.equals("0");
    }
}
