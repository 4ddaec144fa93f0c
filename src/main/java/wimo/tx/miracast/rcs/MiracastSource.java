/*
 * Lists the system's displays, reports each one to a scan listener, and opens a
 * MiracastRemotePresentation on the display picked by index. scanDevice fills mDisplays, which
 * connectDevice needs. unregisterDevice drops the stored references and dismisses any
 * presentation.
 */
package wimo.tx.miracast.rcs;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

import wimo.tx.rcs.WimoSourceManager;
import wimo.tx.wimo.util.ScanDeviceListener;

/**
 * This class is called by WimoSourceManager.
 * It lists the available displays and shows a presentation on the selected one.
 */
public class MiracastSource {
	
	private static final String TAG = "MiracastSource";
	
	private Context mContext = null;
	private String mUrl = null;
	private byte[] mBuffer = null;
	private Display[] mDisplays = null;
	private MiracastRemotePresentation mRemotePresentation = null;
	private ScanDeviceListener mScanDeviceListener = null;

	public MiracastSource(Context context) {
		mContext = context;
	}
	
	public MiracastSource(Context context, String url) {
		mContext = context;
		mUrl = null;
	}
	
	public  MiracastSource(Context context, byte[] buffer) {
		mContext = context;
		mBuffer = buffer;
	}
	
	public void setScanDeviceListener(ScanDeviceListener listener){
		mScanDeviceListener = listener;
	}
	
	/**
	 * Every display returned by DisplayManager is reported, including the device's own. The
	 * listener gets the display name and the display ID as a string, while connectDevice expects
	 * the array index.
	 */
	public Display[] scanDevice() {
		DisplayManager mDisPlayManager = (DisplayManager)mContext.getSystemService(Context.DISPLAY_SERVICE);
	    mDisplays = mDisPlayManager.getDisplays();
	    if(mDisplays.length > 0 && mScanDeviceListener != null) {
	    	for (int i = 0;i<mDisplays.length;i++) {
	    		mScanDeviceListener.onDeviceJoin(WimoSourceManager.DeviceType.MIRACASTSRC, 0 , mDisplays[i].getName(), String.valueOf(mDisplays[i].getDisplayId()));
	    	}
	    }
	    
	    return mDisplays;
	}
	
	public void connectDevice(int sessionId) {
		// sessionId is an index into the last scan result: with three displays, 0 to 2 pass and 3
		// is logged as an error.
		if(mDisplays != null && mDisplays.length > 0 && mDisplays.length > sessionId) {
			// Only one presentation is kept; the previous one is dismissed before it is replaced.
			if(mRemotePresentation != null) {
				mRemotePresentation.dismiss();
			}
			mRemotePresentation = new MiracastRemotePresentation(mContext, mDisplays[sessionId]);
		}else {
			Log.e(TAG, "connectDevice display error! ");
		}
	}
	
	public void unregisterDevice() {
		if(mContext != null) {
			mContext = null;
		}
		
		if(mUrl != null) {
			mUrl = null;
		}
		
		if(mBuffer != null) {
			mBuffer = null;
		}
		
		if(mDisplays != null) {
			mDisplays = null;
		}
		
		if(mRemotePresentation != null) {
			mRemotePresentation.dismiss();
		}
	}
}
