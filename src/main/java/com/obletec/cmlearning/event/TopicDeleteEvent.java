/*
 * Immutable holder of the deleted topic, set in the constructor and read through getTopic.
 */
package com.obletec.cmlearning.event;

import com.obletec.cmlearning.bean.Topic;

/**
 * 删除话题事件
 */
public class TopicDeleteEvent {

    private Topic topic;

    public TopicDeleteEvent(Topic topic) {
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }
}
