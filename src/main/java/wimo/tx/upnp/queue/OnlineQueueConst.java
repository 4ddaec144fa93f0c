/*
 * Gathers the string and number constants the queue code shares: UPnP service type URNs, play-mode
 * values, action names and their argument names, integer ids built from BASE_ID, keys for
 * client-server messages, and the tag and attribute names used in queue item metadata.
 * OnlineQueueManager uses the action and argument names to build requests against the AVTransport
 * service, and the metadata names both to write item properties and to read them back, so a change
 * here affects both directions.
 */
package wimo.tx.upnp.queue;

/**
 * 项目需要的常量值声明
 */        
public interface OnlineQueueConst {

    /**
     * 基本渲染参数值
     */
    public static final String AVTRANSPORTSERVICETYPE = "urn:schemas-upnp-org:service:AVTransport:1";

    public static final String RENDERINGCONTROLSERVICETYPE = "urn:schemas-upnp-org:service:RenderingControl:1";

    public static final String SHUFFLE = "SHUFFLE";

    public static final String REPEAT_ONE = "REPEAT_ONE";

    public static final String REPEAT_ALL = "REPEAT_ALL";

    public static final String RANDOM = "RANDOM";

    /**
     * Sent as the action name itself, not as an argument value, by OnlineQueueManager.next;
     * PREVIOUS is used the same way by previous.
     */
    public static final String NEXT = "Next";

    public static final String PREVIOUS = "Previous";
    
    /**
     * Action参数值
     */
    public static final String QUEUETITLE = "QueueTitle";
    
    public static final String URIMETADATA = "UriMetaData";
    
    public static final String QUEUEID = "QueueID";

    public static final String INSTANCEID = "InstanceID";

    public static final String NEWPLAYMODE = "NewPlayMode";

    /**
     * The ids below are BASE_ID plus an offset from 1 to 7, e.g. SETPLAYMODE_ID is 60000 + 5 =
     * 60005; a new id needs the next unused offset to stay distinct.
     */
    public static final int BASE_ID = 60000;

   
    /* 创建队列服务实现的动作ID及参数值 */
    public static final String CREATEQUEUE = "CreateQueue";

    public static final int CREATEQUEUE_ID = BASE_ID + 1; // 60001
    
    /* 查询队列服务实现的动作ID及参数值 */
    public static final String QUERYQUEUE = "QueryQueue";

    public static final int QUERYQUEUE_ID = BASE_ID + 2; // 60002

    /* 添加音频到队列服务实现的动作ID及参数值 */
    public static final String ADDURITOQUEUE = "AddURIToQueue";

    public static final int ADDURITOQUEUE_ID = BASE_ID + 3; // 60003

    /* 删除队列服务实现的动作ID及参数值 */
    public static final String REMOVEQUEUE = "RemoveQueue";

    public static final int REMOVEQUEUE_ID = BASE_ID + 4; // 60004

    /* 设置播放模式服务实现的动作ID及参数值 */
    public static final String SETPLAYMODE = "SetPlayMode";

    public static final int SETPLAYMODE_ID = BASE_ID + 5; // 60005

    /* 下一曲服务实现的ID */
    public static final int NEXT_ID = BASE_ID + 6; // 60006

    /* 上一曲服务实现的ID */
    public static final int PREVIOUS_ID = BASE_ID + 7; // 60007

    /**
     * Android客户端与服务器的交互KEY值
     */
    public static final String ACTION_ID_KEY = "action_id";// 客户端与服务器的动作交互
    public static final String QUEUETITLE_KEY = "queueTitle";// 客户端与服务器播放队列的交互
    public static final String AUDIOLIST_KEY = "audiolist";// 包含媒体文件集合时的交互
    public static final String PLAYMODE_KEY = "newPlayMode";// 播放模式交互时的KEY值
    public static final String DEVICE_KEY = "deviceinfo";// 音箱设备信息的交互KEY值

     /**
     * 描述音频URI的值
     */
     public static final String TYPEKEY = "protocolInfo";

    public static final String DURATIONKEY = "duration";

    /**
     * RESKEY names the property that carries the audio URL; TYPEKEY and DURATIONKEY are attributes
     * attached to that property, while the dc: and upnp: names are separate properties of the
     * item.
     */
    public static final String RESKEY = "res";

    public static final String TITLEKEY = "dc:title";

    public static final String DATEKEY = "dc:date";

    public static final String ARTISTKEY = "upnp:artist";

    public static final String CREATORKEY = "dc:creator";

    public static final String ALBUMKEY = "upnp:album";
}
