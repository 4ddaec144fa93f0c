/*
 * Gives fixed text limits through static getters, so callers never touch the constants directly
 * and each limit changes in one place.
 */
package com.obletec.cmlearning.constants;

/**
 * 文字长度限制: the most characters a topic, comment, reply or lesson comment may hold.
 */
public class CMConfig {

    private static final int TOPIC_LENGTH = 5000;
    /**
     * A minimum of zero, so by these numbers an empty topic is within limits; the most is 5000.
     */
    private static final int TOPIC_MIN_LENGTH = 0;
    private static final int COMMENT_LENGTH = 500;
    private static final int REPLY_LENGTH = 500;
    private static final int LESSON_COMMENT_LENGTH = 200;

    public static int getTopicLength() {
        return TOPIC_LENGTH;
    }

    public static int getTopicMinLength() {
        return TOPIC_MIN_LENGTH;
    }

    public static int getCommentLength() {
        return COMMENT_LENGTH;
    }

    public static int getReplyLength() {
        return REPLY_LENGTH;
    }

    public static int getLessonCommentLength() {
        return LESSON_COMMENT_LENGTH;
    }
}
