/*
 * Turns numbered messages from the transport service into typed callbacks. One Handler is built in
 * the constructor, and each setter stores a listener; the device and control-point setters also
 * attach or detach that handler with TXServiceControl at the matching TXManager index. When a
 * message arrives, handleMessage parses the XML string in msg.obj into a request, response, device
 * or event object and passes it to whichever listener is set. A message is skipped when no
 * listener is set for it, and most cases also skip it when parsing yields null. Inbound action
 * requests are answered by pushing a response back on the device channel.
 */
package wimo.tx.upnp.util.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import wimo.tx.TXManager;
import wimo.tx.TXServiceControl;
import wimo.tx.upnp.util.affair.UpnpActionRequest;
import wimo.tx.upnp.util.affair.UpnpActionResponse;
import wimo.tx.upnp.util.affair.UpnpEventReceived;
import wimo.tx.upnp.util.datamodel.UpnpDevice;
import wimo.tx.upnp.util.datamodel.UpnpEventEx;
import wimo.tx.upnp.util.xml.UpnpXmlUtil;

/**
 * 用来处理消息到回调的转换
 */

public class TransformAction
{
	private static final String TAG = "TransformAction";
	private Context context;
	/**
	 * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
	 * that constructs this object, and that thread must have a looper.
	 */
	private Handler mHandler = null;
	
	public void createHandler()
	{
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what selects the callback; any code not listed falls to default and is
				// dropped.
				switch (msg.what) {
				case 1000: /*收到控制ACTION请求*/
					if (null != mActionReceivedListener) {
						String actionxml = (String)msg.obj;
						UpnpActionRequest request = UpnpActionRequest.fromString(actionxml);
						if (request != null) {
							// The listener's return value becomes the reply; a null return is
							// replaced by the request's own default response, so a parsed request
							// still gets an answer.
							UpnpActionResponse response = mActionReceivedListener.onEvent(request);
							if (response == null) {
								response = request.obtainActionResponse();
							}
							// msg.arg1 is echoed back as replyID, e.g. arg1 7 adds replyID "7",
							// which pairs the reply with its request; the text is then pushed with
							// code 6003 on the device index.
							response.addActionProperty("replyID", String.valueOf(msg.arg1));
							String data = response.toString();	
							TXServiceControl.getInstance(context).pushData(
									TXManager.UPNP_DEVICE_TX_INDEX, 0, data==null?null:data.getBytes(), 6003);
						}
					}
					break;
				case 2002: { /*收到合法的ACTION消息*/
					if (null != mResponseActionListener) {
						String actionxml = (String)msg.obj;
						UpnpActionResponse response = UpnpActionResponse.formString(actionxml);
						if (response != null) {
							mResponseActionListener.onEvent(response);
						}
					}
					break;
				} case 2000: { /*新设备加入*/
					if (null != mNewDeviceListener) {
						String devicexml = (String)msg.obj;

						// The listener receives whatever regeditDevice returns for this XML.
						UpnpDevice device = UpnpXmlUtil.regeditDevice(devicexml);
						mNewDeviceListener.onEvent(device);
					}
					break;
				} case 2001: { /*设备离开*/
					if (null != mDelDeviceListener) {
						String devicexml = (String)msg.obj;
						// Device departure hands over the raw XML string rather than a parsed
						// object.
						mDelDeviceListener.onEvent(devicexml);
					}
					break;
				} case 2003: { /*服务器路由IP端口*/
					if (null != mGetServerInfoListener) {
						String serverinfo = (String)msg.obj;
						mGetServerInfoListener.onEvent(serverinfo);
					}
					break;
				} case 1002: {
					/* 获取Device端IP地址 */
					if (null != mGetDeviceNetInfoListener) {
						String serverinfo = (String)msg.obj;
						Log.i(TAG, "MsgDeviceServerInfo ..... " + serverinfo);

						mGetDeviceNetInfoListener.onEvent(serverinfo);
					}
					break;
				} case 2004: {
					/* UPNP EVENT*/
					String eventinfo = (String)msg.obj;
					// The same event string is offered to both event listeners, each parsing it
					// into its own type, so either, both or neither may fire.
					if ((null != mReceiveEventListener)) {
						UpnpEventReceived event = UpnpEventReceived.fromString(eventinfo);
						if (event != null) {
							mReceiveEventListener.onEvent(event);
						}
					}

					
					if (null != mUpnpEventExListener) {
						UpnpEventEx eventEx = UpnpEventEx.fromString(eventinfo);
						if (eventEx != null) {
							mUpnpEventExListener.onEvent(eventEx);
						}
					}
					break;
				} default:
					break;
				
				}
			}
		};
	}
	/**
	 * Slots read by handleMessage; while a slot is null, its message type is ignored.
	 */
	private onActionReceivedListener mActionReceivedListener ;
	private onResponseActionListener mResponseActionListener ;
	private onNewDeviceListener mNewDeviceListener ;
	private onDelDeviceListener mDelDeviceListener ;
	private onGetServerInfoListener mGetServerInfoListener ;
	private onReceiveEventListener mReceiveEventListener;
	private onUpnpEventExListener mUpnpEventExListener;
	private onGetDeviceNetInfoListener mGetDeviceNetInfoListener;
	
	/**
	 * Listener slots start empty and the handler is built here, so this object must be constructed
	 * on a thread that has a looper.
	 */
	public TransformAction(Context context)
	{
		this.context = context;
		mActionReceivedListener = null;
		mResponseActionListener = null;
		mNewDeviceListener = null;
		mDelDeviceListener = null;
		mGetServerInfoListener = null;
		mReceiveEventListener = null;
		mGetDeviceNetInfoListener = null;
		
		createHandler();
	}
	
	/**
	 * The only listener that returns a value; its response is sent back through the device
	 * channel.
	 */
	public interface onActionReceivedListener
	{
		UpnpActionResponse onEvent(UpnpActionRequest request);
	}

	public interface onResponseActionListener
	{
		void onEvent(UpnpActionResponse response);
	}

	public interface onNewDeviceListener
	{
		void onEvent(UpnpDevice device);
	}

	public interface onDelDeviceListener
	{
		void onEvent(String xml);
	}
	
	public interface onGetServerInfoListener
	{
		void onEvent(String serverinfo);
	}

	public interface onReceiveEventLister
	{
		void onEvent(UpnpEventReceived eventTest);
	}
	public interface onReceiveEventListener
	{
		void onEvent(UpnpEventReceived event);
	}
	public interface onGetDeviceNetInfoListener
	{
		void onEvent(String deviceServerInfo);
	}
	public interface onUpnpEventExListener
	{
		void onEvent(UpnpEventEx event);
	}

	public void setActionReceivedListener(onActionReceivedListener l)
	{
		// A null listener detaches the handler from the device index, which also stops delivery to
		// the net-info listener sharing that index.
		if (l == null) {
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_DEVICE_TX_INDEX, null);
		} else {
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_DEVICE_TX_INDEX, mHandler);
		}
		mActionReceivedListener = l;
	}
	public void setResponseActionListener(onResponseActionListener l)
	{
		// All four control-point setters share one index, so passing null to any of them detaches
		// the handler for the response, new-device, device-removed and server-info listeners
		// alike, even though their slots stay set.
		if (l == null) {
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_CONTROLPOINT_TX_INDEX, null);
		} else {
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_CONTROLPOINT_TX_INDEX, mHandler);
		}
		mResponseActionListener = l;
	}
	public void setNewDeviceListener(onNewDeviceListener l)
	{
		if (l == null) {
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_CONTROLPOINT_TX_INDEX, null);
		} else {
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_CONTROLPOINT_TX_INDEX, mHandler);
		}
		mNewDeviceListener = l;
	}
	public void setDelDeviceListener(onDelDeviceListener l)
	{
		if (l == null) {
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_CONTROLPOINT_TX_INDEX, null);
		} else {
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_CONTROLPOINT_TX_INDEX, mHandler);
		}
		mDelDeviceListener = l;
	}
	public void setGetServerInfoListener(onGetServerInfoListener l)
	{
		if (l == null) {
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_CONTROLPOINT_TX_INDEX, null);
		} else {
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_CONTROLPOINT_TX_INDEX, mHandler);
		}
		mGetServerInfoListener = l;
	}
	public void setGetDeviceNetInfoListener(onGetDeviceNetInfoListener l)
	{
		if(l == null){
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_DEVICE_TX_INDEX, null);
		}else{
			TXServiceControl.getInstance(context).setHandler(TXManager.UPNP_DEVICE_TX_INDEX, mHandler);
		}
		mGetDeviceNetInfoListener = l;
	}
	
	/**
	 * Only stores the listener; no handler is attached here, so events reach it only while another
	 * setter has attached the handler.
	 */
	public void setEventReceiveListener( onReceiveEventListener l )
	{
		mReceiveEventListener = l;
	}
	public void setUpnpEventExListener( onUpnpEventExListener l )
	{
		mUpnpEventExListener = l;
	}
}
