/*
 * Pairs a lesson's cid with a flag telling whether it belongs to the user's lessons; both values
 * are package-visible and can be changed through setters.
 */
package com.obletec.cmlearning.event;

/**
 * 加入我的课程事件
 */
public class JoinMyLessonEvent {

    String cid;
    boolean isMyLesson;

    public JoinMyLessonEvent(String cid, boolean isMyLesson) {
        this.cid = cid;
        this.isMyLesson = isMyLesson;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public boolean isMyLesson() {
        return isMyLesson;
    }

    public void setMyLesson(boolean myLesson) {
        isMyLesson = myLesson;
    }
}
