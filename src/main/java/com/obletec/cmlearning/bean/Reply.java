/*
 * Holds one reply to a comment with its author, text, time and whether the user may delete it. A
 * reply can also name a second user it answers, which counts only when replyToUser is true.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 评论的回复: userToReply is the user replied to when replyToUser is set
 */
public class Reply implements Serializable {

    private long id;
    private String content;
    private User owner;
    private User userToReply;
    /**
     * Check this flag rather than whether userToReply is null: setUserToReply does not change it
     * and it has no setter, so the two can disagree.
     */
    private boolean replyToUser;
    private long publishTime;
    private boolean canDelete;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public User getUserToReply() {
        return userToReply;
    }

    public void setUserToReply(User userToReply) {
        this.userToReply = userToReply;
    }

    public boolean isReplyToUser() {
        return replyToUser;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    /**
     * The paging cursor of a list that ends with this reply: its id.
     */
    public long getItemCursor() {
        // Same rule as the other list items: the id itself is the cursor for the next page.
        return id;
    }
}
