/*
 * Mutable bean built empty and filled through setters with a lesson id, its new status string and
 * a forceChange flag; nothing here checks or interprets the values.
 */
package com.obletec.cmlearning.event;

/**
 * 课时学习状态变化事件
 */
public class LearnStatusEvent {

    private String lessonId;
    private String status;
    /**
     * Stays false until setForceChange is called.
     */
    private boolean forceChange;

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

    public boolean isForceChange() {
        return forceChange;
    }

    public void setForceChange(boolean forceChange) {
        this.forceChange = forceChange;
    }
}
