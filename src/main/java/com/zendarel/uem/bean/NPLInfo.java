/*
 * Shared, lazily created holder for three strings: geography location, network type and process
 * lifecycle. Every caller after the first gets the same object, so a value written through a
 * setter is seen by all holders of the instance; each field is null until set.
 */
package com.zendarel.uem.bean;

import java.io.Serializable;

/**
 * Network and location information
 * 
 */
public class NPLInfo implements Serializable
{
	
	private static final long serialVersionUID = 1L;

	private static NPLInfo instance = null;
	/**
	 * Geography location
	 */
	private String geographyLocation;
	/**
	 * Network type
	 */
	private String networkType;
	/**
	 * Process lifecycle
	 */
	private String processLifecycle;
	
	private NPLInfo()
	{
		
	}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized NPLInfo getInstance()
	{
		if (instance == null)
		{
			instance = new NPLInfo();
		}
		return instance;
	}
	
	public String getGeographyLocation()
	{
		return geographyLocation;
	}
	
	public String getNetworkType()
	{
		return networkType;
	}

	public String getProcessLifecycle()
	{
		return processLifecycle;
	}
	public void setGeographyLocation(String geographyLocation)
	{
		this.geographyLocation = geographyLocation;
	}
	public void setNetworkType(String networkType)
	{
		this.networkType = networkType;
	}

	public void setProcessLifecycle(String processLifecycle)
	{
		this.processLifecycle = processLifecycle;
	}

}
