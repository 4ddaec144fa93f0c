/*
 * Holds the id, display name and avatar address of a note's author, all as strings and read-only.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 笔记作者
 */
public class LMSUserDTO implements Serializable {

    private String userId;
    private String name;
    private String avatar;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
