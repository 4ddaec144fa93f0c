/*
 * Manages one transmit session through TXServiceControl, using settings held by the ConfigXml
 * singleton. registerDevice makes sure the config file exists and is up to date, then opens the
 * service and keeps the device id it returns. connectDevice and pushData act only after a
 * successful open; disconnectDevice and unregisterDevice act on the service without checking that
 * flag. Events from the service arrive on mHandler, which parses their text payloads and forwards
 * them to the registered listeners. The static setters change single settings through the context
 * stored by the most recent constructor.
 */
package wimo.tx.wimo.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import wimo.tx.TXServiceControl;
import wimo.tx.wimo.util.ResponseActionListener;
import wimo.tx.wimo.util.ScanDeviceListener;
import wimo.tx.wimo.util.StatusEventListener;
import wimo.tx.wimo.util.xml.ConfigXml;

public class WimoSource {
    
    private static final String TAG = "WimoSource";
    
    private ScanDeviceListener mScanDeviceListener = null;
    private StatusEventListener mStatusEventListener = null;
    private ResponseActionListener mResponseActionListener = null;
    /**
     * Static, so every instance shares it and each constructor replaces it; the static setters
     * below use it, so an instance must be constructed before they are called.
     */
    private static Context mContext = null;
    /**
     * Stays -1 until registerDevice gets an id from open; unregisterDevice leaves it unchanged.
     */
    private int mDeviceID = -1;
    
    /**
     * Set only by a successful registerDevice and cleared by unregisterDevice; open, connectDevice
     * and pushData check it.
     */
    private boolean mOpened = false;
    private boolean mStarted = false;

    public WimoSource(Context context){
        mContext = context;
    }

	/**
	 * Non-empty map entries go unchanged to ConfigXml.update, and a null or empty map skips the
	 * update. Parser and IO exceptions propagate before open is tried. Returns the id from open,
	 * or -1 after reporting onError(4).
	 */
	@SuppressWarnings("unchecked")
	public int registerDevice(HashMap map) throws ParserConfigurationException, SAXException, IOException{
		int deviceId = -1;
		/*
		 * if the config xml exists, update it, else create it with default values first
		 */
		ArrayList<String> fileList = new ArrayList<String>(
				Arrays.asList(mContext.getFilesDir().list()));
		// Exact-name match in the app files directory, the same name XmlSourceGenerater writes.
		if (fileList.contains("wimoConfig.xml")) {
			if (null != map && map.size() > 0) {
				ConfigXml.getInstance(mContext).update(map);
			}
		} else {
			ConfigXml.getInstance(mContext).createXml();
			if (null != map && map.size() > 0) {
				ConfigXml.getInstance(mContext).update(map);
			}
		}
		// open() returns -1 when already opened, so a second call reports error 4 and keeps
		// the current mDeviceID.
		deviceId = open();
		if(deviceId != -1){
		    mDeviceID = deviceId;
		    mOpened = true;
		}else{
		    if(mStatusEventListener != null){
                mStatusEventListener.onError(4);
		    }
		}
        return deviceId;
    }
	
    public void setScanDeviceListener(ScanDeviceListener listener){
        this.mScanDeviceListener = listener;
    }
    
    public void setStatusEventListener(StatusEventListener listener){
        this.mStatusEventListener = listener;
    }

    public void setResponseActionListener(ResponseActionListener listener){
        this.mResponseActionListener = listener;
    }
	
	/**
	 * Closes the id passed in, which may differ from mDeviceID. Clearing both flags lets a later
	 * registerDevice open again.
	 */
	public void unregisterDevice(int deviceId){
		TXServiceControl.getInstance(mContext).close(deviceId);
		mOpened = false;
		mStarted = false;
    }
    
    public void scanDevice(){
    }
    
    /**
     * Pushes the source info first and only then starts the session, reporting onError(4) instead
     * when not opened.
     */
    public void connectDevice(int sessionId){
        if(mOpened){
            String url = "";
            url = ConfigXml.getInstance(mContext).getSourceInfoConfig();
            // For example, a source info string S becomes S followed by "cmdType:1\r\n".
            url = url + "cmdType:"+1+"\r\n";
            // Sent on service 0 with message id 1003 to the stored device id.
            TXServiceControl.getInstance(mContext).pushData(mDeviceID, 0, url.getBytes(), 1003);
            url = ConfigXml.getInstance(mContext).getStartConfig();
            // For sessionId 7 this appends "sessionID:7\r\n", the same key and terminator that
            // mHandler parses out of incoming messages.
            url = url + "sessionID:"+sessionId+"\r\n";
            Log.d(TAG,"url is "+url+"\r\n");
            TXServiceControl.getInstance(mContext).start(mDeviceID, url);
            mStarted = true;
            // Fires as soon as start has been called; onDeviceConnected arrives later through
            // mHandler, message 16.
            if(mStatusEventListener != null)
                mStatusEventListener.onDeviceConnect(sessionId, mDeviceID, 1);
        }else{
            if(mStatusEventListener != null)
                mStatusEventListener.onError(4);
        }
    }
    
    /**
     * Runs without checking mOpened and always stops the stored mDeviceID.
     */
    public void disconnectDevice(int sessionId){
        TXServiceControl.getInstance(mContext).stop(mDeviceID, sessionId);
        mStarted = false;
        if(mStatusEventListener != null)
            mStatusEventListener.onDeviceDisconnect(sessionId, mDeviceID, 1);
    }
    
    /**
     * Any nonzero code from ConfigXml.update is reported as onError(18); parser and IO exceptions
     * propagate to the caller.
     */
    @SuppressWarnings("unchecked")
    public void updateConfig(int deviceID, HashMap map) throws ParserConfigurationException, SAXException, IOException{
        int resultCode = ConfigXml.getInstance(mContext).update(map);
        Log.d(TAG, "update config result code is "+resultCode);
        if(resultCode != 0 && mStatusEventListener != null)
            mStatusEventListener.onError(18);
    }
    
	/**
	 * Sends to the caller's deviceId rather than mDeviceID. While not opened, the data is dropped
	 * with no callback.
	 */
	public void pushData(int deviceId, int serviceId, byte[] data, int msgId){
	    if(mOpened)
	        TXServiceControl.getInstance(mContext).pushData(deviceId, 0, data, msgId);
	}
	
    /**
     * Calls the service only when not yet opened. The caller must store the returned id and set
     * mOpened.
     */
    private int open() {
        int deviceId = -1;
        if (!mOpened) {
            String url = "";
            url = ConfigXml.getInstance(mContext).getOpenConfig();
            // Passing mHandler routes every later service event into handleMessage below.
            deviceId = TXServiceControl.getInstance(mContext).open(1, url, mHandler);
        }
        return deviceId;
    }
	
	/**
	 * Built during construction with the no-argument Handler constructor, so it binds to the
	 * constructing thread's Looper; that thread needs one, and all callbacks below run on it.
	 */
	private Handler mHandler = new Handler() {
	    @Override
	    @SuppressLint("NewApi")
	    public void handleMessage(android.os.Message msg) {
	        // For messages 11, 14 and 16, msg.obj must be a byte[] of text, decoded with the
	        // default charset.
	        switch (msg.what) {
	            case 11:{
	                if(mScanDeviceListener != null){
	                    String inputString = new String((byte[])msg.obj);
	                    Log.d(TAG, "MSG_CONNECTED_INFO msg is "+inputString);
	                    // Assumes the three keys appear in this order, each followed by ':' and
	                    // ended by two characters. For
	                    // "remoteMachineName:pc1\r\nremoteIP:host\r\nsessionID:5\r\n" the name
	                    // spans 18 to 21, giving "pc1", and the session id is 5.
	                    int mn_index = inputString.indexOf("remoteMachineName");
	                    int ip_index = inputString.indexOf("remoteIP");
	                    int session_index = inputString.indexOf("sessionID");
	                    String remoteMachineName = inputString.substring(mn_index+"remoteMachineName".length()+1,ip_index-2);
	                    String remoteIP = inputString.substring(ip_index+"remoteIP".length()+1,session_index-2);
	                    // Takes the text from after "sessionID:" to two characters before the end,
	                    // dropping the trailing terminator.
	                    int sessionId = Integer.valueOf(inputString.substring(session_index+"sessionID".length()+1,inputString.length()-2));
	                    Log.d(TAG, "remoteMachineName:"+remoteMachineName+"; remoteIP:"+remoteIP+"; sessionID:"+sessionId);
	                    mScanDeviceListener.onDeviceJoin(1, sessionId, remoteMachineName, remoteIP);
	                }
	                break;
	            }
	            case 14:
	                // Unlike message 11, this is parsed even with no listener set, so a
	                // non-numeric id throws NumberFormatException from Integer.valueOf here.
	                String inputString = new String((byte[]) msg.obj);
	                Log.d(TAG, "MSG_DISCONNECTED_INFO msg is "+inputString);
	                int sessionID_index = inputString.indexOf("sessionID");
	                int sessionID = Integer.valueOf(inputString.substring(sessionID_index+"sessionID".length()+1,inputString.length()-2));
	                Log.d(TAG, "remote sessionID:"+sessionID);
	                if(mScanDeviceListener != null){
	                    mScanDeviceListener.onDeviceLeave(1, sessionID);
	                }
	                break;
	            case 16:
                    int startIndex = 0;
                    String info = new String((byte[]) msg.obj);
                    Log.d(TAG, "MSG_START_INFO msg is "+info);
                    startIndex = info.indexOf("sessionID");
                    // Same sessionID extraction as above; the parsed id goes to onDeviceConnected
                    // together with the stored mDeviceID.
                    int targetsessionID = Integer.valueOf(info.substring(startIndex
                            + "sessionID".length()+1, info.length() - 2));
                    Log.d(TAG, "remote sessionID:"+targetsessionID);
                    if(mStatusEventListener != null){
                        mStatusEventListener.onDeviceConnected(targetsessionID, mDeviceID, 1);
                    }
	                break;
	            case 17:{
	                // Only arg1 values 10 and 11 are reported; arg2 is passed through as the
	                // result.
	                int des = msg.arg1;
	                if(des != 10 && des != 11)
	                    break;
	                int ret = msg.arg2;
	                if(mStatusEventListener != null)
                        mStatusEventListener.onSendDataDone(1,ret);
	                break;
	            }
	            default:
	                break;
	        }
	    }
	};

    /**
     * Each static setter passes one value to the ConfigXml singleton using the shared mContext.
     */
    public static void setWidth(int width) {
    	Log.d(TAG, "fall in setWidth and width is " + width);
        ConfigXml.getInstance(mContext).setWidth(width);
    }

    public static void setHeight(int height) {
        ConfigXml.getInstance(mContext).setHeight(height);
    }

    public static void setCanvasWidth(int canvasWidth) {
        ConfigXml.getInstance(mContext).setCanvasWidth(canvasWidth);
    }

    public static void setCanvasHeight(int canvasHeight) {
        ConfigXml.getInstance(mContext).setCanvasHeight(canvasHeight);
    }

    public static void setDeviceType(int deviceType) {
        ConfigXml.getInstance(mContext).setDeviceType(deviceType);
    }

    public static void setVideoFormat(int videoFormat) {
        ConfigXml.getInstance(mContext).setVideoFormat(videoFormat);
    }

    public static void encodeEnable(boolean enable) {
        ConfigXml.getInstance(mContext).encodeEnable(enable);
    }

    public static void setDeviceName(String deviceName) {
        ConfigXml.getInstance(mContext).setDeviceName(deviceName);
    }

    public static void setStreamType(int streamType) {
        ConfigXml.getInstance(mContext).setStreamType(streamType);
    }

    public static void setVideoDataType(int videoDataType) {
        ConfigXml.getInstance(mContext).setVideoDataType(videoDataType);
    }

    public static void setAudioDataType(int audioDataType) {
        ConfigXml.getInstance(mContext).setAudioDataType(audioDataType);
    }

    public static void videoEnable(boolean videoEnable) {
        ConfigXml.getInstance(mContext).videoEnable(videoEnable);
    }

    public static void audioEnable(boolean audioEnable) {
        ConfigXml.getInstance(mContext).audioEnable(audioEnable);
    }

    public static void controlEnable(boolean controlEnable) {
        ConfigXml.getInstance(mContext).controlEnable(controlEnable);
    }
}
