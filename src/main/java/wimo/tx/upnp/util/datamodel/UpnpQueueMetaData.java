/*
 * Holds one play queue for a UPnP renderer as static state. DIDL-Lite text is parsed into a list
 * of UpnpQueueItemData records, each a numeric id plus UpnpQueueItemProperty entries (tag name,
 * text, attributes), and the transport values CurrentPlayMode, CurrentTrack, TransportState and
 * CurrentTrackURI are taken from the same text. parseMetaData appends to the list, so ids from
 * later calls are shifted past the items already held. createMetaData writes the list back as
 * plain DIDL-Lite, optionally led by the transport values, while getItemMetaData writes one item
 * in an escaped form. getIndexUri picks a track's res value and records its position as the
 * current track.
 */
package wimo.tx.upnp.util.datamodel;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * All fields are static, so every instance and the static methods read and write one shared queue;
 * creating an instance does not give it state of its own.
 */
public class UpnpQueueMetaData {

    private static final String TAG = "UpnpQueueMetaData";
    /**
     * Opening tag used by createMetaData; it declares the dc and upnp namespace prefixes that
     * property tags such as dc:title rely on.
     */
    private final static String uriMetaDataHead = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">";

    /**
     * The defaults here are the same values clear() restores.
     */
    static String mQueueName = "";
    static String mCurrentTrackURI = "";
    static String mTransportState = "NO_MEDIA_PRESENT";
    static String mCurrentTrack = "-1";
    static String mCurrentPlayMode = "REPEAT_ALL";

    /**
     * Stays null until a parse finds an item, a list is passed to the constructor, or
     * setmUriItemList is called; readers check for null before use.
     */
    static List<UpnpQueueItemData> mUriItemList = null;

    public UpnpQueueMetaData() {
    }

    /**
     * The given list is stored by reference and replaces the queue seen by all instances; later
     * parses append into this same list.
     */
    public UpnpQueueMetaData(String queueName, List<UpnpQueueItemData> uriItemList) {
        setQueueName(queueName);
        mUriItemList = uriItemList;
    }

    /**
     * Parsing appends after any items already in the shared list, so building a fresh queue this
     * way needs clear() first.
     */
    public UpnpQueueMetaData(String queueName, String metaData) {
        setQueueName(queueName);
        parseMetaData(metaData);
    }

    /**
     * Walks the XML events once, keeping at most one pending item: each item tag stores the
     * previous one, and other tags become properties of the pending item. Being static and
     * synchronized, calls lock on the class object, so two parses cannot interleave their appends.
     * Null or empty input returns without touching state. Any exception, such as a non-numeric id,
     * stops parsing; items already added stay in the list and the pending item is dropped.
     */
    public synchronized static void parseMetaData(String uriMetaData) {
        if (uriMetaData == null || uriMetaData.isEmpty() == true) {
            return;
        }

        Log.d(TAG, "UpnpQueueMetaData parseMetaData  " + uriMetaData);
        StringReader sr = new StringReader(uriMetaData);
        XmlPullParser parser = Xml.newPullParser();

        int parseCount = 0;

        // parsed item ids are appended after the items already in the list
        int oldItemCount = 0;
        // The offset is taken once before parsing, so every id in this call is shifted by the same
        // amount.
        if (mUriItemList != null) {
            oldItemCount = mUriItemList.size();
        }

        try {
            Log.d(TAG, "try UpnpQueueMetaData");
            parser.setInput(sr);
            // Advances past the START_DOCUMENT event, so the loop begins on the root start tag.
            parser.next();

            int eventType = parser.getEventType();
            String tagName = "";
            String tagValue = "";
            UpnpQueueItemData tempItemData = null;
            UpnpQueueItemProperty tempItemProperty = null;
            String attrName = "";
            String attrValue = "";
            int addItemIndex = oldItemCount;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:

                        tagName = parser.getName();
                        String mPrefix = parser.getPrefix();

                        Log.d(TAG, "tagName:" + tagName);

                        if (tagName != null) {
                            // A reported prefix is joined back on, so name "title" with prefix
                            // "dc" becomes "dc:title", the form createMetaData later writes out as
                            // the tag.
                            if (mPrefix != null) {
                                tagName = String.format("%s:%s", mPrefix, tagName);
                            }

                            if (tagName.equalsIgnoreCase("DIDL-Lite") == true) {
                                // root element carries no item data
                            } else if (tagName.equalsIgnoreCase("item") == true) {
                                // Created only when the first item tag is seen, so input with no
                                // item tags leaves a null list null.
                                if (mUriItemList == null) {
                                    mUriItemList = new ArrayList<UpnpQueueItemData>();
                                }

                                // store the previous item before starting a new one
                                if (tempItemData != null) {
                                    mUriItemList.add(tempItemData);
                                }

                                // The first attribute is taken as the id whatever its name, and
                                // its value must parse as an integer.
                                attrName = parser.getAttributeName(0);
                                attrValue = parser.getAttributeValue(0);

                                // Example: with 3 items already held, id="0" is stored as "3" and
                                // id="2" as "5".
                                addItemIndex = Integer.parseInt(attrValue) + oldItemCount;

                                attrValue = "" + addItemIndex;
                                tempItemData = new UpnpQueueItemData();
                                tempItemData.setItemId(attrValue);

                                Log.d(TAG, " put attrName: " + attrName + " attrValue: " + attrValue);

                                parseCount++;
                            } else if (tagName.equalsIgnoreCase("CurrentPlayMode") == true) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag; these four transport values overwrite the shared fields
                                // directly.
                                mCurrentPlayMode = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("CurrentTrack") == true) {
                                mCurrentTrack = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("TransportState") == true) {
                                mTransportState = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("CurrentTrackURI") == true) {

                                mCurrentTrackURI = parser.nextText();

                            } else {
                                // Every attribute of the tag is copied into the property before
                                // its text content is read as the value.
                                tempItemProperty = new UpnpQueueItemProperty();
                                tempItemProperty.setItemName(tagName);

                                int attributecount = parser.getAttributeCount();
                                for (int i = 0; i < attributecount; i++) {
                                    attrName = parser.getAttributeName(i);
                                    attrValue = parser.getAttributeValue(i);
                                    tempItemProperty.addProperty(attrName, attrValue);

                                    Log.d(TAG, "put attrName:" + attrName + "attrValue:" + attrValue);
                                }

                                // nextText needs text-only content; an element holding child
                                // elements makes it throw, which ends the parse through the catch
                                // below.
                                tagValue = parser.nextText();

                                // item property name = tag name
                                tempItemProperty.setItemValue(tagValue);
                                Log.d(TAG, "put tagName:" + tagName + "tagValue:" + tagValue);
                                tempItemData.addItemProperty(tempItemProperty);
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

            // Items are stored only when the next item tag arrives, so the last one is added here;
            // a non-zero parseCount means tempItemData was set.
            if (parseCount != 0) {
                mUriItemList.add(tempItemData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether the parse finished or failed, so the reader is closed on both paths.
            try {
                sr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "UpnpQueueMetaData parseMetaData exit");
    }

    public void addUriItem(Map<String, String> map) {
    }

    /**
     * Builds one item with the same tag layout as createMetaData, but the markup characters are
     * written in escaped form and text and attribute values pass through escapeNested, so the
     * result can be placed inside another document's text. An index outside 0 to size minus 1, or
     * a null list, yields only the escaped opening and closing DIDL-Lite tags.
     */
    public String getItemMetaData(int index) {
        // builds the metadata of one item with its markup escaped
        String xml = "&amp;lt;DIDL-Lite xmlns:dc=&amp;quot;http://purl.org/dc/elements/1.1/&amp;quot; xmlns:upnp=&amp;quot;urn:schemas-upnp-org:metadata-1-0/upnp/&amp;quot; xmlns=&amp;quot;urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/&amp;quot;&amp;gt;";
        int size = mUriItemList == null ? 0 : mUriItemList.size();

        if (index < 0 || index >= size) {
        } else {

            UpnpQueueItemData playItemData = mUriItemList.get(index);
            String playItemId = playItemData.getItemId();

            String playItem = String.format("&amp;lt;%s %s=&amp;quot;%s&amp;quot;&amp;gt;", "item", "id", escapeNested(playItemId));
            xml += playItem;
            String key = "item";
            String value = playItemId;
            Log.d(TAG, " key: " + key + " Value: " + value);

            List<UpnpQueueItemProperty> list = playItemData.getItemPropertyList();
            int listSize = list.size();

            for (int i = 0; i < listSize; i++) {
                UpnpQueueItemProperty propertyMap = list.get(i);

                Map<String, String> mmm = propertyMap.getPropertyList();
                int propertyMapSize = 0;
                if (mmm != null) {
                    propertyMapSize = propertyMap.getPropertyList().size();
                }
                String mTag = propertyMap.getItemName();
                String myValue1 = propertyMap.getItemValue();
                String attr = "";
                // Attributes are written in the map's iteration order, each preceded by one space.
                if (propertyMapSize != 0) {
                    Map<String, String> mapList = propertyMap.getPropertyList();

                    for (Map.Entry<String, String> entry2 : mapList.entrySet()) {
                        String key1 = entry2.getKey();
                        String value1 = entry2.getValue();
                        // Only attribute values are escaped; attribute names and tag names are
                        // written as stored.
                        attr += String.format(" %s=&amp;quot;%s&amp;quot;", key1, escapeNested(value1));
                        Log.d(TAG, " key: " + key1 + " attr: " + value1);
                    }

                    if (attr.isEmpty()) {
                        xml += String.format("&amp;lt;%s&amp;gt;%s&amp;lt;/%s&amp;gt;", mTag, escapeNested(myValue1), mTag);
                    } else {
                        xml += String.format("&amp;lt;%s%s&amp;gt;%s&amp;lt;/%s&amp;gt;", mTag, attr, escapeNested(myValue1), mTag);
                    }
                } else {
                    xml += String.format("&amp;lt;%s&amp;gt;%s&amp;lt;/%s&amp;gt;", mTag, escapeNested(myValue1), mTag);
                }

            }

            xml += String.format("&amp;lt;/%s&amp;gt;", "item");

        }

        String xml1 = xml + "&amp;lt;/DIDL-Lite&amp;gt;";

        Log.e(TAG, "getItemMetaData" + xml1);
        return xml1;
    }

    public String getMetaData(int index) {
        String uri = "";
        return uri;
    }

    /**
     * Serializes the whole shared list, in list order, into one DIDL-Lite document. The four
     * transport elements are written only when withPlayState is true and the list holds at least
     * one item, so an empty queue yields just the root tags. Example: one item with id "5" holding
     * property dc:title with text "A&B", and withPlayState false, gives the body <item
     * id="5"><dc:title>A&amp;B</dc:title></item>.
     */
    public String createMetaData(boolean withPlayState) {
        String xml = uriMetaDataHead;
        int size = mUriItemList == null ? 0 : mUriItemList.size();

        if (size == 0 || withPlayState == false) {
        } else {
            xml += String.format("<%s>%s</%s>", "CurrentPlayMode", escapeXml(mCurrentPlayMode), "CurrentPlayMode");
            xml += String.format("<%s>%s</%s>", "CurrentTrack", escapeXml(mCurrentTrack), "CurrentTrack");
            xml += String.format("<%s>%s</%s>", "TransportState", escapeXml(mTransportState), "TransportState");
            xml += String.format("<%s>%s</%s>", "CurrentTrackURI", escapeXml(mCurrentTrackURI), "CurrentTrackURI");
        }

        for (int index = 0; index < size; index++) {

            UpnpQueueItemData playItemData = mUriItemList.get(index);
            String playItemId = playItemData.getItemId();
            // escapeXml returns null for null input, and String.format writes that as the text
            // "null".
            String playItem = String.format("<%s %s=\"%s\">", "item", "id", escapeXml(playItemId));
            xml += playItem;
            String key = "item";
            String value = playItemId;
            Log.d(TAG, " key: " + key + " Value: " + value);

            List<UpnpQueueItemProperty> list = playItemData.getItemPropertyList();
            int listSize = list.size();

            for (int i = 0; i < listSize; i++) {
                UpnpQueueItemProperty propertyMap = list.get(i);

                Map<String, String> mmm = propertyMap.getPropertyList();
                int propertyMapSize = 0;
                if (mmm != null) {
                    propertyMapSize = propertyMap.getPropertyList().size();
                }
                String mTag = propertyMap.getItemName();
                String myValue1 = propertyMap.getItemValue();
                String attr = "";
                if (propertyMapSize != 0) {
                    Map<String, String> mapList = propertyMap.getPropertyList();

                    for (Map.Entry<String, String> entry2 : mapList.entrySet()) {
                        String key1 = entry2.getKey();
                        String value1 = entry2.getValue();
                        // Attribute values are escaped once here, matching plain DIDL-Lite, while
                        // names are written as stored.
                        attr += String.format(" %s=\"%s\"", key1, escapeXml(value1));
                        Log.d(TAG, " key: " + key1 + " attr: " + value1);
                    }

                    if (attr.isEmpty()) {
                        xml += String.format("<%s>%s</%s>", mTag, escapeXml(myValue1), mTag);
                    } else {
                        xml += String.format("<%s%s>%s</%s>", mTag, attr, escapeXml(myValue1), mTag);
                    }
                } else {
                    xml += String.format("<%s>%s</%s>", mTag, escapeXml(myValue1), mTag);
                }

            }

            xml += String.format("</%s>", "item");
        }

        String xml1 = xml + "</DIDL-Lite>";

        return xml1;
    }

    /**
     * A null name is replaced by "" and stored, so later calls skip the check; the other getters
     * below do the same for their fields.
     */
    public String getQueueName() {
        if (mQueueName == null) {
            mQueueName = "";
        }

        return mQueueName;
    }

    /**
     * Uses an index from 1 to size minus 1 as given, while 0, negatives and indexes past the end
     * select item 0. Example with 3 items: 2 selects item 2, and 5 or -1 select item 0. Returns
     * the text of the first property whose tag is res, ignoring case, or "" if the item has none
     * or the list is null.
     */
    public String getIndexUri(int index) {
        String uri = "";
        if (mUriItemList == null) {
            return uri;
        }

        // out-of-range indexes fall back to the first item
        int uriIndex = 0;
        if (index < mUriItemList.size() && index > 0) {
            uriIndex = index;
        }

        // Stores the chosen position, not the requested one, so a later createMetaData with play
        // state reports the track actually returned.
        mCurrentTrack = "" + uriIndex;
        UpnpQueueItemData itemData = mUriItemList.get(uriIndex);
        List<UpnpQueueItemProperty> temp = itemData.getItemPropertyList();
        int propertyListSize = temp.size();

        for (int i = 0; i < propertyListSize; i++) {
            UpnpQueueItemProperty itemProperty = temp.get(i);
            String tagName = itemProperty.getItemName();
            if (tagName.equalsIgnoreCase("res") == true) {
                uri = itemProperty.getItemValue();
                Log.d(TAG, "getIndexUri index " + index + "list uri " + uri);
                break;
            }

        }

        return uri;
    }

    public void setQueueName(String mName) {
        mQueueName = mName;
    }

    public void setCurrentTrackURI(String currentTrackURI) {
        mCurrentTrackURI = currentTrackURI;
    }

    public String getCurrentTrackURI() {
        if (mCurrentTrackURI == null) {
            mCurrentTrackURI = "";
        }

        return mCurrentTrackURI;
    }

    public void setTransportState(String transportState) {
        mTransportState = transportState;
    }

    public String getTransportState() {
        if (mTransportState == null) {
            mTransportState = "";
        }
        return mTransportState;
    }

    public void setCurrentTrack(String mCurrentTrack) {
        UpnpQueueMetaData.mCurrentTrack = mCurrentTrack;
    }

    public String getCurrentTrack() {
        if (mCurrentTrack == null) {
            mCurrentTrack = "";
        }
        return mCurrentTrack;
    }

    public void setCurrentPlayMode(String mPlayMode) {
        Log.d(TAG, "setCurrentPlayMode: " + mPlayMode);
        mCurrentPlayMode = mPlayMode;
    }

    public String getCurrentPlayMode() {
        if (mCurrentPlayMode == null) {
            mCurrentPlayMode = "";
        }
        return mCurrentPlayMode;
    }

    /**
     * The list is emptied before the reference is dropped, so a list obtained earlier through
     * getUriItemList or passed to the constructor is left empty too.
     */
    public void clear() {
        mQueueName = "";
        mCurrentTrackURI = "";
        mTransportState = "NO_MEDIA_PRESENT";
        mCurrentTrack = "-1";
        mCurrentPlayMode = "REPEAT_ALL";

        if (mUriItemList != null) {
            mUriItemList.clear();
            mUriItemList = null;
        }
    }

    /**
     * Returns the shared list itself, which may be null; changes made through it alter the queue
     * for all instances.
     */
    public static List<UpnpQueueItemData> getUriItemList() {
        return mUriItemList;
    }

    public static void setmUriItemList(List<UpnpQueueItemData> mUriItemList) {
        UpnpQueueMetaData.mUriItemList = mUriItemList;
    }

    /**
     * Unlike escapeXml, "&" is left as is, so "a<b" becomes "a&lt;b" but an existing "&lt;" passes
     * through unchanged.
     */
    private String replaceSpecialCharacter(String orig) {
        String temp = orig;

        temp = temp.replace("<", "&lt;");
        temp = temp.replace(">", "&gt;");
        temp = temp.replace("\"", "&quot;");

        Log.e(TAG, "replaceSpecialCharacter" + temp);
        return temp;
    }

    /**
     * Ampersands are replaced first so the entities added by the later replacements are not
     * escaped again; for example "a&<b" becomes "a&amp;&lt;b".
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Applies escapeXml three times, for example "&" becomes "&amp;amp;amp;".
     */
    private static String escapeNested(String value) {
        // text of the escaped item metadata is encoded at the same depth as its markup
        return escapeXml(escapeXml(escapeXml(value)));
    }
}
