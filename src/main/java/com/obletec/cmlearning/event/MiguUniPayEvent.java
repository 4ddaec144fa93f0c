/*
 * Mutable result filled through setters; the message can be read back, while the code is only
 * tested through isPurchaseSucccess.
 */
package com.obletec.cmlearning.event;

/**
 * 话费支付验证结果事件: the pay result code ("200" is success) and message of the pay SDK.
 */
public class MiguUniPayEvent {

    public static final String CODE_SUCCESS = "200";

    private String code;
    private String message;

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A null code gives false, since equals is called on the constant.
     */
    public boolean isPurchaseSucccess() {
        return CODE_SUCCESS.equals(code);
    }
}
