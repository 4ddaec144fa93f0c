/*
 * Holds one picture's id, full address and thumbnail address. id and url have setters, so a local
 * picture can be given its server id and address after upload.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 图片: a picture not yet uploaded has no id and its local path as url
 */
public class Pic implements Serializable {

    private String id;
    private String url;
    private String thumbUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
