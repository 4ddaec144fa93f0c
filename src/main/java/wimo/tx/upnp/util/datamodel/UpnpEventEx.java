/*
 * Holds one UPnP event notification: the device UDN, the service id, an optional LastChange
 * namespace and an ordered list of event properties. It converts that data to and from XML.
 * fromString reads a propertyset document. Each plain child tag there becomes a name/value
 * property, and the text of a LastChange tag is parsed again as its own XML document whose tags
 * become elements with attribute maps. toString writes a flat event document from the same list,
 * with one eventItem per property. Setters ignore null or empty input, and getters turn an unset
 * field into an empty string on first read.
 */
package wimo.tx.upnp.util.datamodel;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class used to store/retrieve the UPnP Event in/from an XML string
 * 
 * 
 */
public class UpnpEventEx {

	private final static String TAG = "UpnpEventEx";

	private String mUDN = null;

	private String mServiceId = null;

	private String mNameSpace = null;

	private List<UpnpEventProperty> mEventPropertyList = new ArrayList<UpnpEventProperty>();

	/**
	 * Leaves every field unset; fromString uses this constructor and fills the fields while it
	 * parses.
	 */
	public UpnpEventEx() {

	}

	/**
	 * A null or empty id is logged and ignored, so the service id stays null.
	 */
	public UpnpEventEx(String serviceId) {
		if ((serviceId == null) || (serviceId.isEmpty()) == true) {
			Log.e(TAG, "UpnpEventEx serviceId must not be null or empty!");
		} else {
			mServiceId = serviceId;
		}
	}

	/**
	 * A rejected value keeps the previous UDN, so a blank deviceUDN tag in fromString leaves the
	 * UDN unset.
	 */
	public void setUDN(String udn) {
		if ((udn == null) || (udn.isEmpty()) == true) {
			Log.e(TAG, "setUDN udn must not be null or empty!");
		} else {
			mUDN = udn;
		}
	}

	/**
	 * Replaces a null field with an empty string and stores it, so the field is never null after
	 * the first call.
	 */
	public String getUDN() {
		if (mUDN == null)
			mUDN = "";
		return mUDN;
	}

	public void setServiceId(String serviceId) {
		if ((serviceId == null) || (serviceId.isEmpty()) == true) {
			Log.e(TAG, "setServiceId serviceId must not be null or empty!");
		} else {
			mServiceId = serviceId;
		}
	}

	public String getServiceId() {
		if (mServiceId == null)
			mServiceId = "";
		return mServiceId;
	}

	/**
	 * fromString calls this with the namespace of the LastChange Event tag, so an empty namespace
	 * there leaves the field unchanged.
	 */
	public void setNameSpace(String nameSpace) {
		if ((nameSpace == null) || (nameSpace.isEmpty()) == true) {
			Log.e(TAG, "setServiceId nameSpace must not be null or empty!");
		} else {
			mNameSpace = nameSpace;
		}
	}

	/**
	 * Calling this on an object with no namespace makes the field non-null, so toString then also
	 * writes an empty nameSpace element.
	 */
	public String getNameSpace() {
		if (mNameSpace == null)
			mNameSpace = "";
		return mNameSpace;
	}

	/**
	 * Keeps insertion order, which toString follows when it writes eventItem entries.
	 */
	public void addEventProperty(UpnpEventProperty eventProperty) {
		mEventPropertyList.add(eventProperty);
	}

	/**
	 * Returns the live list, so callers that add or remove entries change what toString writes.
	 */
	public List<UpnpEventProperty> getEventPropertyList() {
		return mEventPropertyList;
	}

	/**
	 * TextUtils.htmlEncode replaces ampersands, angle brackets and quotes with entities; null is
	 * passed through, and String.format then prints it as the word null.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		return TextUtils.htmlEncode(value);
	}

	/**
	 * Returns null when the list is empty. Otherwise it returns a single-line document with an
	 * event root, a serviceID element, an optional nameSpace element and then the eventItem
	 * entries.
	 */
	@Override
	public String toString() {
		String xml = "";

		final int eventPropertyListLength = mEventPropertyList.size();
		if (eventPropertyListLength != 0) {
			xml = xml + "<?xml version='1.0' encoding='utf-8' ?>";
			xml = xml + "<event>";
			// An unset service id goes through %s, which writes the text null.
			xml = xml + String.format("<%s>%s</%s>", "serviceID", mServiceId,
					"serviceID");

			if (mNameSpace != null) {
				xml = xml + String.format("<%s>%s</%s>", "nameSpace",
						mNameSpace, "nameSpace");
			}

			for (int i = 0; i < eventPropertyListLength; i++) {
				UpnpEventProperty eventProperty = mEventPropertyList.get(i);
				String variableName = eventProperty.getVariableName();

				// For a LastChange property, each stored element becomes one eventItem holding its
				// name tag and one tag per map entry. For example, element Volume with
				// {channel=Master, val=20} gives
				// <eventItem><name>Volume</name><channel>Master</channel><val>20</val></eventItem>,
				// and the map's iteration order decides the tag order.
				if (variableName.equalsIgnoreCase("LastChange")) {
					xml = xml
							+ String.format("<%s>%s</%s>", "VariableName",
									variableName, "VariableName");
					List<UpnpEventElement> propertyList = eventProperty
							.getProperties();
					final int propertyListLength = propertyList.size();
					for (int j = 0; j < propertyListLength; j++) {
						UpnpEventElement elements = propertyList.get(j);
						Map<String, String> element = elements.getElements();

						xml = xml + String.format("<%s>", "eventItem");
						xml = xml
								+ String.format("<%s>%s</%s>", "name",
										elements.getName(), "name");

						Iterator<Entry<String, String>> iterator = element
								.entrySet().iterator();

						while (iterator.hasNext()) {
							Entry<String, String> entry = iterator.next();
							String name = entry.getKey();
							String value = entry.getValue();
							xml = xml
									+ String.format("<%s>%s</%s>", name, escapeXml(value),
											name);
						}
						xml = xml + String.format("</%s>", "eventItem");

					}
					// Ends the property loop, so properties after the first LastChange one are not
					// written.
					break;
				} else {
					// For name TransportState and value PLAYING this writes
					// <eventItem><TransportState>PLAYING</TransportState></eventItem>.
					String name = eventProperty.getVariableName();
					String value = eventProperty.getVariableValue();
					xml = xml + String.format("<%s>", "eventItem");
					xml = xml + String.format("<%s>%s</%s>", name, escapeXml(value), name);
					xml = xml + String.format("</%s>", "eventItem");
				}
			}

			xml = xml + String.format("</%s>", "event");
		} else {
			xml = null;
		}

		return xml;
	}

	/**
	 * Returns null for null or empty input or when no propertyset tag appears. If parsing throws,
	 * it still returns the object built so far, because the catch only prints the stack trace.
	 * Being static synchronized, all calls are serialized on the class.
	 */
	public synchronized static UpnpEventEx fromString(String xml) {
		UpnpEventEx ret = null;

		if ((xml != null) && (xml.isEmpty() == false)) {
			Log.d(TAG, "UpnpEventEx fromString into  " + xml);
			StringReader stringReader = null;
			StringReader stringReader_LastChange = null;
			XmlPullParser xmlPullParser = null;
			XmlPullParser xmlPullParser_LastChange = null;
			stringReader = new StringReader(xml);
			xmlPullParser = Xml.newPullParser();

			try {

				Log.d(TAG, "try UpnpEventEx");

				// Stays true until the first propertyset tag is met, and every earlier start tag
				// is skipped. This also means ret is set before any branch below uses it.
				boolean first_flag = true;

				xmlPullParser.setInput(stringReader);

				// Skip the first part.
				xmlPullParser.next();
				// The preceding next() moves past START_DOCUMENT, so the loop starts on the first
				// real event.
				int eventType = xmlPullParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG: {
						String variableName = xmlPullParser.getName();
						Log.d(TAG, "variableName:" + variableName);

						if (variableName == null) {
							break;
						}

						// Accept only "property set" as the first tag.
						if (first_flag == true) {
							if (variableName.equalsIgnoreCase("propertyset")) {
								first_flag = false;
								ret = new UpnpEventEx();
							}
							break;
						}

						// doesn't accept "property" or "propertyset".
						if ((variableName.equalsIgnoreCase("propertyset"))
								|| (variableName.equalsIgnoreCase("property"))) {
							break;
						}

						// Check UDN.
						if (variableName.equalsIgnoreCase("deviceUDN")) {
							// nextText leaves the parser on the END_TAG of deviceUDN, so the
							// next() at the bottom of the loop moves past it.
							String deviceUDN = xmlPullParser.nextText();
							Log.d(TAG, " deviceUDN: " + deviceUDN);
							ret.setUDN(deviceUDN);
							break;
						}
						// nextText needs an element that holds only text. A tag with child
						// elements makes it throw, which ends parsing through the catch with the
						// properties read so far.
						String eventValue = xmlPullParser.nextText();
						Log.d(TAG, "____" + variableName + "___" + eventValue);

						if (eventValue == null) {
							eventValue = "";
						}
						if (!variableName.equalsIgnoreCase("LastChange")) {
							UpnpEventProperty eventProperty = new UpnpEventProperty();
							eventProperty.setVariableName(variableName);
							eventProperty.setVariableValue(eventValue);
							Log.d(TAG, " name: " + variableName + "      value:"
									+ eventValue);
							ret.addEventProperty(eventProperty);
							break;
						} else {
							Log.d(TAG,
									" receive LastChang Event data, need to handle!");

							UpnpEventProperty eventProperty = new UpnpEventProperty();
							eventProperty.setVariableName("LastChange");

							// The LastChange text is parsed as a separate document; the reader and
							// parser for it are created at most once per fromString call.
							if (stringReader_LastChange == null) {
								stringReader_LastChange = new StringReader(
										eventValue);
							}

							if (xmlPullParser_LastChange == null) {
								xmlPullParser_LastChange = Xml.newPullParser();
							}

							xmlPullParser_LastChange
									.setInput(stringReader_LastChange);
							xmlPullParser_LastChange.next();

							int event_type = xmlPullParser_LastChange
									.getEventType();

							while (event_type != XmlPullParser.END_DOCUMENT) {
								switch (event_type) {
								case XmlPullParser.START_DOCUMENT:
									break;

								case XmlPullParser.START_TAG: {

									String tag = xmlPullParser_LastChange
											.getName();

									// The Event wrapper contributes only its namespace URI and
									// adds no element.
									if (tag.equalsIgnoreCase("Event")) {

										String nameSpace = xmlPullParser_LastChange
												.getNamespace();
										ret.setNameSpace(nameSpace);
										break;
									}

									// Every other start tag, at any depth, becomes one element.
									// For example, <Volume channel="Master" val="20"/> gives
									// element Volume with map {channel=Master, val=20}, and a tag
									// without attributes is still added, with no map.
									UpnpEventElement eventElement = new UpnpEventElement();
									eventElement.setName(tag);

									int attributeCount = xmlPullParser_LastChange
											.getAttributeCount();

									Log.d(TAG, "attributeCount:    "
											+ attributeCount);

									if (attributeCount > 0) {
										Map<String, String> attribute = new HashMap<String, String>();
										for (int i = 0; i < attributeCount; i++) {
											String attrName = xmlPullParser_LastChange
													.getAttributeName(i);
											String attrValue = xmlPullParser_LastChange
													.getAttributeValue(i);
											Log.d(TAG, "attrName:    "
													+ attrName
													+ "        attrValue:    "
													+ attrValue);
											attribute.put(attrName, attrValue);
										}
										eventElement.addElementItem(attribute);
									}
									eventProperty.addPropertyItem(eventElement);
								}
									break;

								default:
									break;
								}
								event_type = xmlPullParser_LastChange.next();
							}

							if (ret != null) {
								ret.addEventProperty(eventProperty);
							}
						}

					}
						break;

					default:
						break;
					}

					// Go with next.
					eventType = xmlPullParser.next();

				}
			}

			catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// Closes the reader for the outer document whether or not parsing succeeded.
					stringReader.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

			Log.d(TAG, "UpnpEventEx fromString exit");
		}
		return ret;
	}
}
