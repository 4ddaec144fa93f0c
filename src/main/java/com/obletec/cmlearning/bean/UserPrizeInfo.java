/*
 * Holds one prize the user has won: its name, when it was created, the exchange code and a status.
 * Only status can be changed, so a caller can update a prize in place.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 用户奖品
 */
public class UserPrizeInfo implements Serializable {

    private String prizeName;
    private String createTime;
    private String exchangeCode;
    private String status;

    public String getPrizeName() {
        return prizeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
