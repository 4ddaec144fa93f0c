/*
 * Carries a result block and a play-time value kept as a String with no parsing; both are null
 * until set.
 */
package com.obletec.cmlearning.bean;

/**
 * 播放记录
 */
public class PlayTime {

	private String playTime;
	private Result.ResultInfo resultInfo;

	
	public void setResultInfo(Result.ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}

	public Result.ResultInfo getResultInfo() {
		return resultInfo;
	}
	
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getPlayTime() {
		return playTime;
	}
}
