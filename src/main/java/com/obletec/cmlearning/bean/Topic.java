/*
 * Holds one topic in a group: text, pictures, author, counts, flags and the lesson or course it
 * came from. Most fields have setters, so a draft can be built locally and later filled with what
 * the server returns. blocked, canDelete and highLight have no setters, so they can only be read.
 * The id is also the paging cursor.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 话题. A topic not yet posted keeps a negative id and lives in the local drafts.
 */
public class Topic implements Serializable {

    /**
     * Zero until set, so a newly built topic has neither a draft's negative id nor a server id
     * until a caller gives it one.
     */
    private long id;
    private long circleId;
    private String circleName;
    private String title;
    private String content;
    /**
     * Holds Pic objects, which may still carry a local path as url until they are uploaded.
     */
    private List<Pic> picList;
    private User owner;
    private long publishTime;
    /**
     * commentCount, likeCount and liked each have their own setter, so a caller changing liked
     * must also change likeCount to keep the flag and the count in step.
     */
    private int commentCount;
    private int likeCount;
    private boolean liked;
    private boolean ask;
    private boolean blocked;
    private boolean canDelete;
    private boolean highLight;
    private String lessonId;
    private Extra extra;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Pic> getPicList() {
        return picList;
    }

    public void setPicList(List<Pic> picList) {
        this.picList = picList;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isAsk() {
        return ask;
    }

    public void setAsk(boolean ask) {
        this.ask = ask;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isHighLight() {
        return highLight;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    /**
     * The paging cursor of a list that ends with this topic: its id.
     */
    public long getItemCursor() {
        // The id is returned as it is, so a draft's cursor is negative.
        return id;
    }

    /**
     * 话题的附加信息: the course that a topic posted from a lesson belongs to.
     */
    public static class Extra implements Serializable {
        private String contentId;

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }
    }
}
