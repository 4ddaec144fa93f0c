/*
 * Holds one course attachment as serializable fields with getters and setters: id, title, download
 * url, and a size kept as a string rather than a number, so it must be parsed before any
 * arithmetic.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 课程附件
 */
public class AttachmentInfo implements Serializable {

    private String id;
    private String title;
    private String size;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
