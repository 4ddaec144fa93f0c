/*
 * Routes device operations to a source backend chosen by the type given at registration.
 * registerDevice stores that type in mDeviceType, and updateConfig, connectDevice,
 * disconnectDevice, unregisterDevice, pushData and the listener setters switch on it, so they must
 * follow a registration. scanDevice instead switches on a target type passed with each call.
 * Listeners may be set before registration: they are stored and handed to WimoSource when a
 * WIMOSRC device registers. All DLNA cases do nothing.
 */
package wimo.tx.rcs;

import android.content.Context;
import android.view.Display;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import wimo.tx.miracast.rcs.MiracastSource;
import wimo.tx.upnp.util.affair.UpnpActionRequest;
import wimo.tx.wimo.impl.WimoSource;
import wimo.tx.wimo.util.ResponseActionListener;
import wimo.tx.wimo.util.ScanDeviceListener;
import wimo.tx.wimo.util.StatusEventListener;

/**
 * Dispatches device commands to the source implementation
 * selected by the registered device type.
 */
public class WimoSourceManager {

	/**
	 * TargetType
	 * int
	 * wimo, dlna or miracast sink
	 */
	public final class TargetType {
		public static final int WIMOSINK = 1;
		public static final int DLNASINK = 2;
		public static final int MIRACASTSINK = 3;
	}
	
	/**
	 * Values passed to registerDevice. They reuse the numbers 1 to 3 of TargetType, so the two
	 * must not be mixed up between scanDevice and registerDevice.
	 */
	public final class DeviceType{
		public static final int WIMOSRC = 1;
		public static final int DLNASRC = 2;
		public static final int MIRACASTSRC = 3;
	}
	
	/**
	 * DataType for verify data.
	 * int
	 * VEDIO AUDIO CMD
	 */
	public final class DataType {
		public static final int VEDIO = 1001;  
		public static final int AUDIO = 1002;  
		public static final int CMD = 1003;
	}
	
	/**
	 * int
	 * JPEG H264
	 */
	public final class VideoFormat {
		public static final int MEDIA_FORMAT_MJPEG   = 0;
		public static final int MEDIA_FORMAT_H264 = 1;
	}
	
	public final class AudioFormat {
		public static final int MEDIA_FORMAT_LPCM = 0;
		public static final int MEDIA_FORMAT_AAC = 1;
	}
	
	public final class VideoDataType {  
		public static final int SYSTEM = 0;
	    public static final int RAWDATA = 1;
	    public static final int SHAREMEMORY = 2;
	    public static final int STREAM = 3;
	}  	
	
	public final class PacketizerFormat {  
		public static final int PACKETIZER_RAW = 0;
	    public static final int PACKETIZER_TS = 1;
	}  	
	
	public final class EncodeType {  
		public static final int DONT_ENCODE = 0;
	    public static final int SOFT_ENCODE = 1;
	} 
	
	private Context mContext = null;
	private WimoSource mWimoSource = null;
	private MiracastSource mMiracastSource = null;
	/**
	 * -1 means no device has been registered; the listener setters test for it before forwarding.
	 */
	private int mDeviceType = -1;
	private Display[] mDisplays = null;
	/**
	 * Kept so that listeners set before registerDevice can be handed to the backend when it
	 * registers.
	 */
	private ScanDeviceListener mScanDeviceListener = null;
	private StatusEventListener mStatusEventListener = null;
	private ResponseActionListener mResponseActionListener = null;

	public WimoSourceManager(Context context) {
		mContext = context;
		mWimoSource = new WimoSource(mContext);
	}
	
	/**
	 * register device of the given type
	 * and pass the stored listeners to it
	 */
	public int registerDevice(int deviceType, HashMap config) {
		mDeviceType = deviceType;
		int deviceID = -1;
		switch (mDeviceType) {
			case DeviceType.WIMOSRC:
				try {
					// Listeners are forwarded first so the backend holds them before its
					// registerDevice runs.
					if(mScanDeviceListener != null) {
						mWimoSource.setScanDeviceListener(mScanDeviceListener);
					}
					
					if(mStatusEventListener != null) {
						mWimoSource.setStatusEventListener(mStatusEventListener);
					}
					if(mResponseActionListener != null) {
						mWimoSource.setResponseActionListener(mResponseActionListener);
					}
					deviceID = mWimoSource.registerDevice(config);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case DeviceType.DLNASRC:
				break;
			case DeviceType.MIRACASTSRC:
				// Re-registering a Miracast source releases the old instance before creating a
				// fresh one. Stored listeners are not passed on here; setScanDeviceListener called
				// afterward does that.
				if(mMiracastSource != null) {
					mMiracastSource.unregisterDevice();
				}
				mMiracastSource = new MiracastSource(mContext);
				deviceID = 0;
				break;
			default:
				break;
		}
		
		return deviceID;
	}
	
	/**
	 * config device
	 */
	public void updateConfig(int deviceID, HashMap config) {
		switch (mDeviceType) {
			case DeviceType.WIMOSRC:
				try {
					mWimoSource.updateConfig(deviceID, config);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case DeviceType.DLNASRC:
				break;
			case DeviceType.MIRACASTSRC:
				break;
			default:
				break;
		}
		
	}

	/**
	 * scanDevice
	 * scan for sinks of the given target type
	 */
	public void scanDevice(int targetType) {
		switch (targetType) {
			case TargetType.WIMOSINK:
				mWimoSource.scanDevice();
				break;
			case TargetType.DLNASINK:
				break;
			case TargetType.MIRACASTSINK:
				if(mMiracastSource != null) {
					mMiracastSource.scanDevice();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 *connectDevice
	 *connect to the selected sink
	 */
	public void connectDevice(int sessionId) {
		switch (mDeviceType) {
			case DeviceType.WIMOSRC:
				mWimoSource.connectDevice(sessionId);
				break;
			case DeviceType.DLNASRC:
				break;
			case DeviceType.MIRACASTSRC:
				// mMiracastSource is non-null here once a MIRACASTSRC registration has run,
				// because registerDevice is its only assignment.
				mMiracastSource.connectDevice(sessionId);
				break;
			default:
				break;
		}
	}
	
	/**
	 * disconnectDevice
	 * close the source connection
	 */
	public void disconnectDevice(int sessionId) {
		switch (mDeviceType) {
			case DeviceType.WIMOSRC:
				mWimoSource.disconnectDevice(sessionId);
				break;
			case DeviceType.DLNASRC:
				break;
			case DeviceType.MIRACASTSRC:
				// For Miracast, both disconnecting and unregistering call
				// MiracastSource.unregisterDevice, which clears its display list and dismisses the
				// presentation.
				if(mMiracastSource != null) {
					mMiracastSource.unregisterDevice();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * unregister device
	 * close the device and release the source.
	 */
	public void unregisterDevice(int deviceID) {
		switch (mDeviceType) {
			case DeviceType.WIMOSRC:
				mWimoSource.unregisterDevice(deviceID);
				break;
			case DeviceType.DLNASRC:
				break;
			case DeviceType.MIRACASTSRC:
				if(mMiracastSource != null) {
					mMiracastSource.unregisterDevice();
				}
				break;
			default:
				break;
		}
	}
	
	public void setMode(int deviceID, int mode) {
		
	}
	
	public void sendAction(UpnpActionRequest request) {
		
	}
	
	/**
	 * Only WIMOSRC carries data; the Miracast presentation receives nothing through this path.
	 */
	public void pushData(int deviceId, int session, byte[] content, int type) {
		switch (mDeviceType) {
		case DeviceType.WIMOSRC:
			mWimoSource.pushData(deviceId, session, content, type); 
			break;
		case DeviceType.DLNASRC:
			break;
		case DeviceType.MIRACASTSRC:
			break;
		default:
			break;
		}
	}
	
	public void setScanDeviceListener(ScanDeviceListener listener){
		mScanDeviceListener = listener;
		if(mDeviceType != -1) {
			switch (mDeviceType) {
			case DeviceType.WIMOSRC:
				mWimoSource.setScanDeviceListener(listener);
				break;
			case DeviceType.DLNASRC:
				break;
			case DeviceType.MIRACASTSRC:
				// Forwarded without a null check; mMiracastSource exists whenever mDeviceType is
				// MIRACASTSRC, because registerDevice creates it in that branch.
				mMiracastSource.setScanDeviceListener(listener);
				break;
			default:
				break;
			}
		}
		
	}
	
	public void setStatusEventListener(StatusEventListener listener){
		// Stored for a later WIMOSRC registration; the Miracast backend takes no status listener.
		mStatusEventListener = listener;
		if(mDeviceType != -1) {
			switch (mDeviceType) {
			case DeviceType.WIMOSRC:
				mWimoSource.setStatusEventListener(listener);
				break;
			case DeviceType.DLNASRC:
				break;
			case DeviceType.MIRACASTSRC:
				break;
			default:
				break;
			}
		}
	}
	
	public void setResponseActionListener(ResponseActionListener listener){
		mResponseActionListener = listener;
		if(mDeviceType != -1) {
			switch (mDeviceType) {
			case DeviceType.WIMOSRC:
				mWimoSource.setResponseActionListener(listener);
				break;
			case DeviceType.DLNASRC:
				break;
			case DeviceType.MIRACASTSRC:
				break;
			default:
				break;
			}
		}
	}
}
