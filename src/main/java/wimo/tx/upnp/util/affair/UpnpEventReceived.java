/*
 * Parses a UPnP event notification into a map from state variable names to text values. fromString
 * ignores every element until a propertyset element appears. After that it records the text of
 * each later element, except propertyset and property wrappers, deviceUDN and LastChange. All of
 * these name checks ignore case, and a repeated variable keeps its last value.
 */
package wimo.tx.upnp.util.affair;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class UpnpEventReceived {

	private Map<String, String> mEventValueList;
	final static String TAG = "UpnpEventReceived";

	private String mName;

	public UpnpEventReceived() {
		mEventValueList = new HashMap<String, String>();
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void addEventValue(String key, String value) {
		mEventValueList.put(key, value);
	}

	public Map<String, String> getEventValueList() {
		return mEventValueList;
	}


	/**
	 * Returns null for null or empty input, or when no propertyset element appears. A parse error
	 * is printed and ends the parse, keeping what was collected so far.
	 */
	public static UpnpEventReceived fromString(String reponseStr) {
		UpnpEventReceived response = null;

		if (reponseStr != null && !reponseStr.isEmpty()) {
			StringReader sReader = new StringReader(reponseStr);
			XmlPullParser xmlParser = Xml.newPullParser();
			boolean  isPropertySet = true;

			try {
				Log.d(TAG, "try UpnpEventReceived");
				xmlParser.setInput(sReader);
				// Moves past the start-of-document event, so the loop begins at the first tag.
				xmlParser.next();
				int type = xmlParser.getEventType();

				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:

						String variableName = xmlParser.getName();
						Log.d(TAG, "variableName" + variableName);
						if (variableName != null) {
							if (isPropertySet == true) {
								// nothing is collected until the propertyset element is seen
								if (variableName.equalsIgnoreCase("propertyset")) {
									response = new UpnpEventReceived();
									isPropertySet = false;
								}
							} else {
								if (!variableName.equalsIgnoreCase("propertyset")
										&& !variableName
												.equalsIgnoreCase("property")) {
									if (variableName
											.equalsIgnoreCase("deviceUDN")) {
										String deviceUDN = xmlParser.nextText();
										Log.d(TAG, "deviceUDN" + deviceUDN);
									}

									else {
										// For example, <Volume>20</Volume> inside a property
										// element adds Volume=20. An element with child elements
										// makes nextText throw, which ends the parse.
										String variableValue = xmlParser
												.nextText();
										Log.i(TAG, "____" + variableName + "___"
												+ variableValue);
										if (variableValue == null) {
											variableValue = "";
										}
										if (!variableName.equalsIgnoreCase("LastChange")) {
											response.addEventValue(variableName,
												variableValue);
										} else {
											Log.i(TAG, " receive LastChang Event data, need to handle!");
										}
										
									}
								}
							}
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
		return response;
	}
}
