/*
 * Immutable pair of a message type and a count, fixed in the constructor; the class itself does
 * not check that the type is one of the listed values.
 */
package com.obletec.cmlearning.event;

/**
 * 未读消息事件: a message type (1000 all unread, 1002 new mailbox notices) and its count.
 */
public class UnreadNotificationEvent {

    private int msgType;
    private int count;

    public UnreadNotificationEvent(int msgType, int count) {
        this.msgType = msgType;
        this.count = count;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getCount() {
        return count;
    }
}
