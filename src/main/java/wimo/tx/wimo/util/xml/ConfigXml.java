/*
 * Keeps an in-memory map of the settings read from an XML file in the app's files directory and
 * merges it back on each update. update writes the held values, then the given ones, into the
 * parsed file, saves it and reloads every top-level element into the map, so values passed to
 * update win over those set through the setters. The get*Config methods render fixed key groups
 * from the map, so a setter's change reaches those strings at once but reaches the file only at
 * the next update. getInstance creates one shared instance and loads it with an empty update.
 */
package wimo.tx.wimo.util.xml;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The screen-sharing source's settings, kept in wimoConfig.xml (written with defaults by
 * XmlSourceGenerater). The setters change the values in memory; update also saves them. The
 * native side takes them as "name:value\r\n" lines.
 */
public class ConfigXml {
    private static final String FILE_NAME = "wimoConfig.xml";
    /**
     * Key groups rendered, in array order, by getOpenConfig, getSourceInfoConfig and
     * getStartConfig; keys missing from the map are left out.
     */
    private static final String[] OPEN_KEYS = { "deviceType", "videoFormat", "streamType", "encodeFormat",
            "version", "videoDataType", "fbInputType", "audioDataType" };
    private static final String[] SOURCE_INFO_KEYS = { "machineName", "width", "height", "canvasWidth",
            "canvasHeight" };
    private static final String[] START_KEYS = { "openVideoSession", "openAudioSession", "openControlSession" };

    /**
     * One per process; the Context given to the first getInstance call is the one every later call
     * uses.
     */
    private static ConfigXml instance;

    private final Context mContext;
    private final Map<String, String> mValues = new LinkedHashMap<String, String>();

    private ConfigXml(Context context) {
        mContext = context;
    }

    public static synchronized ConfigXml getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigXml(context);
            try {
                // An empty map just loads the file into mValues; when parsing throws, the instance
                // is still returned, holding no values.
                instance.update(new HashMap<String, String>());
            } catch (Exception e) {
                // no config file yet: createXml writes it
            }
        }
        return instance;
    }

    public boolean createXml() throws ParserConfigurationException, SAXException, IOException {
        // After gernerate writes the default file, the empty update pushes any values already set
        // through the setters into it and loads the rest.
        boolean created = new XmlSourceGenerater(mContext).gernerate();
        update(new HashMap<String, String>());
        return created;
    }

    /**
     * Sets the values held in memory and the given values in wimoConfig.xml, saves it and reloads
     * all values from it. Returns 0, or -1 when a key is no setting of the file or the file cannot
     * be saved.
     */
    public int update(Map<?, ?> map) throws ParserConfigurationException, SAXException, IOException {
        File file = new File(mContext.getFilesDir(), FILE_NAME);
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        // Held values go in first so setter changes reach the file; a held key with no element in
        // the file is ignored here.
        for (Map.Entry<String, String> held : mValues.entrySet()) {
            NodeList nodes = document.getElementsByTagName(held.getKey());
            if (nodes.getLength() > 0) {
                nodes.item(0).setTextContent(held.getValue());
            }
        }
        // A key with no element ends the call with -1 at once: nothing is saved, mValues is not
        // reloaded, and earlier keys of the same call are lost. Only the first element with a tag
        // name is changed.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            NodeList nodes = document.getElementsByTagName(String.valueOf(entry.getKey()));
            if (nodes.getLength() == 0) {
                return -1;
            }
            nodes.item(0).setTextContent(String.valueOf(entry.getValue()));
        }
        try {
            // The default Transformer writes the whole DOM back over the same file.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Only the root's direct element children are read back, each as name to its full text
        // content.
        NodeList settings = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < settings.getLength(); i++) {
            Node setting = settings.item(i);
            if (setting.getNodeType() == Node.ELEMENT_NODE) {
                mValues.put(setting.getNodeName(), setting.getTextContent());
            }
        }
        return 0;
    }

    public String getOpenConfig() {
        return lines(OPEN_KEYS);
    }

    public String getSourceInfoConfig() {
        return lines(SOURCE_INFO_KEYS);
    }

    public String getStartConfig() {
        return lines(START_KEYS);
    }

    private String lines(String[] keys) {
        StringBuilder config = new StringBuilder();
        for (String key : keys) {
            // Example: with only width 1280 and height 720 held, getSourceInfoConfig returns
            // "width:1280\r\nheight:720\r\n".
            if (mValues.containsKey(key)) {
                config.append(key).append(':').append(mValues.get(key)).append("\r\n");
            }
        }
        return config.toString();
    }

    public void setWidth(int width) {
        mValues.put("width", String.valueOf(width));
    }

    public void setHeight(int height) {
        mValues.put("height", String.valueOf(height));
    }

    public void setCanvasWidth(int canvasWidth) {
        mValues.put("canvasWidth", String.valueOf(canvasWidth));
    }

    public void setCanvasHeight(int canvasHeight) {
        mValues.put("canvasHeight", String.valueOf(canvasHeight));
    }

    public void setDeviceType(int deviceType) {
        mValues.put("deviceType", String.valueOf(deviceType));
    }

    public void setVideoFormat(int videoFormat) {
        mValues.put("videoFormat", String.valueOf(videoFormat));
    }

    public void setStreamType(int streamType) {
        mValues.put("streamType", String.valueOf(streamType));
    }

    public void setVideoDataType(int videoDataType) {
        mValues.put("videoDataType", String.valueOf(videoDataType));
    }

    public void setAudioDataType(int audioDataType) {
        mValues.put("audioDataType", String.valueOf(audioDataType));
    }

    public void setDeviceName(String deviceName) {
        // The device name is kept under machineName, the key getSourceInfoConfig renders.
        mValues.put("machineName", deviceName);
    }

    public void encodeEnable(boolean enable) {
        // The switches are stored as 1 or 0, the form they take in both the file and the rendered
        // lines.
        mValues.put("encodeFormat", enable ? "1" : "0");
    }

    public void videoEnable(boolean enable) {
        mValues.put("openVideoSession", enable ? "1" : "0");
    }

    public void audioEnable(boolean enable) {
        mValues.put("openAudioSession", enable ? "1" : "0");
    }

    public void controlEnable(boolean enable) {
        mValues.put("openControlSession", enable ? "1" : "0");
    }
}
