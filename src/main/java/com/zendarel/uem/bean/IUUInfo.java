/*
 * Extends InstalledAppInfo with two write-only strings, the action type and the time it happened,
 * both kept exactly as the caller gives them.
 */
package com.zendarel.uem.bean;

/**
 * An install, uninstall or update of an application: the application with the action type ("0"
 * added, "1" removed, "2" replaced) and the time it happened.
 */
public class IUUInfo extends InstalledAppInfo
{
	private static final long serialVersionUID = 1L;

	private String actionType;

	private String actionHappenTime;

	public void setActionType(String actionType)
	{
		this.actionType = actionType;
	}

	public void setActionHappenTime(String actionHappenTime)
	{
		this.actionHappenTime = actionHappenTime;
	}
}
