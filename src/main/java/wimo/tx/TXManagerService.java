/*
 * Android Service that owns every TXManager created through open and keeps them in one static
 * list; a manager's index in that list is the deviceId all other methods take. open picks an IP
 * address, from a connected Ethernet network first and otherwise from Wi-Fi, appends it to the
 * device text and opens the native device. The remaining methods look up the manager by index and
 * forward the call. They catch exceptions, so an unknown deviceId only prints a stack trace and
 * yields the method's default result. onDestroy releases every manager.
 */
package wimo.tx;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Surface;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class TXManagerService extends Service {
	private static final String TAG = "TXManagerService";
	// Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    /**
     * Replaced on every getInstance call; open reads it to reach the connectivity and Wi-Fi system
     * services.
     */
    private static Context mContext;
    private static TXManagerService mTXManagerService = null;  
    /**
     * Entries are only ever added, never removed, so a deviceId stays valid and points at the same
     * manager even after close.
     */
    private static List<TXManager> listTXManager = new ArrayList<TXManager>();
    public static final String CATEGORY = "CATEGORY";
    public static final String DEVICETYPE = "DEVICETYPE";
    public static final String DEVICETMP = "DEVICETMP";
    public static final String ACTION = "ACTION";
    public static final String VIEW = "VIEW";
    public static final String CONTENT = "CONTENT";
    public static final String MOVE_ACTION = "MOVE_ACTION";
    public static final String MOVE_ACTION_NAME = "MOVE_ACTION_NAME";
	
	/**
	 * Binder for clients in the same process; it hands back the bound service instance itself.
	 */
	public class LocalBinder extends Binder {
		TXManagerService getService() {
			// Return this instance so clients can call public methods
            return TXManagerService.this;
        }
    }
	
	/**
	 * Starts the service with an Intent the first time, but returns an instance built here with
	 * new rather than the one Android creates for startService. Later calls reuse it until
	 * onDestroy clears it.
	 */
	public static TXManagerService getInstance(Context context) {

        if (mTXManagerService == null) {
        	Intent intent=new Intent(context,TXManagerService.class);
            context.startService(intent);
            mTXManagerService = new TXManagerService();
        }
        mContext = context;
        return mTXManagerService;
    }
	
	@Override
    public void onCreate() {
        super.onCreate();
    }
	
	@Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
	
	/**
	 * Returns the new manager's list index, or -1 when the network managers are unavailable or the
	 * native open fails. A failed manager is not added to the list. The handler, when given, is
	 * set before open so early native events can be delivered.
	 */
	public int open(int DeviceType,String DeviceTmp, Handler handler){		
		TXManager txManager = new TXManager();
		if(handler!=null)
		{
			txManager.setHandler(handler);
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
        	NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null)
            {
            	for (int i = 0; i < info.length; i++)
            	{
                    // The first connected Ethernet network decides the result at once; Wi-Fi is
                    // tried only when no such network exists.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED && info[i].getType() == ConnectivityManager.TYPE_ETHERNET)
                    {
                    	// Adds a line of the form ip:<address>\r\n after the caller's text.
                    	DeviceTmp += "ip:" + getEthernetIpAddress() + "\r\n";
                		
                		if(txManager.open(DeviceType, DeviceTmp) == 0)
                		{
                    		listTXManager.add(txManager);
                			// The size just after adding is one past the new entry, so size - 1 is
                			// its index.
                			return listTXManager.size()-1;
                		}
                		else
                		{
                			return -1;
                		}
                    }
            	}
            	
            	WifiManager wifiMgr = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	        	if(null != wifiMgr)
	        	{
	        		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
	                // getIpAddress holds the address with the first octet in the low byte, e.g.
	                // 0x0100A8C0 gives 192.168.0.1. Addresses with the top bit set read as
	                // negative and are still used; only 0 (no address) is skipped, and the device is
	                // then opened with no ip line.
	                int ipAddress = wifiInfo.getIpAddress(); 
	                if (ipAddress == 0) 
	                {
	                }
	                else
	                {
	                	String strIP = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
	                			(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
	                	DeviceTmp += "ip:" + strIP + "\r\n";
	                }
	                
            		// Reached whether or not a Wi-Fi address was found, so the device may be
            		// opened without an ip line.
            		if(txManager.open(DeviceType, DeviceTmp) == 0)
            		{
                		listTXManager.add(txManager);
            			return listTXManager.size()-1;
            		}
            		else
            		{
            			return -1;
            		}
	        		
	        	}
	        	// No Wi-Fi service: the manager is dropped without being opened.
	        	return -1;
        	}
            else
            {
            	return -1;
            }
        }
        else
        {
        	return -1;
        }
	}
	
	/**
	 * Returns true only when the native start gives a session id of 0 or more. An out-of-range
	 * deviceId throws inside the try block and yields false.
	 */
	public boolean start(int deviceId, String ConnectCommand)
	{
		int sessionId = -1;
		boolean bStart = false;
		try{
			TXManager txManager = listTXManager.get(deviceId);
	        if(txManager != null)
	        {
	        	sessionId = txManager.start(ConnectCommand);
	    		// Stored even when negative, so a later stop(deviceId) passes that same value.
	    		txManager.mSessionId = sessionId;
	        	if(sessionId >= 0)
	        	{
		    		bStart = true;
	        	}
	        }
	        else
	        {
	        	Log.e("TXManagerService","can not get TXManager object");
	        }
		}catch(Exception e) {
			e.printStackTrace();
		}
        
		return bStart;
	}

	public void stop(int deviceId, int sessionId)
	{
		try{
				TXManager txManager = listTXManager.get(deviceId);
		        if(txManager != null)
		        {
		        	txManager.stop(sessionId);
		        }
		        else
		        {
		        	Log.e("TXManagerService","stop() can not get TXManager object");
		        }
			}catch(Exception e) {
				e.printStackTrace();
			}           
		return;
	}
	
	/**
	 * Stops the session recorded by the last start on this device rather than one the caller
	 * names.
	 */
	public void stop(int deviceId)
	{
		try{
				TXManager txManager = listTXManager.get(deviceId);
		        if(txManager != null)
		        {
		        	txManager.stop(txManager.mSessionId);
		        }
		        else
		        {
		        	Log.e("TXManagerService","stop() can not get TXManager object");
		        }
			}catch(Exception e) {
				e.printStackTrace();
			}           
		return;
	}

	/**
	 * Closes the native device but keeps it in the list, so its index is not reused.
	 */
	public void close(int deviceId)
	{
		try{
				TXManager txManager = listTXManager.get(deviceId);
		        if(txManager != null)
		        {
		        	txManager.close();
		        }
		        else
		        {
		        	Log.e("TXManagerService","stop() can not get TXManager object");
		        }
			}catch(Exception e) {
				e.printStackTrace();
			}           
		return;
	}
	
	public void setSurface(int deviceId, int sessionId, Surface surface){
		try{
				TXManager txManager = listTXManager.get(deviceId);
		        if(txManager != null)
		        {
		        	txManager.setSurface(sessionId, surface);
		        }
		        else
		        {
		        	Log.e("TXManagerService","setSurface() can not get TXManager object");
		        }
			}catch(Exception e) {
				e.printStackTrace();
			}           
	}
	
	public void setHandler(int deviceId, Handler handler) {
		try{
				TXManager txManager = listTXManager.get(deviceId);
		        if(txManager != null)
		        {
		        	txManager.setHandler(handler);
		        }
		        else
		        {
		        	Log.e("TXManagerService","setSurface() can not get TXManager object");
		        }
			}catch(Exception e) {
				e.printStackTrace();
			}           
	}
	
	public void setEventListener(int deviceId, TXManager.EventListener aListener) {
		try{
				TXManager txManager = listTXManager.get(deviceId);
		        if(txManager != null)
		        {
		        	txManager.setListener(aListener);
		        }
		        else
		        {
		        	Log.e("TXManagerService","setEventListener() can not get TXManager object");
		        }
			}catch(Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Returns the native result, or -1 when the lookup fails.
	 */
	public int pushData(int deviceId, int sessionId, byte[] Command, int CmdType) {
		
		int result = -1;
		try{
				TXManager txManager = listTXManager.get(deviceId);
		        if(txManager != null)
		        {
		        	result = txManager.pushData(sessionId, Command, CmdType);
		        }
		        else
		        {
		        	Log.e("TXManagerService","setSurface() can not get TXManager object");
		        }
			}catch(Exception e) {
				e.printStackTrace();
			}
		return result;
	}
	
	/**
	 * Releases each manager in its own try block, so one failing release does not stop the rest.
	 * The list itself is kept.
	 */
	@Override
    public void onDestroy() {

		for (int i = 0; i < listTXManager.size(); i++)
		{
    		try{
				listTXManager.get(i).Release();
			}catch(Exception e) {
				e.printStackTrace();
			}           		
		}

		// Cleared so the next getInstance starts the service again and builds a new instance.
		mTXManagerService = null;
		
        super.onDestroy();
    }
	
	/**
	 * Returns the first address that is neither loopback nor link-local on an interface whose name
	 * contains eth. It returns an empty string if that address is not IPv4, and null if no such
	 * address exists or the interfaces cannot be listed.
	 */
	private String getEthernetIpAddress()  
    {   
        try{   
        	Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();   
        	while (networks.hasMoreElements())   
        	{   
        		NetworkInterface face = networks.nextElement();   
        		if (face.getName().contains("eth"))   
        		{   
        			Enumeration<InetAddress> address = face.getInetAddresses();   
        			while (address.hasMoreElements())   
        			{   
        				InetAddress ip = address.nextElement();   
        				if (!ip.isLoopbackAddress() && !ip.isLinkLocalAddress())   
        				{   
        					Log.d(TAG, "Ethernet IP is " + ip.getHostAddress().toString());
	                      //获取以太网的ip
	                      	String strip = ip.getHostAddress().toString(); 
	                      	Log.d(TAG, "Ethernet IP is " + strip);
	        				// IPv6 addresses are not used: the first qualifying address decides,
	        				// so an IPv6 one gives an empty string even if an IPv4 address
	        				// follows.
	        				if(  InetAddressUtils.isIPv4Address(strip) == false  )    
	        				{    
	             				strip = "";    
	        				}    
	        				return strip;  
        				}   
        			}   
        		}   
        	}   
        } catch (SocketException e){   
        	// no address available
        }   
        return null;   
    }
	

}
