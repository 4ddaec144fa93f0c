/*
 * Records the learning status of one lesson and when it was last updated, all as strings with
 * setters, so a caller can create or change an entry locally.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 课时学习状态
 */
public class LearnStatus implements Serializable {

    private String lessonId;
    private String status;
    private String updateTime;

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
