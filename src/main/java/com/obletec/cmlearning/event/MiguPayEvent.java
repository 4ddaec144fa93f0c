/*
 * Immutable pair of a content id and a result code, both fixed in the constructor.
 */
package com.obletec.cmlearning.event;

/**
 * 咪咕支付结果事件: the content paid for and the pay result code ("200" is success).
 */
public class MiguPayEvent {

    private String cid;
    private String code;

    public MiguPayEvent(String cid, String code) {
        this.cid = cid;
        this.code = code;
    }

    public String getCid() {
        return cid;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant is on the left, so a null code gives false rather than throwing.
     */
    public boolean isCode200() {
        return "200".equals(code);
    }
}
