/*
 * Holds a lecturer's name, avatar address and description as read-only strings for display.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 讲师
 */
public class TeacherInfo implements Serializable {

    private String teacherName;
    private String avatarUrl;
    private String description;

    public String getTeacherName() {
        return teacherName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDescription() {
        return description;
    }
}
