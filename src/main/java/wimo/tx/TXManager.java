/*
 * Wraps the native txcore library for one sending or receiving device. A TXManager is opened with
 * a device type and a text description, started to get a session id, fed data with pushData, then
 * stopped, closed and finally released. The nested classes hold the integer codes for device
 * types, data types, commands, orientations and notify results, and the MSG_ constants are message
 * codes. Construction hands the native side a weak reference to this object, and the native code
 * reports events through the static postEventFromNative, which forwards them as Messages to the
 * Handler set with setHandler.
 */
package wimo.tx;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.lang.ref.WeakReference;

public class TXManager {

	/**
	 * Codes passed as the first argument of open, one per role the native device can take.
	 */
	public final class DeviceType {
		final static public int WimoSrc = 1;
		final static public int WimoSink = 2;
		final static public int UpnpSrc = 3;
		final static public int UpnpSink = 4;
		final static public int UpnpDevice = 5;
		final static public int UpnpCtrlPt = 6;
	};

	/**
	 * Disconnect reason codes, where 0 means no reason was given.
	 */
	public final class DisconnReason {
		final static public int DisconnReason_NoReason = 0;
		final static public int DisconnReason_ConnectTimeout = 1;
		final static public int DisconnReason_RemoteBreak = 2;
		final static public int DisconnReason_LocalBreak = 3;
		final static public int DisconnReason_ConnectError = 4;
	};

	public final class CommandType {
		final static public int Command_SetAVSource = 1;
		final static public int Command_Rotate = 2;
		final static public int Command_SendDisconnectCmd = 3;
		final static public int Command_Resolution = 4;
		final static public int Command_SinkRotate = 5;
	};

	/**
	 * Codes for the CmdType argument of pushData, grouped by a base per role, so each code is its
	 * base plus a small offset: WimoSrc_VideoFrame is 1000 + 1 = 1001 and UpnpDevice_RootScpd is
	 * 6000 + 1 = 6001.
	 */
	public final class DataType {
		final static public int WIMOSRC_BASE =1000;
		final static public int WimoSrc_VideoFrame = WIMOSRC_BASE + 1;
		final static public int WimoSrc_AudioFrame = WIMOSRC_BASE + 2;
		final static public int WimoSrc_Command = WIMOSRC_BASE + 3;
		final static public int WimoSrc_Customized = WIMOSRC_BASE + 10;

		final static public int WIMOSINK_BASE =2000;
		final static public int WimoSink_VideoFrame = WIMOSINK_BASE + 1;
		final static public int WimoSink_AudioFrame = WIMOSINK_BASE + 2;
		final static public int WimoSink_Command = WIMOSINK_BASE + 3;
		final static public int WimoSink_Customized = WIMOSINK_BASE + 10;

		final static public int UPNPSRC_BASE = 3000;
		/**
		 * The qualified name DataType.UPNPCONTROLPOINT_BASE lets these refer to a constant
		 * declared further down. Since that constant is a compile-time 7000, these four are 7000
		 * to 7003, not values in the 3000 range of UPNPSRC_BASE.
		 */
		final static public int SRC_CONTROLPOINT_ACTIONREQUEST = DataType.UPNPCONTROLPOINT_BASE + 0;   
		final static public int SRC_CONTROLPOINT_SEARCHDEVICE = DataType.UPNPCONTROLPOINT_BASE + 1;
		final static public int SRC_CONTROLPOINT_SENDEVENT = DataType.UPNPCONTROLPOINT_BASE + 2;
		final static public int SRC_CONTROLPOINT_CREATELINKFILE = DataType.UPNPCONTROLPOINT_BASE + 3;
		
		/**
		 * TXServiceControl sends 3101, 3102, 3103 and 3107 as literals, and they match PLAY,
		 * PAUSE, STOP and RESCAN here, so changing these values would make the two disagree.
		 */
		final static public int SRC_MEDIA_ACTION_PLAY = UPNPSRC_BASE + 101;
		final static public int SRC_MEDIA_ACTION_PAUSE = UPNPSRC_BASE + 102;
		final static public int SRC_MEDIA_ACTION_STOP = UPNPSRC_BASE + 103;
		final static public int SRC_MEDIA_ACTION_SEEK = UPNPSRC_BASE + 104;
		final static public int SRC_MEDIA_ACTION_SETVOLUME = UPNPSRC_BASE + 106;
		final static public int SRC_MEDIA_ACTION_RESCAN = UPNPSRC_BASE + 107;  

		final static public int UPNPSINK_BASE = 4000;
		final static public int UPNPDEVICE_BASE = 6000;

		final static public int UpnpDevice_RootScpd = UPNPDEVICE_BASE + 1;//Root Scpd
		final static public int UpnpDevice_ServiceScpd = UPNPDEVICE_BASE + 2;//Service Scpd
		final static public int UpnpDevice_ActionResponse = UPNPDEVICE_BASE + 3;
		final static public int UpnpDevice_EventNotify = UPNPDEVICE_BASE + 5;//Service Notify
		final static public int UpnpDevice_GetNetInfo = UPNPDEVICE_BASE + 6;//GetNetInfo

		final static public int UPNPCONTROLPOINT_BASE = 7000;


		/**
		 * Input event categories 5001 to 5007, one per kind of keyboard, text, mouse, touch or
		 * user event.
		 */
		final static public int CTLEvent_BASE = 5000;
		final static public int EventCategory_Keyboard = CTLEvent_BASE + 1;
		final static public int EventCategory_TextInput = CTLEvent_BASE + 2;
		final static public int EventCategory_MouseMotion = CTLEvent_BASE + 3;
		final static public int EventCategory_MouseButton = CTLEvent_BASE + 4;
		final static public int EventCategory_MouseWheelEvent = CTLEvent_BASE + 5;
		final static public int EventCategory_User = CTLEvent_BASE + 6;
    	final static public int EventCategory_TouchFinger = CTLEvent_BASE + 7;
	};

	/**
	 * Orientation codes, where 0 keeps the current orientation and 1 to 8 pick a rotation,
	 * optionally mirrored.
	 */
	public final class OrientationType {
		final static public int orientation_Nochange = 0;

		final static public int orientation_Portrait = 1;
		final static public int orientation_Portrait_Reverse = 2;
		final static public int orientation_Landscape_90 = 3;
		final static public int orientation_Landscape_270 = 4;
		final static public int orientation_Mirror_Portrait = 5;
		final static public int orientation_Mirror_Portrait_Reverse = 6;
		final static public int orientation_Mirror_Landscape_90 = 7;
		final static public int orientation_Mirror_Landscape_270 = 8;
	}
	/**
	 * Result codes for native notifications; the numbering skips from 15 to 18.
	 */
	public final class ENotifyType {
		final static public int eNotifyType_Sucess = 0;
		final static public int eNotifyType_SetSurfaceSucess = 1;
		final static public int eNotifyType_ErrNoSurface = 2;
		final static public int eNotifyType_ErrSurfaceRetrieve = 3;
		final static public int eNotifyType_ErrNotOpen = 4;
		final static public int eNotifyType_IllegalParam = 5;
		final static public int eNotifyType_IllegalRawVideoData = 6;
		final static public int eNotifyType_IllegalRawAudioData = 7;
		final static public int eNotifyType_SendVideoFrameUnSucess = 8;
		final static public int eNotifyType_SendAudioFrameUnSucess = 9;
		final static public int eNotifyType_SendVideoFrameSucess = 10;
		final static public int eNotifyType_SendAudioFrameSucess = 11;
		final static public int eNotifyType_StopSucess = 12;
		final static public int eNotifyType_StopFailed = 13;
		final static public int eNotifyType_CloseSucess = 14;
		final static public int eNotifyType_CloseFailed = 15;
		final static public int eNotifyType_UpdateConfigFailed = 18;
	}
	/**
	 * These values are not unique. MSG_ERROR and MSG_MEDIA_ACTION_PREPARE are both 100, and
	 * MSG_UPNPCTRLPT_DISCOVERY, MSG_UPNPCTRLPT_NOTIFY_BASE and MSG_UPNPSRC_ACTION_REQUEST are all
	 * 2000, so a handler cannot tell those apart by what alone.
	 */
	public static final int  MSG_NEW_CLIENT  = 1;
	public static final int  MSG_ERROR = 100; 

	public static final int  MSG_MEDIA_ACTION_PREPARE = 100;
	public static final int  MSG_MEDIA_ACTION_PLAY = 101;
	public static final int  MSG_MEDIA_ACTION_STOP = 102; 
	public static final int  MSG_MEDIA_ACTION_PAUSE = 103;
	public static final int  MSG_MEDIA_ACTION_SEEK = 104;
	public static final int  MSG_MEDIA_GET_INFO = 105;

	public static final int  MSG_DISCOVERED_INFO = 11;
	public static final int  MSG_CONNECTED_INFO = 12;	    
	public static final int  MSG_DESCRIBE_INFO = 13;
	public static final int  MSG_DISCONNECTED_INFO = 14;
	public static final int  MSG_UPDATE_SURFACE = 15;
	public static final int  MSG_START_INFO = 16;
	public static final int  MSG_CUSTOMIZED = 17;
	public static final int  MSG_CTRL_CMD = 3;	    
	
	public static final int  MSG_UPNPDEVICE_ACTION_REQUEST = 1000;
	public static final int  MSG_UPNPDEVICE_SUBSCRIBE_REQUEST = 1001;
	public static final int  MSG_UPNPDEVICE_NETWORKINFO = 1002;

	public static final int  MSG_UPNPCTRLPT_DISCOVERY = 2000;
	public static final int  MSG_UPNPCTRLPT_ACTIONCOMPLETE = 2002;
	public static final int  MSG_UPNPCTRLPT_SERVERINFO=2003;
	public static final int  MSG_UPNPCTRLPT_SENDEVENT = 2004;
	public static final int  MSG_UPNPCTRLPT_NOTIFY_BASE			= 2000;		//消息发送的基值

	public static final int MSG_UPNPCTRLPT_DISCOVERYBYEBYE=2001; // 下线告知消息

	public static final int MSG_UPNPSRC_ACTION_REQUEST = 2000;

	public static final int eNotifyType_UpnpSrc_NewDevice = 500;
	public static final int eNotifyType_UpnpSrc_DeleteDevice = 501;

	static String TAG="TXMANAGER_JNI";

	public interface EventListener{
		void onEvent(Message msg);
	}
	static {
        // Loads libtxcore.so when the class is initialised, so the native methods are bound before
        // any instance can call them.
        System.loadLibrary("txcore");
    }

	 /**
	  * They start at -1, the same value TXManagerService.open returns when no device index was
	  * obtained.
	  */
	 public static int UPNP_SINK_TX_INDEX = -1;
	 public static int UPNP_SRC_TX_INDEX  = -1;
	 public static int UPNP_DEVICE_TX_INDEX  = -1;
	 public static int UPNP_CONTROLPOINT_TX_INDEX  = -1;

	/**
	 * Set by TXManagerService.start to whatever the native start returned, even a negative value;
	 * stop(deviceId) later passes it back to the native stop.
	 */
	public int mSessionId = -1;
	/**
	 * Receives every event the native side posts; while it is null, postEventFromNative discards
	 * events.
	 */
	private Handler mHandler = null;
	private int mNativeContext = 0;
	/**
	 * Holds the latest surface given to setSurface(int, Surface).
	 */
	private Surface mVSinkSurface = null;
	private EventListener mListener;
	/**
	 * TXManagerService treats a return of 0 as success and anything else as failure.
	 */
	public native int  open(int DeviceType,String DeviceTmp);
	/**
	 * Returns the session id; a negative value means the start failed.
	 */
	public native int  start(String ConnectCommand);
	public native int  pushData(int sessionId, byte[] Command, int CmdType);
	public native void stop(int sessionId);
	public native void close();
	public native void native_setup(Object weak_this);
	public native void native_finalize();
	
	/**
	 * Passing a WeakReference means the native side does not keep this object reachable. Once it
	 * is collected, later native events are dropped in postEventFromNative.
	 */
	public TXManager() {
		native_setup(new WeakReference(this));
	}
	
	public void setListener(EventListener aL){
		this.mListener = aL;
	}
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	/**
	 * Frees the native state through native_finalize; TXManagerService calls this for every
	 * manager in onDestroy.
	 */
	public void Release() {
		Log.d(TAG, "do release");
		native_finalize();
	}
	
	/**
	 * The surface is stored in the field before the native call, which receives only the session
	 * id.
	 */
	public void setSurface(int sessionID,Surface surface) {
		this.mVSinkSurface = surface;
		setSurface(sessionID);
		Log.v(TAG,"set surface done.");
	}

	private native void setSurface(int sessionID);
	
	protected void Finalize() {
		Log.d(TAG, "finalize...");
	}
	
	/**
	 * Called from native code with the WeakReference given to native_setup as object. The values
	 * what, arg1, arg2 and obj are copied unchanged into a Message from the manager's Handler and
	 * sent to it.
	 */
	static void postEventFromNative(Object object, int what, int arg1, int arg2, Object obj) {
		Log.d(TAG, "PostEventFromNative, obj:"+object+ "; msg:"+what+ "; arg1:"+arg1 + "; arg2:"+arg2+ "; extra" + obj);
		WeakReference weak_this = (WeakReference) object;
		TXManager tmp = (TXManager) weak_this.get();
        // The manager has been garbage collected, so there is nobody to deliver the event to.
        if (tmp == null) {
            Log.d(TAG,"received object, but it's null, weird.");
            return;
        }
        // Without a Handler the event is logged above and otherwise lost.
        if(tmp.mHandler!=null){
			Message msg = tmp.mHandler.obtainMessage(what, arg1, arg2, obj);
			tmp.mHandler.sendMessage(msg);
		}
	}
	
}
