/*
 * Event holding the exchange code of a successful prize exchange; the code is set once, in the
 * constructor.
 */
package com.obletec.cmlearning.event;

/**
 * 兑换奖品成功事件
 */
public class ExchangePrizeEvent {

    private String exchangeCode;

    public ExchangePrizeEvent(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }
}
