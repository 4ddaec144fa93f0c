/*
 * Converts between the device model and description XML. Config building and parsing of found
 * devices go to TransformAffair, while local device and service descriptions are written here with
 * XmlSerializer in the UPnP device namespace. Both writers share writeService and writeElement, so
 * a service element looks the same on its own as inside a device's serviceList. They return the
 * document's bytes, or null when serialization throws.
 */
package wimo.tx.upnp.util.xml;

import android.util.Xml;

import java.io.StringWriter;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import wimo.tx.upnp.util.datamodel.UpnpConfig;
import wimo.tx.upnp.util.datamodel.UpnpDevice;
import wimo.tx.upnp.util.datamodel.UpnpService;

/**
 * The XML the native side exchanges: config, device descriptions and service descriptions.
 */
public class UpnpXmlUtil {
	/**
	 * Set as the default namespace of every element these writers produce.
	 */
	private static final String DEVICE_NAMESPACE = "urn:schemas-upnp-org:device-1-0";
	/** The device description fields a local device may hold, in the order UPnP lists them. */
	private static final String[] DEVICE_FIELDS = { "deviceType", "friendlyName", "manufacturer",
			"manufacturerURL", "modelDescription", "modelName", "modelNumber", "modelURL", "serialNumber",
			"UDN", "UPC", "presentationURL" };

	public static String createConfigXml(UpnpConfig config) {
		return TransformAffair.transformConfigToStr(config);
	}

	/**
	 * Parses a device description found by the control point; null when it holds no device.
	 */
	public static UpnpDevice regeditDevice(String xml) {
		return TransformAffair.transformXMLToDevice(xml);
	}

	/**
	 * The description of a local device, from its properties and services.
	 */
	public static byte[] regeditDevice(UpnpDevice device) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", null);
			serializer.setPrefix("", DEVICE_NAMESPACE);
			serializer.startTag(DEVICE_NAMESPACE, "root");
			serializer.startTag(DEVICE_NAMESPACE, "device");
			// Only the names in DEVICE_FIELDS are written, in that array's order; a property the
			// device lacks is skipped, not written empty.
			for (String field : DEVICE_FIELDS) {
				if (device.getProperty(field) != null) {
					writeElement(serializer, field, device.getProperty(field));
				}
			}
			// serviceList is always written, empty when the device has no services.
			serializer.startTag(DEVICE_NAMESPACE, "serviceList");
			for (UpnpService service : device.getServices()) {
				writeService(serializer, service);
			}
			serializer.endTag(DEVICE_NAMESPACE, "serviceList");
			serializer.endTag(DEVICE_NAMESPACE, "device");
			serializer.endTag(DEVICE_NAMESPACE, "root");
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return writer.toString().getBytes();
	}

	/**
	 * A service element of a local device, from the service's properties.
	 */
	public static byte[] regeditService(UpnpService service) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", null);
			serializer.setPrefix("", DEVICE_NAMESPACE);
			// No root wraps it: the service element is the document's single root.
			writeService(serializer, service);
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return writer.toString().getBytes();
	}

	private static void writeService(XmlSerializer serializer, UpnpService service) throws Exception {
		serializer.startTag(DEVICE_NAMESPACE, "service");
		// Every property is written whatever its name, in the service's insertion order.
		for (Map.Entry<String, String> property : service.getPropertyList().entrySet()) {
			writeElement(serializer, property.getKey(), property.getValue());
		}
		serializer.endTag(DEVICE_NAMESPACE, "service");
	}

	private static void writeElement(XmlSerializer serializer, String name, String value) throws Exception {
		serializer.startTag(DEVICE_NAMESPACE, name);
		// A null value becomes an empty element.
		serializer.text(value == null ? "" : value);
		serializer.endTag(DEVICE_NAMESPACE, name);
	}
}
