/*
 * Holds one note with its text, lesson title, status, like state and author, every value but the
 * author kept as a string. Every field has a setter, so a caller can change a note in place, e.g.
 * like and likeNum together, without building a new object.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 笔记: like is "1" when the user liked it, likeNum the number of likes as text, createdTime in ms as text
 */
public class LMSNoteDTO implements Serializable {

    private String id;
    private String content;
    /**
     * Milliseconds held as text, so it must be parsed into a long before it can be used as a time.
     */
    private String createdTime;
    private String lessonTitle;
    /**
     * Text, not a boolean: a liked check compares with "1", and writing "1".equals(like) keeps a
     * null value from throwing.
     */
    private String like;
    /**
     * A count held as a string, so changing it by one means parsing it, adding and writing the
     * text back; null or non-numeric text fails to parse.
     */
    private String likeNum;
    private String status;
    private LMSUserDTO owner;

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

    public String getLessonTitle() {
        return lessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public LMSUserDTO getOwner() {
        return owner;
    }

    public void setOwner(LMSUserDTO owner) {
        this.owner = owner;
    }
}
