/*
 * Serializable extra data for a content item: study count, two fee strings, update time, and order
 * and collection flags. Fees are held as strings in fen (hundredths of a yuan): the formatting
 * methods divide by 100 and append "元", and hasDiscount compares the two fees numerically. The
 * order and collection flags are true only for the string "1".
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

public class ContentExtInfo implements Serializable
{

	private String studyCount; //学习人数
	
	public String getStudyCount() {
		return studyCount;
	}

	public void setStudyCount(String studyCount) {
		this.studyCount = studyCount;
	}

	//折扣价格
	private String infoFee;
	private String realFee;
	private String lastUpdateTime;
	private String isOrdered;
	
	private String isCollected;

	/**
	 * The two fee strings are compared numerically. If either is null or unparseable, the
	 * result is false.
	 */
	public boolean hasDiscount()
	{
		if(getInfoFee() == null || getRealFee()== null)
		{
			return false;
		}
		try {
			// For example, infoFee "1990" and realFee "2990" return true, and equal fees return
			// false.
			return Double.parseDouble(getInfoFee()) < Double.parseDouble(getRealFee());
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public String getInfoFee() {
		return infoFee;
	}
	
	/**
	 * Divides by 100 and formats with two decimals: "1990" gives "19.90元", "1990.0" also works,
	 * and null or unparseable input gives "0.00元". String.format uses the default locale, so the
	 * decimal separator depends on the device.
	 */
	public String getFormattedInfoFee()
	{
		double fee = 0;
		try {
			fee = Double.parseDouble(getInfoFee());
		} catch (Exception e) {
			
		}
		
		return String.format("%.2f元", fee/100);
	}

	public void setInfoFee(String infoFee) {
		this.infoFee = infoFee;
	}

	public String getFormattedRealFee()
	{
		double fee = 0;
		try {
			fee = Double.parseDouble(getRealFee());
		} catch (Exception e) {
			
		}
		
		return String.format("%.2f元", fee/100);
	}
	
	public String getRealFee() {
		return realFee;
	}

	public void setRealFee(String realFee) {
		this.realFee = realFee;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getIsOrdered() {
		return isOrdered;
	}

	/**
	 * Only the exact string "1" counts as ordered; null or any other value returns false.
	 */
	public boolean isOrdered() {
		return TRUE.equals(this.getIsOrdered());
	}

	public void setIsOrdered(String isOrdered) {
		this.isOrdered = isOrdered;
	}

	public String getIsCollected() {
		return isCollected;
	}

	public void setIsCollected(String isCollected) {
		this.isCollected = isCollected;
	}

	public boolean isCollected()
	{
		return TRUE.equals(this.getIsCollected());
	}
	
	/**
	 * Used as the true value by isOrdered and isCollected.
	 */
	public final static String TRUE = "1";
	public final static String FALSE = "0";

}
