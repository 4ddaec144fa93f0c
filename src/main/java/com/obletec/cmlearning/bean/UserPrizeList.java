/*
 * Holds a list of the user's prizes with the server's status and an int pageCount; there are no
 * setters, so all three are read-only once built.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户奖品列表
 */
public class UserPrizeList implements Serializable {

    private Result.ResultInfo resultInfo;
    private int pageCount;
    private ArrayList<UserPrizeInfo> userPrizeList;

    public Result.ResultInfo getResultInfo() {
        return resultInfo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public ArrayList<UserPrizeInfo> getUserPrizeList() {
        return userPrizeList;
    }
}
