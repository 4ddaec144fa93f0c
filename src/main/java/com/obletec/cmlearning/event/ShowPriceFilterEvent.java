/*
 * Requests the price filter for the thirdClassId set beforehand through the setter; it is null
 * until set.
 */
package com.obletec.cmlearning.event;

/**
 * 显示价格筛选事件
 */
public class ShowPriceFilterEvent {

    private String thirdClassId;

    public String getThirdClassId() {
        return thirdClassId;
    }

    public void setThirdClassId(String thirdClassId) {
        this.thirdClassId = thirdClassId;
    }
}
