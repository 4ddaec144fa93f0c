package com.obletec.cmlearning.event;

/**
 * 刷新个人信息Event
 */
public class RefreshUserInfoEvent {

    //空Event,不需要携带信息
}
