package com.obletec.cmlearning.event;

/**
 * 课程评论事件
 */
public class LessonCommentEvent {
}
