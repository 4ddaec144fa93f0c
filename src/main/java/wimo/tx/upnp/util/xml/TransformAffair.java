/*
 * Converts between XML strings and UPnP action, response, device and config beans using Android's
 * XmlPull parser and serializer. Each public transform method hands off to a private worker. The
 * parsers walk start tags, taking the first tag as the action or response name and later tags as
 * name/value pairs, while the serializers write a flat Body of text elements. Parse and write
 * errors are printed and swallowed, so callers get null, a partly filled bean or partial XML
 * instead of an exception.
 */
package wimo.tx.upnp.util.xml;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import wimo.tx.upnp.util.affair.UpnpActionRequest;
import wimo.tx.upnp.util.affair.UpnpActionResponse;
import wimo.tx.upnp.util.datamodel.UpnpConfig;
import wimo.tx.upnp.util.datamodel.UpnpDevice;
import wimo.tx.upnp.util.datamodel.UpnpService;

public class TransformAffair {
	private static final String TAG = "TransformAffair";
	/**
	 * Holds the request built by parserXML; being static, every call to transformXMLToRequest
	 * writes this same field.
	 */
	private static UpnpActionRequest request;

	/**
	 * Transform a local xml string to an UpnpActionRequest bean; <br>
	 * 
	 * @param xmlString
	 *            : the xml string. <br>
	 * @return UpnpActionRequest. <br>
	 */
	public static UpnpActionRequest transformXMLToRequest(String xmlString) {
		UpnpActionRequest req = parserXML(xmlString);
		return req;
	}

	/**
	 * Transform a local UpnpActionResponse bean to a cML string; <br>
	 * 
	 * @param response
	 *            : will be transformed to a cML. <br>
	 * @return cML. <br>
	 */
	public static String transformResponseToCML(UpnpActionResponse response) {
		String xmlResponse = createResponseXml(response);
		return xmlResponse;
	}
	
	/*-------------Transform begin-------------*/

	/**
	 * 实现Xml字符串的解析,返回一个UpnpActionRequest对象
	 * 
	 * @param xmlString
	 *            String--xml字符串
	 * @return UpnpActionRequest--得到的一个对象
	 */
	private static UpnpActionRequest parserXML(String xmlString) {
		StringReader xmlStream = new StringReader(
				xmlString);
		XmlPullParser parser = Xml.newPullParser();
		// The first start tag names the action; every later start tag, at any depth, is read as an
		// argument.
		boolean first_flag = true; // 标志当前未取到<Body>
		// Reset so that an input with no start tag returns null instead of the previous call's
		// request.
		request = null;

		try {
			// 初始化并开始解析XML字符串
			parser.setInput(xmlStream);
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: // 起始节点
					String tagName = parser.getName();

					// 因为第一个<Body>标签名为ActionName，所以要将这个<ActionName></ActionName>单独
					// 为其进行一次分块解析
					if (first_flag) {
						// For <Play><Speed>1</Speed></Play> this creates action Play, and the next
						// start tag then adds argument Speed with value 1.
						request = new UpnpActionRequest(tagName);
						String str = parser.getNamespace();
						request.setServiceType(str);
						first_flag = false; // 已取到<Body>
					} else {
						// nextText reads the element's text and moves past its end tag; an
						// argument element that contains child elements makes it throw, which ends
						// the parse in the outer catch.
						request.addActionArgument(tagName, parser.nextText());
					}
					break; // 开始标签处理结束

				case XmlPullParser.END_TAG:

					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (xmlStream != null) {
				try {
					xmlStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// After a parse error this can be a request holding only the arguments read before the
		// failure.
		return request;
	}

	/**
	 * 实现UpnpActionResponse对象的解析,返回构造好的XML格式字符串
	 * 
	 * @param response
	 *            UpnpActionResponse--为响应对象
	 * @return String--返回构造好的XML
	 */
	private static String createResponseXml(UpnpActionResponse response) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String responseXML = "";

		try {
			serializer.setOutput(writer);
			// Writes ActionName, serviceType and ActionResult before the arguments; String.valueOf
			// turns a null service type or result into the text "null".
			serializer.startDocument(null, null);
			{
				serializer.startTag("", "Body");
				{
					serializer.startTag("", "ActionName");
					serializer.text(response.getResponseActionName());
					serializer.endTag("", "ActionName");

					serializer.startTag("", "serviceType");
					serializer.text(String.valueOf(response.getServiceType()));
					serializer.endTag("", "serviceType");

					serializer.startTag("", "ActionResult");
					serializer.text(String.valueOf(response
							.getExecutionResult()));
					serializer.endTag("", "ActionResult");

					// 构造Response响应的<key,value>的argument值
					Map<String, String> argsList = response
							.getResponseActionArgumentList();
					Iterator<String> itor = argsList.keySet().iterator();
					while (itor.hasNext()) {
						String key = itor.next();
						// A null key cannot name an element, so that entry is skipped; a null
						// value is written as an empty element instead.
						if (key == null) {
							continue;
						}

						String value = argsList.get(key);
						if (value == null) {
							value = "";
						}

						serializer.startTag("", key);
						serializer.text(value);
						serializer.endTag("", key);
					}
				}
				serializer.endTag("", "Body");
			}
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a serializer error the writer still holds what was written before the failure, so
		// a truncated document can be returned.
		responseXML = writer.toString();
		if (writer != null) {
			try {
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return responseXML;

	}

	/**
	 * Transform a local xml string to an UpnpActionResponse bean; <br>
	 * 
	 * @param xmlString
	 *            : the xml string. <br>
	 * @return UpnpActionResponse. <br>
	 */
	public static UpnpActionResponse transformXMLToResponse(String xmlString) {
		UpnpActionResponse resp = parserXMLToResponse(xmlString);
		return resp;
	}

	/**
	 * 实现xml字符串的解析,返回一个UpnpActionResponse对象
	 * 
	 * @param xmlStr
	 *            String--要解析的xml字符串
	 * @return UpnpActionResponse--xml字符串构造的对象
	 */
	private static UpnpActionResponse parserXMLToResponse(String xmlStr) {
		UpnpActionResponse response = null;
		StringReader stringReader = new StringReader(xmlStr);
		XmlPullParser parser = Xml.newPullParser();
		String tagName;
		boolean first_flag = true;
		try {
			parser.setInput(stringReader);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (first_flag) {
						// 第一个标签名去掉"Response"后作为动作名
						String spareObjectNmae = tagName.replace("Response", "");
						response = new UpnpActionResponse(spareObjectNmae);
						first_flag = false;
						String namespace = parser.getNamespace();
						response.setServiceType(namespace);
					} else {
						// Each later element is stored as a property with its text; an element
						// with children makes nextText throw and ends the parse.
						response.addActionProperty(tagName, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stringReader != null) {
				stringReader.close();
			}
		}
		return response;
	}


	/**
	 * 解析设备描述xml,将rootXml转换为一个本地设备对象
	 * 
	 * @param rootXml
	 *            String
	 * @return UpnpDevice
	 */
	public static UpnpDevice transformXMLToDevice(String rootXml) {
		UpnpDevice device = parserRootXml(rootXml);
		return device;
	}


	/**
	 * Actually doing to parse the root xml file.
	 * 
	 * @param rootXml
	 * @return UpnpDevice
	 */
	private static UpnpDevice parserRootXml(String rootXml) {
		UpnpDevice device = null;
		UpnpService service = null;
		StringReader stringReader = new StringReader(rootXml);
		XmlPullParser parser = Xml.newPullParser();

		// True while inside serviceList: start tags there build services, and start tags outside
		// it fill the device.
		boolean bIsService = false;
		try {
			parser.setInput(stringReader);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = "";
				switch (eventType) {
				case XmlPullParser.START_TAG:// 开始标签
					tag = parser.getName();
					if (tag == null) {
						Log.e(TAG, "tag == null");
						break;
					}
					if (bIsService) {
						// Tag names are matched case-insensitively; each service start tag opens a
						// fresh UpnpService that gathers its child elements until its end tag.
						if (tag.equalsIgnoreCase("service")) {
							service = new UpnpService();
						} else {
							service.addProperty(tag, parser.nextText());
						}
					} else {
						if (tag.equalsIgnoreCase("device")) {
							// Each device start tag replaces the current device, so with nested
							// device elements the last one started is returned, holding only what
							// was read after it.
							device = new UpnpDevice();
						} else if (tag.equalsIgnoreCase("serviceList")) {
							bIsService = true;
						} else if (tag.equalsIgnoreCase("location")) {
							String location = parser.nextText();
							device.setLocation(location);
							Log.i(TAG, "location : " + location);
						} else {
							// Wrapper elements with children make nextText throw; the exception is
							// logged here, so parsing goes on with the next event.
							try {
								String str = parser.nextText();
								if (str == null) {
									Log.e(TAG, "str == null");
									str = "";
								}
								device.addProperty(tag, str);
							} catch (Exception e) {
								Log.e(TAG, "Do not support now. tag:" + tag);
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:// 结束标签
					tag = parser.getName();
					if (tag == null) {
						Log.e(TAG, "tag == null");
						break;
					}
					// A finished service is attached to the device and the reference is cleared,
					// so the next service start builds a new object.
					if (tag.equalsIgnoreCase("service")) {
						if (service != null) {
							device.addService(service);
							service = null;
						}
					} else if (tag.equalsIgnoreCase("serviceList")) {
						bIsService = false;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null if no device tag was seen; after an error caught by the outer handler, it is the
		// device as filled so far.
		return device;
	}

	/**
     * 转换UpnpConfig为XML
     * 
     * @param config UpnpConfig
     * @return String
     */
    public static String transformConfigToStr(UpnpConfig config) {
        String cfg = "";

        cfg = createConfigXml(config);

        return cfg;
    }

    /**
     * 实现一个config对象到XML格式字符串的转换
     * 
     * @param config UpnpConfig
     * @return String
     */
    private static String createConfigXml(UpnpConfig config) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String svalue = "";
        
        try {
            serializer.setOutput(writer);

            serializer.startDocument(null, null);
            serializer.startTag("", "Body");
            
            // Each map entry becomes one element named by its key, with its value as text; unlike
            // createResponseXml, null keys and values are not filtered out.
            Map<String, String> map = config.getCfgMap();
            Iterator<String> itor = map.keySet().iterator();
            while (itor.hasNext()) {
                String key = itor.next();
                serializer.startTag("", key);
                
                svalue = map.get(key);
                serializer.text(svalue);
                serializer.endTag("", key);

            }
            
            serializer.endTag("", "Body");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // svalue now holds the document; after a serializer error it holds only what was written
        // before the failure.
        svalue = writer.toString();
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return svalue;
    }


}
