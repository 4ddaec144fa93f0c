/*
 * Holds the result of a UPnP action: an action name, a service type, a numeric execution result (0
 * unless set) and a map of named output values. toString writes these as a Body XML document.
 * formString builds an instance from a reply whose first element is the action name with
 * "Response" appended. Values are kept in a HashMap, so a repeated name keeps its last value and
 * toString writes them in no fixed order.
 */
package wimo.tx.upnp.util.affair;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * @see
 * 		<p>
 *      name: actionName
 *      <p>
 *      type: String<br>
 *      This is a necessary property, it is like the key to it's attribute
 *      actionArgumentList.
 */
public class UpnpActionResponse {
	private static final String TAG = "UpnpActionResponse";
	private String mActionName;
	private String mServiceType = null;
	/**
	 * Execution result code. Both constructors set it to 0; setExecutionResult or an
	 * actionResponseCode element read by formString can change it.
	 */
	private int mResultExecut;
	private String mUDN = null;
	private Map<String, String> mActionArgumentList;

	public UpnpActionResponse() {
		mResultExecut = 0;
		mActionName = "";
		mActionArgumentList = new HashMap<String, String>();
	}

	public UpnpActionResponse(String actionName) {
		mActionName = actionName;
		mResultExecut = 0;
		mActionArgumentList = new HashMap<String, String>();
	}

	/**
	 * @return the mUDN
	 */
	public String getmUDN() {
		// Stores "" in place of a null UDN, so this getter never returns null.
		if (mUDN == null)
			mUDN = "";
		return mUDN;
	}

	/**
	 * @param mUDN
	 *            the mUDN to set
	 */
	public void setmUDN(String mUDN) {
		this.mUDN = mUDN;
	}

	/**
	 * @return the mServiceType
	 */
	public String getServiceType() {
		return mServiceType;
	}

	/**
	 * @param serviceType
	 *            the service type to set
	 */
	public void setServiceType(String serviceType) {
		this.mServiceType = serviceType;
	}

	/**
	 * @param actionName
	 *            the actionName to set
	 */
	public void setResponseActionName(String actionName) {
		this.mActionName = actionName;
	}

	public void addActionProperty(String actionPropertyName,
			String actionPropertyValue) {
		mActionArgumentList.put(actionPropertyName, actionPropertyValue);
	}

	public int getExecutionResult() {
		return mResultExecut;
	}

	public void setExecutionResult(int level) {
		mResultExecut = level;
	}

	public Map<String, String> getResponseActionArgumentList() {
		return mActionArgumentList;
	}

	public String getResponseActionName() {
		return mActionName;
	}

	/**
	 * Returns null for an absent name, unlike UpnpActionRequest.getActionArgumentValue, which
	 * returns "".
	 */
	public String getActionArgumentVlue(String actionArgument) {
		return mActionArgumentList.get(actionArgument);
	}

	@Override
	public String toString() {
		// Stays null, and null is returned, when the action name is null or empty or when
		// serialization throws.
		String responseStr = null;
		if (mActionName != null && !mActionName.isEmpty()) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {

				serializer.setOutput(writer);
				serializer.startDocument(null, null);
				// For example, action Play, service type st, result 0 and argument Speed=1 give a
				// Body holding ActionName Play, serviceType st and ActionResult 0, followed by
				// Speed 1. serviceType is left out when it is null.
				serializer.startTag("", "Body");
				serializer.startTag("", "ActionName");
				serializer.text(mActionName);
				serializer.endTag("", "ActionName");
				if (mServiceType != null) {
					serializer.startTag("", "serviceType");
					serializer.text(mServiceType);
					serializer.endTag("", "serviceType");
				}

				serializer.startTag("", "ActionResult");
				serializer.text(String.valueOf(mResultExecut));
				serializer.endTag("", "ActionResult");
				for (String mKey : mActionArgumentList.keySet()) {
					String mValue = mActionArgumentList.get(mKey);

					// A null or empty key cannot be an element name, so such entries are skipped.
					// A null value is written as empty text.
					if (mKey == null || mKey.isEmpty()) {
						continue;
					}
					serializer.startTag("", mKey);
					if (mValue == null) {
						mValue = "";
					}
					serializer.text(mValue);
					serializer.endTag("", mKey);
				}

				serializer.endTag("", "Body");
				serializer.endDocument();
				responseStr = writer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sits outside the try, so the writer is closed whether serialization succeeded or
			// threw.
			try {
				writer.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return responseStr;
	}

	/**
	 * Returns null for null or empty input. On a parse error the exception is printed and whatever
	 * was parsed so far is returned.
	 */
	public static UpnpActionResponse formString(String responseStr) {
		UpnpActionResponse response = null;

		if (responseStr != null && !responseStr.isEmpty()) {
			StringReader reader = new StringReader(responseStr);
			XmlPullParser xmlParser = Xml.newPullParser();
			boolean isActionResponse = true;

			try {
				xmlParser.setInput(reader);
				int type = xmlParser.getEventType();

				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:

						String name = xmlParser.getName();
						// replace removes every occurrence of "Response", so GetVolumeResponse
						// becomes the action GetVolume.
						if (isActionResponse) {
							// the first element is "<action>Response", its namespace is the service type
							response = new UpnpActionResponse(name.replace(
									"Response", ""));
							String serviceType = xmlParser.getNamespace();
							response.setServiceType(serviceType);
							isActionResponse = false;
						} else {
							if (response == null)
								break;
							String value = xmlParser.nextText();
							// The code is also stored below as an ordinary property. If its text
							// is not an integer, for example "OK", parseInt throws and the error
							// is logged. The result then keeps its previous value, which is 0
							// unless set earlier.
							if ("actionResponseCode".equals(name)) {
								try {
									response.setExecutionResult(Integer
											.parseInt(value));

								} catch (Exception e) {

									Log.e(TAG,
											response.getResponseActionName()
													+ "actionResponseCode parser happen "
													+ e.toString() + "!");

									e.printStackTrace();
								}
							}
							if (value == null) {
								value = "";
							}

							response.addActionProperty(name, value);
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
					reader.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

		}
		return response;
	}
}
