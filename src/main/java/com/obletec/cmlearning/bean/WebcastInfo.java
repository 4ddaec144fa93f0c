/*
 * Describes the live-cast state and schedule of a lesson. The cast type string answers the before
 * and after checks. The start and end getters reformat numeric timestamp strings into display text
 * instead of returning them raw.
 */
package com.obletec.cmlearning.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 直播
 */
@SuppressWarnings("serial")
public class WebcastInfo implements Serializable{

	private String webcastType;//直播类型
	private String isWebcast;//直播状态
	private String startTime;//直播开始时间
	private String endTime;//直播结束时间
	
	
	/**
	 * webcastType "0" is not started yet, "2" is ended ("1" live now, "3" playback).
	 */
	public boolean isBeforeCast() {
		return "0".equals(webcastType);
	}

	public boolean isAfterCast() {
		return "2".equals(webcastType);
	}

	public String getWebcastType() {
		return webcastType;
	}


	public void setWebcastType(String webcastType) {
		this.webcastType = webcastType;
	}


	public String getIsWebcast() {
		return isWebcast;
	}


	public void setIsWebcast(String isWebcast) {
		this.isWebcast = isWebcast;
	}


	/**
	 * Keeps the last eight digits and cuts them into two-digit month, day, hour and minute,
	 * padding each value below 10 with a zero: 1203040506 leaves 3040506, which becomes "03月04日
	 * 05:06". Null or empty input is returned unchanged, and a non-numeric value makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public String getStartTime() {
        if(!TextUtils.isEmpty(startTime)){
            StringBuilder time = new StringBuilder();
            long t = Long.parseLong(startTime)%100000000;
            long t1 = t/1000000;
            if (t1<10){
                time.append("0");
            }
            time.append(t1).append("月");
            t=t%1000000;
            t1 = t/10000;
            if (t1<10){
                time.append("0");
            }
            time.append(t1).append("日 ");
            t=t%10000;
            t1 = t/100;
            if (t1<10){
                time.append("0");
            }
            time.append(t1).append(":");
            t=t%100;
            if (t<10){
                time.append("0");
            }
            time.append(t);
            return time.toString();
        }
		return startTime;
	}


	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}


	/**
	 * Only the last four digits are used, as hour and minute: "1507" gives "15:07", and 905 gives
	 * "09:05". Null or empty input passes through, and non-numeric text throws as in getStartTime.
	 */
	public String getEndTime() {
        if(!TextUtils.isEmpty(endTime)){
            StringBuilder time = new StringBuilder();
            long t = Long.parseLong(endTime)%10000;
            long t1 = t/100;
            if (t1<10){
                time.append("0");
            }
            time.append(t1).append(":");
            t=t%100;
            if (t<10){
                time.append("0");
            }
            time.append(t);
            return time.toString();
        }
		return endTime;
	}


	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
