/*
 * Models a UPnP device as a property map plus a list of services and publishes it through
 * TXServiceControl. Registration picks an IP address, wraps it in a config XML, and opens a
 * transport channel whose index is stored in the shared static TXManager.UPNP_DEVICE_TX_INDEX. It
 * then pushes the device description and each service description before starting the channel.
 * Events are later pushed on that index from background threads. Inbound actions and net-info
 * replies are routed through a lazily created TransformAction, and unRegisterDevice detaches the
 * action handler, then stops and closes the channel.
 */
package wimo.tx.upnp.util.datamodel;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wimo.tx.TXManager;
import wimo.tx.TXServiceControl;
import wimo.tx.upnp.util.NetUtil;
import wimo.tx.upnp.util.dao.TransformAction;
import wimo.tx.upnp.util.xml.UpnpXmlUtil;

public class UpnpDevice {

	private static final String TAG = "UpnpDevice";
	private Map<String, String> propertyList;
	private List<UpnpService> serviceList ;
	/**
	 * Created by the first listener setter that runs and reused by the other, so both listeners go
	 * through one handler.
	 */
	private TransformAction mTransformAction = null;
	private Context mContext;
	/**
	 * Holds the address found by the latest registration attempt, even when that attempt then
	 * fails.
	 */
	private String mIp = null;
	/**
	 * When non-null, this text is pushed verbatim as the device description instead of one
	 * generated from the properties and services.
	 */
	private String mXmlStr;
	private String mLocation = null;
	/**
	 * Changed only by the automatic registerDevice path, to ethernet or wifi depending on which
	 * address was used.
	 */
	private UpnpContents.EInitSDKMode mInitMode = UpnpContents.EInitSDKMode.eModeNone;

	public UpnpContents.EInitSDKMode getInitMode() {
		return mInitMode;
	}

	public void setInitMode(UpnpContents.EInitSDKMode mInitMode) {
		this.mInitMode = mInitMode;
	}

	public UpnpDevice() {
		propertyList = new HashMap<String, String>();
		serviceList = new ArrayList<UpnpService>();
	}

	public UpnpDevice(Context context) {
		mContext = context;
		propertyList = new HashMap<String, String>();
		serviceList = new ArrayList<UpnpService>();
		mXmlStr = null;
	}
	
	public UpnpDevice(Context context, String xml)
	{
		mContext = context;
		propertyList = new HashMap<String, String>();
		serviceList = new ArrayList<UpnpService>();
		mXmlStr = xml;
	}

	public String getProperty(String name) {
		return propertyList.get(name);
	}

	public void addProperty(String property, String value) {
		propertyList.put(property, value);
	}

	public void addService(UpnpService service) {
		serviceList.add(service);
	}

	public List<UpnpService> getServices() {
		return serviceList;
	}

	/**
	 * 发送事件
	 *  
	 * @param event type:UpnpEvent,事件对象
	 * @return type:boolean
	 */
	public boolean sendUpnpEvent (UpnpEvent event)
	{
		if (null == event)
		{
			return false;
		}
		// A null string from the event is treated like a null event, and nothing is sent.
		final String str = event.toString();
		if (null == str)
		{
			return false;
		}
		Log.i(TAG, "sendUpnpEvent: " + str);
		// The push runs on a new thread, so true means only that a send was started, not that it
		// was delivered.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				TXServiceControl.getInstance(mContext).pushData(
						TXManager.UPNP_DEVICE_TX_INDEX, 0, str.getBytes(), 6005);
			}
		}).start();

		return true;
	}
	/**
	 * 发送事件
	 *
	 * @param event type:UpnpEventEx,事件对象
	 * @return type:boolean
	 */
	public boolean sendUpnpEvent(UpnpEventEx event)
	{
		if (event == null)
		{
			return false;
		}
		final String str = event.toString();
		if (str == null)
		{
			return false;
		}
		Log.e(TAG, "sendUpnpEvent UpnpEventEx: "+str);
		new Thread(new Runnable() {

			@Override
			public void run() {
				TXServiceControl.getInstance(mContext).pushData(
						TXManager.UPNP_DEVICE_TX_INDEX, 0, str.getBytes(), 6005);
			}
		}).start();

		return true;
	}
	
	public boolean isNullOfService() { return serviceList.size() <= 0; }
	public int serviceSize() { return serviceList.size(); }
	/**
	 * Chooses the address automatically and returns false when no usable address is found.
	 */
	public boolean registerDevice()
	{
		String strConfig = generateRegisterIpAddr();
		return realRegisterDevice(strConfig);
	}
	public boolean registerDevice(String ip)
	{
		String strConfig = generateRegisterIpAddr(ip);
		return realRegisterDevice(strConfig);
	}
	
	/**
	 * Uses the caller's address without further checks, never returns null and leaves mInitMode
	 * unchanged.
	 */
	private String generateRegisterIpAddr(String ip)
	{
		// 如果 ip 为 null 时,赋值为 ""
		mIp = ip;
		if (mIp == null || "".equals(mIp))
		{
			mIp = ""; 
		}
		UpnpConfig configIp = new UpnpConfig(); 
		configIp.addConfig("Ip", mIp);
		String strConfig = UpnpXmlUtil.createConfigXml(configIp);
		Log.i(TAG, "generateRegisterIpAddr strConfig:" + strConfig);
		return strConfig;
	}
	private String generateRegisterIpAddr()
	{
		
		/*
		 * 有无网自动决策, 先以太，后wifi 
		 */
		String strConfig = null;
		// Ethernet takes priority; an empty string means no ethernet address, and only then is
		// wifi consulted.
		mIp = NetUtil.getEthernetIpAddress();
		Log.i(TAG, " ip:" + mIp);
		if( "".equals(mIp) ){
			/*
			 * 没有以太网,选择wifi 地址.
			 */
			if (mContext == null)
			{
				// Without a context the wifi manager cannot be reached, so null is returned and
				// registration yields false.
				return strConfig;
			}
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);
			mIp = NetUtil.intToIp( wifiManager.getConnectionInfo().getIpAddress() );
			Log.i(TAG, "generateRegisterIpAddr ,context is not null! ip: "+wifiManager.getConnectionInfo().getIpAddress()+" ; mIp: "+mIp);
			if (mIp == null || "".equals(mIp) || "0.0.0.0".equals(mIp)) {
				return strConfig;	
			}
			mInitMode = UpnpContents.EInitSDKMode.eModeWifi;
		}else{ // 以太网通信 
			mInitMode = UpnpContents.EInitSDKMode.eModeEthernet;
		}
		
		
		/*
		 * 配置IP
		 */
		UpnpConfig configIp = new UpnpConfig(); 
		configIp.addConfig("Ip", mIp);
		strConfig = UpnpXmlUtil.createConfigXml(configIp);
		Log.i(TAG, "generateRegisterIpAddr strConfig:" + strConfig);
		return strConfig;
	}
	private boolean realRegisterDevice(String strConfig)
	{
		boolean startRet = false;
		// The do/while(false) lets an open failure break out to the shared log-and-return at the
		// end.
		do {
			if (strConfig == null)
			{
				return startRet;
			}
			/*
			 * start 
			 */
			int index = TXServiceControl.getInstance(mContext).open(5, strConfig, null);
			if (index >= 0) { TXManager.UPNP_DEVICE_TX_INDEX = index; } else {
				startRet = false;
				break;
			}
			// Descriptions are pushed after open has set the index and before start.
			regedit();
			startRet = TXServiceControl.getInstance(mContext).start(TXManager.UPNP_DEVICE_TX_INDEX, "test");
			
		} while (false);
		Log.i(TAG, "registerDevice start result :"+startRet);
		return startRet;
	}

	/**
	 * 主动获取Device端网络IP地址
	 */
	public void requestNetInfo() {
		// Pushes code 6006 with no payload on the index set by the latest registration.
		TXServiceControl.getInstance(mContext).pushData(
				TXManager.UPNP_DEVICE_TX_INDEX, 0, null, 6006);
	}

	public void setActionReceivedListener(TransformAction.onActionReceivedListener l) {
		if (mTransformAction == null) {
			mTransformAction = new TransformAction(mContext);
		}

		mTransformAction.setActionReceivedListener(l);
	}

	public void setGetDeviceNetInfoListener(TransformAction.onGetDeviceNetInfoListener l) {
		if (mTransformAction == null) {
			mTransformAction = new TransformAction(mContext);
		}

		mTransformAction.setGetDeviceNetInfoListener(l);
	}

	// regedit device
	private void regedit() {
		// The device description goes first, then one push per service in list order; a service
		// that has its own XML string is sent as that text.
		byte[] deviceData = null;
		if (mXmlStr == null)
		{
			deviceData = UpnpXmlUtil.regeditDevice(this);
		} else {
			deviceData = mXmlStr.getBytes();
		}
		
		TXServiceControl.getInstance(mContext).pushData(TXManager.UPNP_DEVICE_TX_INDEX, 0, deviceData, 6001);
		Log.i("upnptest", "__UpnpDevice__ devices regedited~~~~");

		for (int i = 0; i < serviceList.size(); i++) {
			UpnpService service = serviceList.get(i);
			byte[] serviceData = null;
			String newserviceXml = service.getXmlString();
			if (newserviceXml == null) {
				serviceData = UpnpXmlUtil.regeditService(service);
			} else {
				serviceData = newserviceXml.getBytes();
			}
			TXServiceControl.getInstance(mContext).pushData(TXManager.UPNP_DEVICE_TX_INDEX, 0, serviceData, 6002);
			Log.i("upnptest", "__UpnpDevice__ services regedited~~~~");
		}
	}

	public void unRegisterDevice() {
		if (mTransformAction != null) {
			mTransformAction.setActionReceivedListener(null);
	
		}
		// The action handler is detached first, then stop and close run on the same index.
		TXServiceControl.getInstance(mContext).stop(TXManager.UPNP_DEVICE_TX_INDEX);
		TXServiceControl.getInstance(mContext).close(TXManager.UPNP_DEVICE_TX_INDEX);
	}
	
	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String mLocation) {
		
		this.mLocation = mLocation;
	}
}
