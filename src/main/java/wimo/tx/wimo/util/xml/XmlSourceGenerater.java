/*
 * Writes a fixed default configuration to the app-private file "wimoConfig.xml", the file
 * WimoSource checks for. gernerate builds the whole document in memory with an XmlSerializer over
 * a StringWriter, then hands the text to writeToFile. The document has a single configBody root
 * holding one child element per setting, in a fixed order, each holding a literal default value.
 * Serializer errors are only printed, so whatever text was produced before the error is still
 * written. The output stream is a static field, shared by every instance.
 */
package wimo.tx.wimo.util.xml;

import android.content.Context;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class XmlSourceGenerater {

    private static final String TAG = "XmlSourceGenerater";

    /**
     * Static, so concurrent writes from different instances would share one stream reference.
     */
    private static FileOutputStream out = null;
    private Context mContext;

    public XmlSourceGenerater(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the result of writeToFile; serialization failures do not change it.
     */
    public boolean gernerate() {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        boolean result = false;
        try {

            /*
             * <configBody>
             *   <deviceType>....</deviceType>
             *   <videoFormat>....</videoFormat>
             *   ....
             * </configBody>
             */
            xmlSerializer.setOutput(writer);
            // The null standalone flag leaves standalone out of the XML declaration.
            xmlSerializer.startDocument("utf-8", null);
            xmlSerializer.startTag("", "configBody");
            xmlSerializer.startTag("", "deviceType");
            xmlSerializer.text(Integer.toString(1));
            xmlSerializer.endTag("", "deviceType");
            xmlSerializer.startTag("", "videoFormat");
            xmlSerializer.text(Integer.toString(1));
            xmlSerializer.endTag("", "videoFormat");
            xmlSerializer.startTag("", "streamType");
            xmlSerializer.text(Integer.toString(1));
            xmlSerializer.endTag("", "streamType");
            xmlSerializer.startTag("", "encodeFormat");
            xmlSerializer.text(Integer.toString(1));
            xmlSerializer.endTag("", "encodeFormat");
            xmlSerializer.startTag("", "machineName");
            xmlSerializer.text("default");
            xmlSerializer.endTag("", "machineName");
            xmlSerializer.startTag("", "width");
            // Default size is 800 by 600, with a canvas of 1280 by 720 below.
            xmlSerializer.text(Integer.toString(800));
            xmlSerializer.endTag("", "width");
            xmlSerializer.startTag("", "height");
            xmlSerializer.text(Integer.toString(600));
            xmlSerializer.endTag("", "height");
            xmlSerializer.startTag("", "canvasWidth");
            xmlSerializer.text(Integer.toString(1280));
            xmlSerializer.endTag("", "canvasWidth");
            xmlSerializer.startTag("", "canvasHeight");
            xmlSerializer.text(Integer.toString(720));
            xmlSerializer.endTag("", "canvasHeight");
            xmlSerializer.startTag("", "version");
            xmlSerializer.text(Integer.toString(3));
            xmlSerializer.endTag("", "version");
            xmlSerializer.startTag("", "videoDataType");
            xmlSerializer.text(Integer.toString(2));
            xmlSerializer.endTag("", "videoDataType");
            xmlSerializer.startTag("", "fbInputType");
            xmlSerializer.text(Integer.toString(1));
            xmlSerializer.endTag("", "fbInputType");
            xmlSerializer.startTag("", "audioDataType");
            xmlSerializer.text(Integer.toString(1));
            xmlSerializer.endTag("", "audioDataType");
            // Only the video session is on by default; audio and control are written as 0.
            xmlSerializer.startTag("", "openVideoSession");
            xmlSerializer.text(Integer.toString(1));
            xmlSerializer.endTag("", "openVideoSession");
            xmlSerializer.startTag("", "openAudioSession");
            xmlSerializer.text(Integer.toString(0));
            xmlSerializer.endTag("", "openAudioSession");
            xmlSerializer.startTag("", "openControlSession");
            xmlSerializer.text(Integer.toString(0));
            xmlSerializer.endTag("", "openControlSession");
            xmlSerializer.endTag("", "configBody");
            xmlSerializer.endDocument();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Read before closing; after an exception this holds only the part already serialized.
        String content = writer.toString();
        if (null != writer) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        result = writeToFile(content);
        return result;
    }

    /**
     * Returns false only when the file cannot be opened; a write IOException is printed and still
     * yields true.
     */
    private boolean writeToFile(String content) {
        boolean result = false;
        try {
            // MODE_PRIVATE replaces any existing file rather than appending.
            out = mContext.openFileOutput("wimoConfig.xml", Context.MODE_PRIVATE);
            try {
                // getBytes uses the platform default charset, UTF-8 on Android, which matches the
                // encoding declared in the document.
                out.write(content.getBytes());
                out.flush();
                if (null != out) {
                    out.close();
                }
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
