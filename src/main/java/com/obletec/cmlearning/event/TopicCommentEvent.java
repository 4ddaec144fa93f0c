/*
 * Immutable holder of the posted comment, set once in the constructor and read back through
 * getComment.
 */
package com.obletec.cmlearning.event;

import com.obletec.cmlearning.bean.Comment;

/**
 * 话题评论已发表事件
 */
public class TopicCommentEvent {

    private Comment comment;

    public TopicCommentEvent(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }
}
