/*
 * Reports one download state change by pairing a state string with a tag and the download record,
 * then broadcasts it on the default EventBus. The fields have no setters and are filled only
 * inside postEvent, so subscribers get events they cannot alter.
 */
package com.obletec.cmlearning.event;

import com.lansalix.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

import de.greenrobot.event.EventBus;

/**
 * * download message
 */

public class FileLoadingEvent {


    public final static String PENDING = "Pending";
    public final static String START = "Start";
    public final static String STOP = "Stop";
    public final static String ERROR = "Error";
    public final static String SUCCESS = "Success";

    private String event;
    private String tag;
    private SQLDownLoadInfo sqlDownLoadInfo;

    public String getEvent() {
        return event;
    }

    public String getTag() {
        return tag;
    }

    public SQLDownLoadInfo getSqlDownLoadInfo() {
        return sqlDownLoadInfo;
    }

    /**
     * * @param event 事件
     *
     * @param sqlDownLoadInfo 下载对象
     */
    public static void postEvent(String event, String tag, SQLDownLoadInfo sqlDownLoadInfo) {
        FileLoadingEvent fileDownEvent = new FileLoadingEvent();
        fileDownEvent.event = event;
        fileDownEvent.tag = tag;
        fileDownEvent.sqlDownLoadInfo = sqlDownLoadInfo;
        // Goes to every subscriber registered for FileLoadingEvent on the default bus.
        EventBus.getDefault().post(fileDownEvent);
    }
}
