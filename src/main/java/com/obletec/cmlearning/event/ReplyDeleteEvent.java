/*
 * Immutable holder of the deleted reply, set in the constructor and read through getReply.
 */
package com.obletec.cmlearning.event;

import com.obletec.cmlearning.bean.Reply;

/**
 * 删除回复事件
 */
public class ReplyDeleteEvent {

    private Reply reply;

    public ReplyDeleteEvent(Reply reply) {
        this.reply = reply;
    }

    public Reply getReply() {
        return reply;
    }
}
