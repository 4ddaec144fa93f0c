/*
 * Pairs the server's status for a request with the days of one month on which the user signed in,
 * each day given as a string.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个月中签到的日子
 */
public class MonthSignInDaysInfo implements Serializable {

    private Result.ResultInfo resultInfo;
    private ArrayList<String> dayList;

    public Result.ResultInfo getResultInfo() {
        return resultInfo;
    }

    public ArrayList<String> getDayList() {
        return dayList;
    }
}
