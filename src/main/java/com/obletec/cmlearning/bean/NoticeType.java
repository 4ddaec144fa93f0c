/*
 * String constants used to classify notices; TYPE holds the word "type", and the others name
 * comment-reply, topic-like, topic-comment and reply-reply events.
 */
package com.obletec.cmlearning.bean;

public class NoticeType {
    public static final String TYPE = "type";
    public static final String TYPE_COMMENT_REPLY = "commentReply";
    public static final String TYPE_TOPIC_LILKED = "topicLiked";
    public static final String TYPE_TOPIC_COMMENT = "topicComment";
    public static final String TYPE_REPLY_REPLY = "replyReply";
}
