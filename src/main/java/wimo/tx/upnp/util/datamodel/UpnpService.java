/*
 * Holds a service's description properties, which UpnpXmlUtil writes out as the child elements of
 * a service element.
 */
package wimo.tx.upnp.util.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A service of a device description (serviceType, serviceId, SCPDURL, controlURL, eventSubURL);
 * with no SCPD XML of its own, its description is generated from these properties.
 */
public class UpnpService {
	/**
	 * Keeps insertion order, so elements come out in addProperty call order; a repeated name
	 * replaces the value but keeps its first position.
	 */
	private Map<String, String> mPropertyList = new LinkedHashMap<String, String>();
	private String mXmlString;

	public void addProperty(String name, String value) {
		mPropertyList.put(name, value);
	}

	public Map<String, String> getPropertyList() {
		return mPropertyList;
	}

	public String getXmlString() {
		return mXmlString;
	}
}
