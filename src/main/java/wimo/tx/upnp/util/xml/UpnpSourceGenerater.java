/*
 * Builds the action XML in one pass over the request, with every element in the service type's
 * namespace made the default one so no prefixes appear. Any serializer failure becomes a null
 * result rather than an exception.
 */
package wimo.tx.upnp.util.xml;

import android.util.Xml;

import java.io.StringWriter;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import wimo.tx.upnp.util.affair.UpnpActionRequest;

/**
 * Writes an action request for the native control point: the root element is the action name in
 * the service type's namespace, with the target device's UDN as an attribute, and each argument
 * is a child element (the form UpnpActionRequest.fromString reads back).
 */
public class UpnpSourceGenerater {

	/**
	 * Returns null when the request has no action name or cannot be written.
	 */
	public static String createXml(UpnpActionRequest request) {
		String actionName = request.getActionName();
		if (actionName == null || actionName.isEmpty()) {
			return null;
		}
		// A null service type becomes the empty namespace, so the elements are then written
		// without one.
		String serviceType = request.getServiceType() == null ? "" : request.getServiceType();
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", null);
			// Binding the empty prefix makes the service type the default namespace, so tags carry
			// an xmlns declaration instead of a generated prefix.
			serializer.setPrefix("", serviceType);
			serializer.startTag(serviceType, actionName);
			serializer.attribute("", "UDN", request.getUDN());
			// Arguments are written in the iteration order of the request's argument map.
			for (Map.Entry<String, String> argument : request.getActionArgumentList().entrySet()) {
				serializer.startTag(serviceType, argument.getKey());
				// A null argument value becomes an empty element, so text() never receives null.
				serializer.text(argument.getValue() == null ? "" : argument.getValue());
				serializer.endTag(serviceType, argument.getKey());
			}
			serializer.endTag(serviceType, actionName);
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return writer.toString();
	}
}
