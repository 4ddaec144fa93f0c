/*
 * build collects the bean's properties from BeanMapper.toMap into a TreeMap, drops "sign",
 * optionally fills in absent String fields, then writes one escaped element per key in key order
 * and closes with the sign element.
 */
package pay.core;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a bean as the billing server's XML: one element per property, under {@code <request>}
 * for requests, with the signature last. The keys are those of BeanMapper.toMap, which the
 * signature is made from.
 */
public final class XmlBuilder {

    public static String build(Object bean) {
        return build(bean, "request", null, null);
    }

    public static String build(Object bean, String sign) {
        return build(bean, "request", sign, null);
    }

    /** The XML that the host receives in place of a result when its call fails. */
    public static String errorInfoToXml(ErrorInfo errorInfo) {
        return build(errorInfo, "result", null, null);
    }

    /**
     * @param emptyValue written for the properties that are null; null leaves them out
     */
    public static String build(Object bean, String root, String sign, String emptyValue) {
        // The TreeMap orders elements by name, not by declaration: {b: "2", a: "1", sign: "s"}
        // becomes <request><a>1</a><b>2</b><sign>s</sign></request>.
        Map<String, String> values = new TreeMap<String, String>(BeanMapper.toMap(bean));
        values.remove("sign");
        if (emptyValue != null) {
            // getDeclaredFields covers only the bean's own class, so fields inherited from a
            // superclass are never filled.
            for (Field field : bean.getClass().getDeclaredFields()) {
                if (field.getType() == String.class && !values.containsKey(field.getName())) {
                    values.put(field.getName(), emptyValue);
                }
            }
        }
        if (sign == null) {
            // A sign passed in wins; otherwise the bean's own sign property is used, and with
            // neither no sign element is written.
            sign = BeanMapper.toMap(bean).get("sign");
        }
        StringBuilder xml = new StringBuilder("<" + root + ">");
        for (Map.Entry<String, String> entry : values.entrySet()) {
            element(xml, entry.getKey(), entry.getValue());
        }
        if (sign != null) {
            element(xml, "sign", sign);
        }
        return xml.append("</").append(root).append(">").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        // "&" is replaced first so the entities added for "<" and ">" are not escaped a second
        // time; quotes are left as they are.
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
    }
}
