/*
 * Describes a sign-in activity: its name, prize, a day count, the days signed in so far, the code
 * to claim the prize, a description and a status. Only status has a setter, so a caller can change
 * the activity's state locally without building a new object.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 签到活动: signInDays of days signed in so far
 */
public class UserActivityInfo implements Serializable {

    private String activityName;
    private String prizName;
    private int days;
    private int signInDays;
    private String exchangeCode;
    private String illustration;
    private String status;

    public String getActivityName() {
        return activityName;
    }

    public String getPrizName() {
        return prizName;
    }

    public int getDays() {
        return days;
    }

    public int getSignInDays() {
        return signInDays;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getIllustration() {
        return illustration;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
