/*
 * Turns queue operations into UpnpActionRequest objects for the AVTransport service of the device
 * named by udn, and converts queue items in both directions between AudioQueueInfo and
 * UpnpQueueItemData. Each public request builder fills a HashMap of argument names to values and
 * passes it, with an action name from OnlineQueueConst, to getUpnpActionRequestByAVTransport,
 * which copies every entry onto the request. createQueue and addURIToQueue first serialize the
 * track list through getQueueUriMetaData, which maps each track to one item with six properties;
 * getAudioInfoByMetaData does the reverse mapping on items read back. The builders only return
 * requests and send nothing themselves.
 */
package wimo.tx.upnp.queue;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wimo.tx.upnp.util.affair.UpnpActionRequest;
import wimo.tx.upnp.util.datamodel.UpnpQueueItemData;
import wimo.tx.upnp.util.datamodel.UpnpQueueItemProperty;
import wimo.tx.upnp.util.datamodel.UpnpQueueMetaData;

/**
 * 用于生成队列服务的Action对象
 */
public class OnlineQueueManager {

    private static final String TAG = "OnlineQueueManager";

    /**
     * Builds a CreateQueue request with three arguments: the title, the tracks serialized as
     * metadata, and queue id "0"; the title is also written into the metadata. A null aqiList
     * throws RuntimeException from getQueueUriMetaData.
     */
    public static UpnpActionRequest createQueue(String queueTitle, String udn, List<AudioQueueInfo> aqiList) {

        Map<String, String> argumentMap = new HashMap<String, String>();
        argumentMap.put(OnlineQueueConst.QUEUETITLE, queueTitle);
        
        // 需要自定义Audio对象，并将Audio的各种属性添加进queueInfo对象，
        String uriMetaData = getQueueUriMetaData(queueTitle, aqiList);
        argumentMap.put(OnlineQueueConst.URIMETADATA, uriMetaData);
        
        // The queue id is the literal "0" here and in removeQueue, addURIToQueue and queryQueue,
        // so all four address queue 0.
        argumentMap.put(OnlineQueueConst.QUEUEID, "0");

        UpnpActionRequest actionRequest = getUpnpActionRequestByAVTransport(
                OnlineQueueConst.CREATEQUEUE,
                udn,
                argumentMap);
        return actionRequest;
    }

    public static  UpnpActionRequest removeQueue(String udn){
        Map<String,String> argumentMap = new HashMap<String,String>();
        argumentMap.put(OnlineQueueConst.QUEUEID,"0");
        return getUpnpActionRequestByAVTransport(OnlineQueueConst.REMOVEQUEUE,udn,argumentMap);
    }

    /**
     * Passes a null title to getQueueUriMetaData and sends no QueueTitle argument; the whole batch
     * of tracks goes in the single UriMetaData argument.
     */
    public static UpnpActionRequest addURIToQueue(String udn, List<AudioQueueInfo> aqiList) {

        Map<String, String> argumentMap = new HashMap<String, String>();

        String uriMetaData = getQueueUriMetaData(null, aqiList);
        argumentMap.put(OnlineQueueConst.URIMETADATA, uriMetaData);// 该批量添加 音频列表到队列
        argumentMap.put(OnlineQueueConst.QUEUEID, "0");
        UpnpActionRequest actionRequest = getUpnpActionRequestByAVTransport(
                OnlineQueueConst.ADDURITOQUEUE,
                udn,
                argumentMap);
        return actionRequest;
    }
    
    public static UpnpActionRequest queryQueue(String udn){
        Map<String,String> argumentMap = new HashMap<String,String>();
        argumentMap.put(OnlineQueueConst.QUEUEID,"0");
        return getUpnpActionRequestByAVTransport(OnlineQueueConst.QUERYQUEUE,udn,argumentMap);
    }

    /**
     * 设置播放模式
     * @param newPlayMode  (RANDOM  REPEAT_ONE  REPEAT_ALL)
     * @param udn
     * @return
     */
    public static UpnpActionRequest setPlayMode(String newPlayMode, String udn) {
        // newPlayMode is passed through without checking; the javadoc lists RANDOM, REPEAT_ONE and
        // REPEAT_ALL, and OnlineQueueConst also defines SHUFFLE.
        Map<String, String> argumentMap = new HashMap<String, String>();
        argumentMap.put(OnlineQueueConst.NEWPLAYMODE, newPlayMode);
        // Play-mode, next and previous requests carry InstanceID "0" instead of a QueueID
        // argument.
        argumentMap.put(OnlineQueueConst.INSTANCEID, "0");

        UpnpActionRequest actionRequest = getUpnpActionRequestByAVTransport(
                OnlineQueueConst.SETPLAYMODE,
                udn,
                argumentMap);
        return actionRequest;
    }

    public static UpnpActionRequest next(String udn) {
        Map<String, String> argumentMap = new HashMap<String, String>();
        argumentMap.put(OnlineQueueConst.INSTANCEID, "0");

        UpnpActionRequest actionRequest = getUpnpActionRequestByAVTransport(
                OnlineQueueConst.NEXT,
                udn,
                argumentMap);
        return actionRequest;
    }

    public static UpnpActionRequest previous(String udn) {

        Map<String, String> argumentMap = new HashMap<String, String>();
        argumentMap.put(OnlineQueueConst.INSTANCEID, "0");

        UpnpActionRequest actionRequest = getUpnpActionRequestByAVTransport(
                OnlineQueueConst.PREVIOUS,
                udn,
                argumentMap);
        return actionRequest;
    }

    /**
     * 该方法主要是 便于 获取 UpnpQueueItemData对象数据之用
     * 
     * @param uriItemList
     * @return
     */
    public static ArrayList<AudioQueueInfo> getAudioInfoByMetaData(List<UpnpQueueItemData> uriItemList) {
        // A null list throws RuntimeException; an empty list gives an empty result.
        if (uriItemList == null)
            throw new RuntimeException("parameter can not null!");
        ArrayList<AudioQueueInfo> audioList = new ArrayList<AudioQueueInfo>();
        audioList.clear();

        for (UpnpQueueItemData upnpQueueItemData : uriItemList) {
            AudioQueueInfo aqi = new AudioQueueInfo();
            String itemId = upnpQueueItemData.getItemId();
            Log.i(TAG, " itemId --> " + itemId);
            aqi.setAudioId(itemId);
            List<UpnpQueueItemProperty> itemPropertyList = upnpQueueItemData.getItemPropertyList();
            // Each property's name is compared with the six tag names; a name matching none
            // changes no field, and a later property with the same name overwrites the value set
            // by an earlier one.
            String itemName = null;
            String itemValue = null;
            if (itemPropertyList != null && itemPropertyList.size() > 0) {
                for (UpnpQueueItemProperty upnpQueueItemProperty : itemPropertyList) {
                    itemName = upnpQueueItemProperty.getItemName();
                    itemValue = upnpQueueItemProperty.getItemValue();
                    Log.i(TAG, "itemName --> " + itemName + " , itemValue --> " + itemValue);
                    if (OnlineQueueConst.RESKEY.equals(itemName)) {
                        aqi.setAudioUrl(itemValue);
                    }
                    if (OnlineQueueConst.TITLEKEY.equals(itemName)) {
                        aqi.setAudioName(itemValue);
                    }
                    if (OnlineQueueConst.DATEKEY.equals(itemName)) {
                        aqi.setAudioDate(itemValue);
                    }
                    if (OnlineQueueConst.ARTISTKEY.equals(itemName)) {
                        aqi.setAudioArtist(itemValue);
                    }
                    if (OnlineQueueConst.CREATORKEY.equals(itemName)) {
                        aqi.setAudioCreator(itemValue);
                    }
                    if (OnlineQueueConst.ALBUMKEY.equals(itemName)) {
                        aqi.setAudioAlbum(itemValue);
                    }
                    // Attributes are read from any property that has a non-empty map, which
                    // getQueueUriMetaData gives only to the res property. Duration is set even
                    // when the map lacks it, leaving null, while type replaces the default only
                    // when present and non-empty: for a map holding only protocolInfo, duration
                    // becomes null and type takes the map's value.
                    Map<String, String> propertyList = upnpQueueItemProperty.getPropertyList();
                    if (propertyList != null && propertyList.size() > 0) {
                        String duration = propertyList.get(OnlineQueueConst.DURATIONKEY);
                        aqi.setAudioDuration(duration);
                        String type = propertyList.get(OnlineQueueConst.TYPEKEY);
                        if (type != null) {
                            aqi.setAudioType(type);
                        }
                    }
                }
            }

            audioList.add(aqi);
        }
        return audioList;
    }

    /* 从AVTransport服务获取UpnpActionRequest对象 */
    private static UpnpActionRequest getUpnpActionRequestByAVTransport(String actionName,
            String udn,
            Map<String, String> argumentMap) {
        UpnpActionRequest actionRequest = new UpnpActionRequest(actionName,
                OnlineQueueConst.AVTRANSPORTSERVICETYPE,
                udn);
        // Arguments are added in HashMap iteration order, not in the order the callers put them,
        // so their order on the request is not fixed by the callers.
        Set<String> keySet = argumentMap.keySet();
        String value = null;
        for (String key : keySet) {
            value = argumentMap.get(key);
            Log.i(TAG,"key ---> " + key + " <-- value --> " + value);
            actionRequest.addActionArgument(key, value);
        }
        return actionRequest;

    }

    /**
     * 获取上行的 queueUriMetaData 参数值
     * 
     * @param aqiList
     * @return
     */
    private static String getQueueUriMetaData(String queueTitle, List<AudioQueueInfo> aqiList) {
        // A null list throws RuntimeException; an empty list is passed on as an empty item list.
        if (aqiList == null)
            throw new RuntimeException("aqiList is null, please add some data!");
        List<UpnpQueueItemData> mUriItemList = new ArrayList<UpnpQueueItemData>();
        for (AudioQueueInfo aqi : aqiList) {
            UpnpQueueItemData uqid = new UpnpQueueItemData();
            uqid.setItemId(aqi.getAudioId());

            // Type and duration go into the res property's attribute map, which is where
            // getAudioInfoByMetaData looks for them; the other five tags are built with no
            // attribute map.
            Map<String, String> property = new HashMap<String, String>();
            property.put(OnlineQueueConst.TYPEKEY, aqi.getAudioType());
            property.put(OnlineQueueConst.DURATIONKEY, aqi.getAudioDuration());
            UpnpQueueItemProperty resProperty = createUpnpQueueItemProperty(
                    OnlineQueueConst.RESKEY,
                    aqi.getAudioUrl(),
                    property);
            uqid.addItemProperty(resProperty);

            UpnpQueueItemProperty titleProperty = createUpnpQueueItemProperty(
                    OnlineQueueConst.TITLEKEY,
                    aqi.getAudioName(),
                    null);
            uqid.addItemProperty(titleProperty);
 
            UpnpQueueItemProperty dataProperty = createUpnpQueueItemProperty(
                    OnlineQueueConst.DATEKEY,
                    aqi.getAudioDate(),
                    null);
            uqid.addItemProperty(dataProperty);
 
            UpnpQueueItemProperty artistProperty = createUpnpQueueItemProperty(
                    OnlineQueueConst.ARTISTKEY,
                    aqi.getAudioArtist(),
                    null);
            uqid.addItemProperty(artistProperty);
 
            UpnpQueueItemProperty creatorProperty = createUpnpQueueItemProperty(
                    OnlineQueueConst.CREATORKEY,
                    aqi.getAudioCreator(),
                    null);
            uqid.addItemProperty(creatorProperty);

            UpnpQueueItemProperty albumProperty = createUpnpQueueItemProperty(
                    OnlineQueueConst.ALBUMKEY,
                    aqi.getAudioAlbum(),
                    null);
            uqid.addItemProperty(albumProperty);

            mUriItemList.add(uqid);
        }

        // queueTitle may be null here, because addURIToQueue passes null.
        String uriMetaData = new UpnpQueueMetaData(queueTitle, mUriItemList).createMetaData(false);
        Log.i(TAG, "uriMetaData ----> " + uriMetaData);
        return uriMetaData;

    }

    /**
     * Copies each entry of a non-empty map onto the property; a null or empty map gives a property
     * with only a name and a value, and both branches return the same object.
     */
    private static UpnpQueueItemProperty createUpnpQueueItemProperty(String itemName,
            String itemValue,
            Map<String, String> property) {
        UpnpQueueItemProperty itemProperty = new UpnpQueueItemProperty();
        itemProperty.setItemName(itemName);
        itemProperty.setItemValue(itemValue);
        if (property != null && property.size() > 0) {
            Set<String> keySet = property.keySet();
            for (String key : keySet) {
                itemProperty.addProperty(key, property.get(key));
            }
            return itemProperty;
        }
        return itemProperty;
    }

}
