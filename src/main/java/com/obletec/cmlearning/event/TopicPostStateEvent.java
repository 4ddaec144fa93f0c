/*
 * Carries a topic, its posting stage coded as in comment posting (101, 102, 103), and the isLesson
 * flag.
 */
package com.obletec.cmlearning.event;

import com.obletec.cmlearning.bean.Topic;

/**
 * 发表话题状态
 */
public class TopicPostStateEvent {
    public static final int POSTING = 101;
    public static final int POST_FAILED = 102;
    public static final int POST_SUCCESS = 103;

    public Topic topic;
    public int status;//POSTING, POST_FAILED or POST_SUCCESS
    public boolean isLesson;
}
