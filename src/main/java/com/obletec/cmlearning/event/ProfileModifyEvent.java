package com.obletec.cmlearning.event;

/**
 * 资料界面修改监听事件
 */
public class ProfileModifyEvent {
}
