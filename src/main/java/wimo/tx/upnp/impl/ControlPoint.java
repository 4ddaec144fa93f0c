/*
 * Wraps a native UPnP control point reached through TXServiceControl. register builds an XML
 * config and opens and starts the service, recording its index in the static
 * TXManager.UPNP_CONTROLPOINT_TX_INDEX. Scans and actions then push coded requests to that index
 * on a background task and report the return code through a Completion. The media server's address
 * arrives later through onEvent, and addShareFile turns local files into URLs on that server. The
 * listener setters forward to a TransformAction that exists only between register and unRegedit.
 */
package wimo.tx.upnp.impl;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.util.List;

import wimo.tx.TXManager;
import wimo.tx.TXServiceControl;
import wimo.tx.upnp.util.NetUtil;
import wimo.tx.upnp.util.affair.UpnpActionRequest;
import wimo.tx.upnp.util.dao.TransformAction;
import wimo.tx.upnp.util.datamodel.UpnpConfig;
import wimo.tx.upnp.util.task.BackgroundWork;
import wimo.tx.upnp.util.task.Completion;
import wimo.tx.upnp.util.task.Tasks;
import wimo.tx.upnp.util.xml.UpnpSourceGenerater;
import wimo.tx.upnp.util.xml.UpnpXmlUtil;

public class ControlPoint implements TransformAction.onGetServerInfoListener {
	private static final String TAG = "ControlPoint";
	/**
	 * Returned by sendAction when a single request's XML is null or empty. The list form returns
	 * it when the list is empty or its first request yields no XML.
	 */
	private static final int PUSHDATA2JNI_DEFAULT_ERROR_CODE = -2;
	
	private String devType = "urn:schemas-upnp-org:device:MediaRenderer:1";
	private Context mContext;
	private String mIp;
	/**
	 * Static, so every ControlPoint shares it; each constructor overwrites it, and only a positive
	 * port argument keeps a nonzero value.
	 */
	private static int mPort = 49430;
	private TransformAction mTransformAction;
	private String mDeviceType;
	
	
	
	public ControlPoint(Context context) {
		this(context, null, 0, null);
	}

	public ControlPoint(Context context,String deviceType){
		this(context,null,0,deviceType);
	}

	public ControlPoint(String ip, Context context) {
		this(context, ip, 0, null);
	}

	public ControlPoint(Context context, String ip, int port,String deviceType){
		mContext = context;
		
		if (ip == null) {
			mIp = NetUtil.getIpAddr(context);
		} else {
			mIp = ip;
		}
		// The short constructors pass 0, so they leave mPort at 0 rather than at the 49430 initial
		// value.
		if (port > 0) {
			mPort = port;
		} else {
			mPort = 0;
		}
		if(deviceType != null){
			mDeviceType = deviceType;
		}else{
			mDeviceType = devType;
		}
	}
	
	public String getIp() {
		return mIp;
	}

	public int getPort() {
		return mPort;
	}
	
	public boolean register() {
		boolean startRet = false;
		
		if (mContext == null || mDeviceType == null) {
			return false;
		}

		//do cleanning of last registing
		if (mTransformAction != null) {
			// An existing TransformAction is reused with its four listeners cleared, so callers
			// must set them again after re-registering.
			mTransformAction.setNewDeviceListener(null);
			mTransformAction.setDelDeviceListener(null);
			mTransformAction.setResponseActionListener(null);
			mTransformAction.setEventReceiveListener(null);
		} else {
			mTransformAction = new TransformAction(mContext);
		}
		String rootDir = mContext.getFilesDir().getAbsolutePath();

		File file = new File(rootDir);
		if (!file.exists()) {
			file.mkdir();
		}
		
		//config
		UpnpConfig config = new UpnpConfig();
		config.addConfig("RootDir", rootDir);
		config.addConfig("Ip", mIp);
		config.addConfig("Port", String.valueOf(mPort));
		config.addConfig("DeviceType", mDeviceType);

		String strConfig = UpnpXmlUtil.createConfigXml(config);
		Log.i(TAG, "strConfig:" + strConfig);
		//open function
		int ret = TXServiceControl.getInstance(mContext).open(6, strConfig, null);
		// Address and port are cleared once they are passed to the service. onEvent sets them
		// again from the server info, and until then addShareFile returns null.
		mIp = null;
		mPort = 0;
		Log.i(TAG, "open :" + ret);
		if (ret >= 0) {
			TXManager.UPNP_CONTROLPOINT_TX_INDEX = ret;
			mTransformAction.setGetServerInfoListener(this);
			Log.i(TAG, "ret >= 0");
			//start function
			startRet = TXServiceControl.getInstance(mContext).start(
					TXManager.UPNP_CONTROLPOINT_TX_INDEX, "UpnpCtrlPt");
		}
		Log.i(TAG, "start :" + startRet);
		return startRet;
	}

	/**
	 * Stops and closes the index from the last register, clears all five listeners and drops the
	 * TransformAction. After this the listener setters below need a new register call.
	 */
	public void unRegedit() {
		TXServiceControl.getInstance(mContext).stop(
				TXManager.UPNP_CONTROLPOINT_TX_INDEX);
		
		TXServiceControl.getInstance(mContext).close(
				TXManager.UPNP_CONTROLPOINT_TX_INDEX);		
		if (mTransformAction != null) {
			mTransformAction.setNewDeviceListener(null);
			mTransformAction.setDelDeviceListener(null);
			mTransformAction.setResponseActionListener(null);
			mTransformAction.setEventReceiveListener(null);
			
			mTransformAction.setUpnpEventExListener(null);
		}
		mTransformAction = null;
	}

	@Deprecated
	public void scanDevice() {
		scanDevice(null);
	}
	public void scanDevice(Completion<Integer> completion) {
		Tasks.executeInBackground(mContext,new BackgroundWork<Integer>() {
			@Override
			public Integer doInBackground() throws Exception {
				// 7001: search for devices
				return pushdataToJni(7001, null);
			}
		},completion);
	}

	@Deprecated
	public void sendAction(final UpnpActionRequest request) {
		sendAction(request,null);
	}

	public void sendAction(final UpnpActionRequest request,Completion<Integer> completion) {
		Tasks.executeInBackground(mContext,new BackgroundWork<Integer>() {
			@Override
			public Integer doInBackground() throws Exception {
				String str = UpnpSourceGenerater.createXml(request);
				int ret;
				if (str != null && !str.isEmpty()) {
					// 7000: send an action
					ret = pushdataToJni(7000,str.getBytes());
				}else {
					Log.e(TAG, "Request data must not be null or empty!");
					ret = PUSHDATA2JNI_DEFAULT_ERROR_CODE;
				}
				return ret;
			}
		},completion);
	}

	@Deprecated
	public void sendAction(List<UpnpActionRequest> requestList) {
		sendAction(requestList,null);
	}

	public void sendAction(List<UpnpActionRequest> requestList,Completion<Integer> completion) {
		// With a null list no task runs, so the completion is never called.
		if (requestList != null) {
			final List<UpnpActionRequest> requestListTemp = requestList;
			Tasks.executeInBackground(mContext,new BackgroundWork<Integer>() {
				@Override
				public Integer doInBackground() throws Exception {
					int ret = PUSHDATA2JNI_DEFAULT_ERROR_CODE;
					// Sends in order and stops at the first request with empty XML or a nonzero
					// return, then returns the last result. For example, if the second of three
					// sends returns 5, the third is skipped and 5 is reported.
					for (UpnpActionRequest request : requestListTemp) {
						String str = UpnpSourceGenerater.createXml(request);
						if (str != null && !str.isEmpty()) {
							ret = pushdataToJni(7000,
									str.getBytes());
						} else {
							Log.e(TAG, "Request data must not be null or empty!");
							break;
						}
						if (ret != 0) {
							Log.e(TAG, "Request data send failed! ==>" + request.getActionName());
							break;
						}
						// Spaces consecutive actions 100 ms apart.
						SystemClock.sleep(100);
					}
					return ret;
				}
			}, completion);
		}
	}
	
	private int pushdataToJni(int method,byte[] bytes) {
		return TXServiceControl.getInstance(mContext).pushData(
				TXManager.UPNP_CONTROLPOINT_TX_INDEX, 0, bytes, method);
	}

	public void setDelDeviceListener(TransformAction.onDelDeviceListener listener) {
		mTransformAction.setDelDeviceListener(listener);
	}

	public void setNewDeviceListener(TransformAction.onNewDeviceListener listener) {
		mTransformAction.setNewDeviceListener(listener);
	}

	public void setEventReceiveListener(TransformAction.onReceiveEventListener listener) {
		mTransformAction.setEventReceiveListener(listener);
	}

	public void setUpnpEventExListener(TransformAction.onUpnpEventExListener listener){
		mTransformAction.setUpnpEventExListener(listener);
	}
	
	public void setResponseActionListener(TransformAction.onResponseActionListener listener) {
		mTransformAction.setResponseActionListener(listener);
	}
	
	/**
	 * build http path for media files based on mIp and mPort.
	 * @param PATH mediafile path
	 * @return the http url, the path itself for http or rtsp urls, or null
	 */
	public String addShareFile(String PATH) {
		// Needs a non-empty path and the server address from onEvent; until that arrives mIp is
		// null and the result is null.
		if (PATH == null || PATH == "" || mIp == null || mIp == "" || mPort <= 0)
			return null;		
		String playurl = PATH.toLowerCase();
		if ( playurl.startsWith("http://") || playurl.startsWith("rtsp://"))
			return PATH;
		File f = new File(PATH);
		if (f.exists() && f.canRead()) {
			String extension = getExtensionName(PATH);		
			String base64Name = Base64.encodeToString(PATH.getBytes(), Base64.NO_WRAP);				
			playurl = String.format("http://%s:%d/media/%s.%s", mIp, mPort, base64Name, extension);
		}
		else {
			playurl = null;
		}
		return playurl;
	}

	public String getExtensionName(String filename) {  
        int dot = filename.lastIndexOf('.'); 
        // A trailing dot or no dot gives an empty extension. For clip.mp4, dot is 4 and the length
        // is 8, so it yields mp4. For name., dot 4 equals the length minus one, so it yields an
        // empty string.
        if ( (dot >= 0) && dot < (filename.length() - 1)) {  
            return filename.substring(dot + 1);  
        }  
        return "";  
    }

	@Override
	public void onEvent(String serverInfo) {
		//serverInfo: ip:port
		if (serverInfo.equals("error")) {
			Log.e(TAG, "upnp init port or addr fail !");
			mPort = 0;
			mIp = null;
		}
		else {
			mIp = serverInfo.substring(0, serverInfo.indexOf(":"));
			mPort = Integer.parseInt(serverInfo.substring(serverInfo.indexOf(":")+1, serverInfo.length()));
			Log.e(TAG, " ==== onEvent ip:"+mIp+" ,port : "+mPort);
		}
	}
}
