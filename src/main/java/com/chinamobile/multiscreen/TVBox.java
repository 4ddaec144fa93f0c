/*
 * Holds the identity, network address and status of one TV box as plain fields with getters and
 * setters. Being Serializable, an instance can be written out and read back as a whole.
 */
package com.chinamobile.multiscreen;

import java.io.Serializable;

/**
 * A TV box the phone knows: the row TVBoxUtils keeps for it, and where to reach it.
 */
public class TVBox implements Serializable {
    private String deviceId;
    private String deviceName;
    private String macAddress;
    /**
     * Host at which the box is reached, used together with port. It stays null until setIPAddress
     * is called.
     */
    private String IPAddress;
    /**
     * Defaults to 0 until setPort is called, and no range is checked.
     */
    private int port;
    /**
     * Connection and online states are strings, not booleans. This class never assigns values of
     * its own, so callers must agree on the strings they use.
     */
    private String isConnected;
    private String isOnline;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIPAddress() {
        return IPAddress;
    }

    public void setIPAddress(String IPAddress) {
        this.IPAddress = IPAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(String isConnected) {
        this.isConnected = isConnected;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }
}
