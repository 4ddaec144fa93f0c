/*
 * Holds one course comment with its author, time, text and score. It has no setters, so once built
 * its values can only be read.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 课程评价: score1 is the score given, 0 to 5
 */
public class CourseComment implements Serializable {

    private long id;
    private String content;
    private User owner;
    private long publishTime;
    private float score1;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public User getOwner() {
        return owner;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public float getScore1() {
        return score1;
    }

    /**
     * The paging cursor of a list that ends with this comment: its id.
     */
    public long getItemCursor() {
        // Returns the id unchanged, so a caller asking for the next page passes the id of the last
        // comment it already holds.
        return id;
    }
}
