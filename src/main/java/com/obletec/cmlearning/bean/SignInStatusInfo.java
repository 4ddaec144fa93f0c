/*
 * Pairs a result block with the sign-in status string isSignIn, stored as received without any
 * conversion to boolean.
 */
package com.obletec.cmlearning.bean;

public class SignInStatusInfo {
	private Result.ResultInfo resultInfo;
	private String isSignIn;

	public Result.ResultInfo getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(Result.ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}

	public String getIsSignIn() {
		return isSignIn;
	}

	public void setIsSignIn(String isSignIn) {
		this.isSignIn = isSignIn;
	}
}
