/*
 * Carries one topic comment between server and screen: author, text, pictures, time, reply count
 * and the newest replies, plus whether the current user may delete it. Every field except
 * canDelete has a setter, so a comment can be built and changed locally.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题评论. A comment not yet posted keeps a negative id and lives in the local drafts.
 */
public class Comment implements Serializable {

    /**
     * Compare it with 0 to tell a draft from a posted comment; the same value also serves as the
     * paging cursor.
     */
    private long id;
    private long topicId;
    private String content;
    private List<Pic> picList;
    private User owner;
    private long publishTime;
    private int replyCount;
    private ArrayList<Reply> newReplies;
    /**
     * Has only a getter, so code here can never change this flag once it is filled.
     */
    private boolean canDelete;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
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

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public ArrayList<Reply> getNewReplies() {
        return newReplies;
    }

    public void setNewReplies(ArrayList<Reply> newReplies) {
        this.newReplies = newReplies;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    /**
     * The paging cursor of a list that ends with this comment: its id.
     */
    public long getItemCursor() {
        // A list that ends with a comment of id 812 asks for the next page with cursor 812.
        return id;
    }
}
