/*
 * Carries a comment and its posting stage, one of the three status codes below, to subscribers
 * following that post.
 */
package com.obletec.cmlearning.event;

import com.obletec.cmlearning.bean.Comment;

/**
 * 发表评论状态
 */
public class CommentPostStateEvent {
    public static final int POSTING = 101;
    public static final int POST_FAILED = 102;
    public static final int POST_SUCCESS = 103;

    public Comment comment;
    public int status;//POSTING, POST_FAILED or POST_SUCCESS
}
