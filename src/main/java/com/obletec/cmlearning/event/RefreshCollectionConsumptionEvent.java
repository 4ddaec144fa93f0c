package com.obletec.cmlearning.event;

/**
 * 刷新收藏和余额Event
 */
public class RefreshCollectionConsumptionEvent {

    // 空Event,不需要携带信息
}
