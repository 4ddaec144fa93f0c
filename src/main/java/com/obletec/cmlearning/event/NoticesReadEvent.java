package com.obletec.cmlearning.event;

/**
 * 通知消息全部已读
 */
public class NoticesReadEvent {
}
