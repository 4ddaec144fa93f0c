/*
 * Holds one UPnP action call: an action name, an optional service type and device UDN, and a map
 * of named argument strings. fromString builds it from an XML action body: the first element gives
 * the action, and each later element gives a name/value argument. obtainActionResponse then starts
 * the matching UpnpActionResponse with the same name and service type. Arguments are kept in a
 * HashMap, so a repeated name keeps only its last value and insertion order is lost.
 */
package wimo.tx.upnp.util.affair;

import android.util.Xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class UpnpActionRequest {

	private String mActionName;
	private String mServiceType = null;
	private String mUDN = null;
	/**
	 * Maps argument name to text value. getActionArgumentList returns this same map, so a caller
	 * that changes that map changes this request.
	 */
	private Map<String, String> mActionArgumentList;

	public UpnpActionRequest() {
		mActionName = "";
		mActionArgumentList = new HashMap<String, String>();
	}

	public UpnpActionRequest(String actionName) {
		mActionName = actionName;
		mActionArgumentList = new HashMap<String, String>();
	}

	public UpnpActionRequest(String actionName, String serviceType, String UDN) {
		mActionName = actionName;
		mServiceType = serviceType;
		mUDN = UDN;
		mActionArgumentList = new HashMap<String, String>();
	}

	public String getServiceType() {
		return mServiceType;
	}

	public void setServiceType(String serviceType) {
		this.mServiceType = serviceType;
	}

	/**
	 * Replaces a null UDN with "" and keeps it, so this getter never returns null.
	 */
	public String getUDN() {
		if (mUDN == null)
			mUDN = "";
		return mUDN;
	}

	public void setUDN(String UDN) {
		this.mUDN = UDN;
	}

	public void setActionName(String actionName) {
		mActionName = actionName;
	}

	public void addActionArgument(String key, String value) {
		mActionArgumentList.put(key, value);
	}

	/**
	 * Gives "" for a name that was never added, so a caller asking for a missing argument gets no
	 * null.
	 */
	public String getActionArgumentValue(String key) {
		if (mActionArgumentList.containsKey(key))
			return mActionArgumentList.get(key);
		return "";
	}

	public String getActionName() {
		return mActionName;
	}

	public Map<String, String> getActionArgumentList() {
		return mActionArgumentList;
	}

	/**
	 * @return a response for this action, set to the normal (0) result.
	 */
	public UpnpActionResponse obtainActionResponse() {
		UpnpActionResponse response = new UpnpActionResponse(mActionName);
		response.setServiceType(mServiceType);
		response.setExecutionResult(0);
		return response;
	}

	/**
	 * Returns null for null or empty input, or when parsing fails before the first element. On a
	 * later parse error the exception is printed and the request built so far is returned.
	 */
	public static UpnpActionRequest fromString(String requestStr) {
		UpnpActionRequest request = null;

		if (requestStr != null && !requestStr.isEmpty()) {

			StringReader sReader = new StringReader(requestStr);
			XmlPullParser xmlParser = Xml.newPullParser();
			boolean firstElement = true;

			try {
				xmlParser.setInput(sReader);
				int type = xmlParser.getEventType();

				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:

						String name = xmlParser.getName();
						if (firstElement) {
							// the first element names the action, its namespace is the service type
							request = new UpnpActionRequest(name);

							String serviceType = xmlParser.getNamespace();
							request.setServiceType(serviceType);
							firstElement = false;
						} else {
							if (request == null)
								break;
							// nextText reads the element's text and moves to its end tag, so
							// <Volume>5</Volume> adds Volume=5. An element with child elements
							// makes it throw, which ends the whole parse.
							String value = xmlParser.nextText();
							if (value == null) {
								value = "";
							}
							request.addActionArgument(name, value);
						}

						break;

					default:

						break;
					}
					type = xmlParser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					sReader.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return request;

	}

}
