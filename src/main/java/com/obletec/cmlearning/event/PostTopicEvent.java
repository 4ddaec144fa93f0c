/*
 * Mutable bean filled through setters; topic stays null and lesson false until set, so a listener
 * sees those defaults if the sender skips a setter.
 */
package com.obletec.cmlearning.event;

import com.obletec.cmlearning.bean.Topic;

/**
 * 发表话题事件: the topic posted, and whether it was posted from a lesson.
 */
public class PostTopicEvent {

    private Topic topic;
    private boolean lesson;

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public boolean isLesson() {
        return lesson;
    }

    public void setLesson(boolean lesson) {
        this.lesson = lesson;
    }
}
