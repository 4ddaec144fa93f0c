package wimo.tx.wimo.util;

public interface ScanDeviceListener {
    
    /*
	 * called when a remote device joins; 'target' is the session id
	 */
    public void onDeviceJoin(int joinType, int target, String machineName,String IP);

    /*
     * called when a remote device leaves; 'target' is the session id
     */
    public void onDeviceLeave(int leaveType, int target);

    /**
     * Part of the interface but never called from WimoSource.
     */
    public void onScanTimeout();
    
    /*
     * called with an error code
     */
    public void onError(int errorCode);
	
}
