/*
 * A serializable record of one featured person with getters only. No setter or constructor here
 * fills the fields, so they stay null or 0 unless set from outside, e.g. by deserialization.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 大咖
 */
public class Biggie implements Serializable {

    private long id;
    private String name;
    private String desc;
    private String img;
    private String link;
    private String profile;
    private String modtime;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }

    public String getProfile() {
        return profile;
    }

    public String getModtime() {
        return modtime;
    }
}
