/*
 * Pairs a result block with a list of user activity entries; the list has no initial value, so
 * getUserActivityList returns null, not an empty list, until it is set.
 */
package com.obletec.cmlearning.bean;

import java.util.ArrayList;

public class UserActivityList {
	private Result.ResultInfo resultInfo;
	private ArrayList<UserActivityInfo> userActivityList;
	
	public ArrayList<UserActivityInfo> getUserActivityList() {
		return userActivityList;
	}
	
	public void setUserActivityList(ArrayList<UserActivityInfo> userActivityList) {
		this.userActivityList = userActivityList;
	}

	public Result.ResultInfo getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(Result.ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}

}
