/*
 * Serializable chapter record with string fields, previous and next chapter ids for navigation,
 * and two derived views: a formatted duration and a charge flag read from the string "1".
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.text.DecimalFormat;

public class ChapterInfo implements Serializable
{

	private String chapterId;
	private String chapterName;
	private String chapterType;
	private String isCharge;
	private String nextChapterId;
	private String preChapterId;
	private String videoTime;
	
	

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getChapterType() {
		return chapterType;
	}

	public void setChapterType(String chapterType) {
		this.chapterType = chapterType;
	}

	public String getIsCharge() {
		return isCharge;
	}

	public void setIsCharge(String isCharge) {
		this.isCharge = isCharge;
	}

	public String getNextChapterId() {
		return nextChapterId;
	}

	public void setNextChapterId(String nextChapterId) {
		this.nextChapterId = nextChapterId;
	}

	public String getPreChapterId() {
		return preChapterId;
	}

	public void setPreChapterId(String preChapterId) {
		this.preChapterId = preChapterId;
	}

	public String getVideoTime() {
		return videoTime;
	}
	
	/**
	 * Treats videoTime as whole seconds and builds zero-padded text: "3725" gives "时长：01:02:05",
	 * "125" gives "时长：02:05", and null or non-numeric input falls back to 0, giving "时长：00:00".
	 */
	public String getFormattedVideoTime()
	{
		int length = 0;
		try {
			length = Integer.parseInt(this.getVideoTime());
		} catch (Exception e) {
			
		}
		String t = "";
		DecimalFormat df = new DecimalFormat("00");
		// Hours are shown only above 3600 seconds; up to that point the minutes branch handles the
		// value.
		if(length> 3600)
		{
			t += df.format(length/60/60) + ":";
			t += df.format(length/60%60)+ ":";
		}
		else if(length> 60)
		{
			t += df.format(length/60)+ ":";
		} 
		else
		{
			t += "00:";
		}
		t+= df.format(length%60);
		return "时长：" + t;
	}

	public void setVideoTime(String videoTime) {
		this.videoTime = videoTime;
	}
	
	public final static String TRUE = "1";
	public final static String FALSE = "0";
	
	/**
	 * Only the exact string "1" counts as charged; null, "0" or anything else returns false.
	 */
	public boolean isCharge()
	{
		return TRUE.equals(this.getIsCharge());
	}


}
