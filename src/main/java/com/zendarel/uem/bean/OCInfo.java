/*
 * A plain data holder that adds a session's open and close times, as longs, and the three strings
 * nt, lot and lat to what InstalledAppInfo holds. Every field has a getter and a setter, and none
 * is checked or derived.
 */
package com.zendarel.uem.bean;

/**
 * One open/close session of this application: when it was opened and closed, with the
 * application's name, package and version, the network type and the last known location.
 */
public class OCInfo extends InstalledAppInfo
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given and 0 until set; nothing here requires it to come before
	 * applicationCloseTime.
	 */
	private long applicationOpenTime;

	private long applicationCloseTime;

	private String nt;

	private String lot;

	private String lat;

	public long getApplicationOpenTime()
	{
		return applicationOpenTime;
	}

	public long getApplicationCloseTime()
	{
		return applicationCloseTime;
	}

	public String getNt()
	{
		return nt;
	}

	public String getLot()
	{
		return lot;
	}

	public String getLat()
	{
		return lat;
	}

	public void setApplicationOpenTime(long applicationOpenTime)
	{
		this.applicationOpenTime = applicationOpenTime;
	}

	public void setApplicationCloseTime(long applicationCloseTime)
	{
		this.applicationCloseTime = applicationCloseTime;
	}

	public void setNt(String nt)
	{
		this.nt = nt;
	}

	public void setLot(String lot)
	{
		this.lot = lot;
	}

	public void setLat(String lat)
	{
		this.lat = lat;
	}
}
