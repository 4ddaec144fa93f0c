/*
 * Immutable pair fixed in the constructor; CMRequestManager.LikeTopicCallback posts it with the
 * same id and like flag it sent, once the server answers OK.
 */
package com.obletec.cmlearning.event;

/**
 * 话题点赞结果事件: the topic id and whether it is now liked.
 */
public class TopicLikeEvent {

    private long id;
    private boolean like;

    public TopicLikeEvent(long id, boolean like) {
        this.id = id;
        this.like = like;
    }

    public long getId() {
        return id;
    }

    public boolean isLike() {
        return like;
    }
}
