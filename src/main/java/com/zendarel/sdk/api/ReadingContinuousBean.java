/*
 * IPayBean variant holding a session id, a single chapter string and an expiration time as a long,
 * which defaults to 0 when never set. Like other beans it travels inside PayInfo and, when
 * present, makes validation require orderType.
 */
package com.zendarel.sdk.api;

public class ReadingContinuousBean implements IPayBean {

	private static final long serialVersionUID = 7632357044663286663L;
	
	private String sessionId;

	private String chapter;

	private long expirationTime;
	
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}
}
