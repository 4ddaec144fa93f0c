/*
 * Holds one course announcement as plain serializable fields: its id, its text and its creation
 * time, the time kept as a string and never parsed here.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 课程公告
 */
public class AnnouncementInfo implements Serializable {

    private String id;
    private String content;
    private String createdTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
