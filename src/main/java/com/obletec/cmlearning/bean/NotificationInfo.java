/*
 * Holds one push notification as delivered: message id, type, title, content and post timestamp,
 * plus delivery counters, targeting data and read or deleted flags. Two helpers turn raw fields
 * into display text: a default title when none is set, and a formatted post time. Equality is
 * defined by the id alone, so lookups such as List.contains or remove treat two copies of the same
 * message as the same item.
 */
package com.obletec.cmlearning.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationInfo implements Serializable {
    /**
     * Pattern gives month, day and 24-hour time with Chinese month and day markers, e.g. "03月04日
     * 05:06". Being static, it is shared by every instance and is not part of the serialized
     * state.
     */
    static SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
    private String[] uid_list;
    private String uid_file_id;
    private String postAction;
    /**
     * Counts of posted, arrived and read deliveries; as primitives they default to 0, not null.
     */
    private int cnt_post, cnt_arrived, cnt_read;
    private int status;

    private int validhours;
    private String umeng_task_status;
    private int priority;
    private long id;// 消息ID
    private int type;// 消息类型
    private long ts_delete;
    private String title;// 消息标题
    private String content;// 消息内容
    private long ts_post;// 推送时间

    private int contentType;
    private int contentSource;

    private boolean deleted;
    private boolean isBroadcast;
    private String extra;
    private boolean isRead;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Falls back to a fixed Chinese label when title is null or empty; getTitle still returns the
     * raw value.
     */
    public String getTitleStr(){
        return TextUtils.isEmpty(title)?"和学堂":title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Treats ts_post as milliseconds since the epoch, as the Date constructor expects, and formats
     * it with the shared pattern in the default time zone; an unset ts_post of 0 formats as the
     * epoch instant.
     */
    public String getTs_post_str() {
        return format.format(new Date(getTs_post()));
    }

    public long getTs_post() {
        return ts_post;
    }

    public void setTs_post(long ts_post) {
        this.ts_post = ts_post;
    }

    public long getTs_delete() {
        return ts_delete;
    }

    public void setTs_delete(long ts_delete) {
        this.ts_delete = ts_delete;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUmeng_task_status() {
        return umeng_task_status;
    }

    public void setUmeng_task_status(String umeng_task_status) {
        this.umeng_task_status = umeng_task_status;
    }

    public int getValidhours() {
        return validhours;
    }

    public void setValidhours(int validhours) {
        this.validhours = validhours;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentSource() {
        return contentSource;
    }

    public void setContentSource(int contentSource) {
        this.contentSource = contentSource;
    }

    public String getPostAction() {
        return postAction;
    }

    public void setPostAction(String postAction) {
        this.postAction = postAction;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isBroadcast() {
        return isBroadcast;
    }

    public void setBroadcast(boolean broadcast) {
        isBroadcast = broadcast;
    }

    public String[] getUid_list() {
        return uid_list;
    }

    public void setUid_list(String[] uid_list) {
        this.uid_list = uid_list;
    }

    public String getUid_file_id() {
        return uid_file_id;
    }

    public void setUid_file_id(String uid_file_id) {
        this.uid_file_id = uid_file_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCnt_post() {
        return cnt_post;
    }

    public void setCnt_post(int cnt_post) {
        this.cnt_post = cnt_post;
    }

    public int getCnt_arrived() {
        return cnt_arrived;
    }

    public void setCnt_arrived(int cnt_arrived) {
        this.cnt_arrived = cnt_arrived;
    }

    public int getCnt_read() {
        return cnt_read;
    }

    public void setCnt_read(int cnt_read) {
        this.cnt_read = cnt_read;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * Only the id is compared: two instances with the same id are equal even if title, content or
     * flags differ, and anything that is not a NotificationInfo, including null, is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof NotificationInfo) {
            if (this.id == ((NotificationInfo) o).getId()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
