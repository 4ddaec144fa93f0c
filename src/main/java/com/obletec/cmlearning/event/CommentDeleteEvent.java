/*
 * Immutable holder of the deleted comment, set once in the constructor and read back through
 * getComment.
 */
package com.obletec.cmlearning.event;

import com.obletec.cmlearning.bean.Comment;

/**
 * 删除评论事件
 */
public class CommentDeleteEvent {

    private Comment comment;

    public CommentDeleteEvent(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }
}
