package com.obletec.cmlearning.event;

/**
 * 登录事件
 */
public class LoginEvent {
}
