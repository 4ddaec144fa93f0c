/*
 * Mutable holder for one page visit: the activity class name, its alias, the enter and exit times
 * in epoch milliseconds, and the enter time of the page visited next.
 */
package com.zendarel.uem.statistics.page.model;

public final class PageRecord {
	
	private String name;
	//Activity 别名
	private String aliasName;
	private long startTime;
	/**
	 * Stays 0 while the visit is open; PageTracker sets it on exit or when the next page is
	 * entered.
	 */
	private long endTime;
	/**
	 * Left at 0 for the last page in the list, since only appending a later page sets it.
	 */
	private long nextPageEnterTime;
	
	
	public final String getName() {
		return name;
	}
	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final long getStartTime() {
		return startTime;
	}
	
	
	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public final void setAliasName(String alias) {
		this.aliasName = alias;
	}
	public final long getEndTime() {
		return endTime;
	}
	
    public final void setNextPageEnterTime(long millis) {
        this.nextPageEnterTime = millis;
    }
    
    public final String getAliasName() {
        return aliasName;
    }
    
    public final long getNextPageEnterTime() {
        return nextPageEnterTime;
    }
	

	public final String toString() {
		return "Page{" +
				"name='" + name + '\'' +
				", aliasName='" + aliasName + '\'' +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", nextPageEnterTime=" + nextPageEnterTime +
				'}';
	}
}
