/*
 * Immutable holder of one comment, given at construction and returned unchanged by getComment.
 */
package com.obletec.cmlearning.event;

import com.obletec.cmlearning.bean.Comment;

/**
 * 回复评论事件: the comment that got a reply
 */
public class ReplyCommentEvent {

    private Comment comment;

    public ReplyCommentEvent(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }
}
