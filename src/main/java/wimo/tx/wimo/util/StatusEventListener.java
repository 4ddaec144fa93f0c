/*
 * Receives session callbacks from WimoSource, which passes the session id as type, its device id
 * as targetID, and 1 as linkType.
 */
package wimo.tx.wimo.util;

public interface StatusEventListener {
    
    public abstract void onDeviceConnected(int type, int targetID, int linkType);

    public void onDeviceConnect(int type, int targetID, int linkType);

    public void onDeviceDisconnect(int type, int targetID, int linkType);

    public void onDeviceInfo(int type, int targetID, int linkType);

    public void onSendDataDone(int type, int ret);

    /*
     * called with an error code
     */
    public void onError(int errorCode);
}
