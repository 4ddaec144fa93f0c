package com.obletec.cmlearning.event;

/**
 * 购课课表
 */
public class AddLessonEvent {
}
