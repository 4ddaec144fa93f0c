/*
 * Holds one order as the server gives it, every value a string: number, fee, paying number, the
 * content bought, channel and time. Only the fee is processed, into a yuan amount for display.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 订单: orderFee in fen
 */
public class OrderInfo implements Serializable {

    private String orderNo;
    private String orderFee;
    private String payMsisdn;
    private String contentId;
    private String contentName;
    private String channelId;
    private String mcpId;
    private String prefix;
    private String time;

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderFee() {
        return orderFee;
    }

    public String getPayMsisdn() {
        return payMsisdn;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getMcpId() {
        return mcpId;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getTime() {
        return time;
    }

    /**
     * The fee in yuan: "1250" gives "12.50元"; null or bad input gives "0.00元".
     */
    public String getFormattedOrderFee() {
        // Starts at 0, so a failed parse, which the empty catch ignores, leaves a fee of zero.
        double fee = 0;
        try {
            fee = Double.parseDouble(orderFee);
        } catch (Exception e) {
        }
        // Dividing by 100 turns fen into yuan, and %.2f keeps two places: "99" gives "0.99元".
        return String.format("%.2f元", fee / 100);
    }
}
