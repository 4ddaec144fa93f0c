/*
 * Mutable holder pairing an Integer event id with a ThirdEventListener. The constructor sets both,
 * and the getters and setters read or replace them, so either may be null.
 */
package com.cmcc.migusso.sdk.common;

/**
 * 第三方方式调用实例
 */
public class ThirdEventProcess{
	private Integer thirdEventId; //第三方方式
	private ThirdEventListener thirdListener;//回调函数
	
	public ThirdEventProcess(Integer mThirdEventId,ThirdEventListener mThirdListener){
		this.thirdEventId = mThirdEventId;
		this.thirdListener = mThirdListener;
	}

	public Integer getThirdEventId() {
		return thirdEventId;
	}

	public void setThirdEventId(Integer thirdEventId) {
		this.thirdEventId = thirdEventId;
	}

	public ThirdEventListener getThirdListener() {
		return thirdListener;
	}

	public void setThirdListener(ThirdEventListener thirdListener) {
		this.thirdListener = thirdListener;
	}

}
