/*
 * Singleton front end that forwards each call to TXManagerService.getInstance with the Context
 * saved by its own latest getInstance, so the service is started on first use. Besides plain
 * pass-throughs, it builds UPnP source commands as key:value lines ending in \r\n and pushes them
 * with session id 0 and fixed data type codes.
 */
package wimo.tx;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public class TXServiceControl {
	
    public static TXServiceControl mTXManagerControl;
    
    public static Context mContext;
    public final static String TAG = "TXManagerControl";
    public static int mSegID = 1;
    
    private TXServiceControl() {
    	
    }
    /**
     * Every call replaces the stored Context, even when the singleton already exists.
     */
    public static TXServiceControl getInstance(Context aContext){
    	mContext = aContext;
    	if (mTXManagerControl == null) {
			mTXManagerControl = new TXServiceControl();
		}
    	return mTXManagerControl;
    }
    
	public int open(int DeviceType,String DeviceTmp, Handler handler){
		return TXManagerService.getInstance(mContext).open(DeviceType, DeviceTmp, handler);
	}
	
	public boolean start(int deviceId, String paramString){
		return TXManagerService.getInstance(mContext).start(deviceId, paramString);
	}
	
	public void stop(int deviceId, int sessionId)
	{
		TXManagerService.getInstance(mContext).stop(deviceId, sessionId);
		return;
	}
	public void stop(int deviceId)
	{
		TXManagerService.getInstance(mContext).stop(deviceId);
		return;
	}
	public void close(int deviceId)
	{
		TXManagerService.getInstance(mContext).close(deviceId);
		return;
	}
	
	public void setSurface(int deviceId, int sessionId, Surface surface){
		TXManagerService.getInstance(mContext).setSurface(deviceId, sessionId, surface);
	}
	
	public void setHandler(int deviceId, Handler handler){
		TXManagerService.getInstance(mContext).setHandler(deviceId, handler);
	}
	
	public void setEventListener(int deviceId, TXManager.EventListener aListener){
		TXManagerService.getInstance(mContext).setEventListener(deviceId, aListener);
	}
	/**
	 * The command string is sent as bytes in the platform default charset; the pushData result is
	 * discarded.
	 */
	public void onCtlCmd(int deviceId, int sessionId, int type, String command){
		TXManagerService.getInstance(mContext).pushData(deviceId, sessionId, command.getBytes(), type);
	}
	
	public int pushData(int deviceId, int sessionId, byte[] Command, int CmdType){
		return TXManagerService.getInstance(mContext).pushData(deviceId, sessionId, Command, CmdType);
	}

	/**
	 * The payload is UDN:<udn>\r\nURI:<uri>\r\n, sent with type 3101, which equals
	 * DataType.SRC_MEDIA_ACTION_PLAY.
	 */
	public void srcPlayCMD(int deviceId, String udn, String URI)
	{
		String srcCmd = ("UDN:" + udn + "\r\n") + ("URI:" + URI + "\r\n");
		// Session id 0 is used for every UPnP source command here instead of a session from start.
		TXManagerService.getInstance(mContext).pushData(deviceId, 0, srcCmd.getBytes(), 3101);
		return;
	}

	public void srcPauseCMD(int deviceId, String udn)
	{
		String srcCmd = "UDN:" + udn + "\r\n";
		TXManagerService.getInstance(mContext).pushData(deviceId, 0, srcCmd.getBytes(), 3102);
		return;
	}

	public void srcStopCMD(int deviceId, String udn)
	{
		String srcCmd = "UDN:" + udn + "\r\n";
		TXManagerService.getInstance(mContext).pushData(deviceId, 0, srcCmd.getBytes(), 3103);
		return;
	}

	/**
	 * Sends null data with type 3107, which equals DataType.SRC_MEDIA_ACTION_RESCAN.
	 */
	public void srcRescanCMD(int deviceId)
	{
		TXManagerService.getInstance(mContext).pushData(deviceId, 0, null, 3107);
		return;
	}
}
