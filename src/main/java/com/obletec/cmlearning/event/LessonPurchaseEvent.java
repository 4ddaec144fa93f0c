/*
 * Immutable pair of the content id and lesson id of a purchase, both fixed in the constructor;
 * either may be null, since nothing checks them.
 */
package com.obletec.cmlearning.event;

/**
 * 课程购买成功事件
 */
public class LessonPurchaseEvent {

    private String contentId;
    private String lessonId;

    public LessonPurchaseEvent(String contentId, String lessonId) {
        this.contentId = contentId;
        this.lessonId = lessonId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getLessonId() {
        return lessonId;
    }
}
