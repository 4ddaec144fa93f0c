/*
 * Holds one process-wide set of device and application descriptors, such as brand, model,
 * operator, versions and a time value, in a lazily created singleton. Callers get the shared
 * object through getInstance, then fill or read it with the setters and getters, which store and
 * return values exactly as given, without checks or conversion. Every field starts out null, or
 * zero for time, until something sets it, so readers must expect null before the object has been
 * filled.
 */
package com.zendarel.uem.bean;

import java.io.Serializable;

/**
 * System device info object, Singleton mode
 * 
 */
public class DriverInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance; it stays null until the first getInstance call, and the same object is
	 * returned from then on.
	 */
	private static DriverInfo instance = null;
	
	/**
	 * The string fields below are stored exactly as set; none is parsed, trimmed or given a
	 * default.
	 */
	private String apiLevel;
	private String applicationChannel;
	private String applicationKey;
	/**
	 * Application name
	 */
	private String ApplicationName;
	/**
	 * Application Package name
	 */
	private String ApplicationPackageName;
	/**
	 * Current build version code
	 */
	private String applicationVersionCode;
	private String deviceBrand;
	private String deviceId;
	private String deviceModel;
	/**
	 * local mac address
	 */
	private String MACAddress;
	/**
	 * mobile operator
	 */
	private String mobileOperator;
	private String platform;
	private String sdkVersion;
	/**
	 * System name
	 */
	private String SystemName;
	private String systemVersion;
	/**
	 * System time.
	 */
	private long time;
	
	/**
	 * Private, so getInstance is the only way to obtain an object and only one copy exists.
	 */
	private DriverInfo()
	{
		
	}
	/**
	 * Synchronized on the class, so two threads calling at once cannot both see null and build
	 * separate instances.
	 */
	public  static  synchronized DriverInfo  getInstance()
	{
		if (instance == null)
		{
			instance = new DriverInfo();
		}
		return instance;
	}
	public String getApiLevel()
	{
		return apiLevel;
	}
	
	public String getApplicationChannel()
	{
		return applicationChannel;
	}
	
	public String getApplicationKey()
	{
		return applicationKey;
	}
	
	public String getApplicationName()
	{
		return ApplicationName;
	}
	
	public String getApplicationPackageName()
	{
		return ApplicationPackageName;
	}
	
	public String getApplicationVersionCode()
	{
		return applicationVersionCode;
	}
	
	public String getDeviceBrand()
	{
		return deviceBrand;
	}
	
	public String getDeviceId()
	{
		return deviceId;
	}
	
	public String getDeviceModel()
	{
		return deviceModel;
	}
	
	public String getMACAddress()
	{
		return MACAddress;
	}
	
	public String getMobileOperator()
	{
		return mobileOperator;
	}
	
	public String getPlatform()
	{
		return platform;
	}
	
	public String getSdkVersion()
	{
		return sdkVersion;
	}
	
	public String getSystemName()
	{
		return SystemName;
	}
	
	public String getSystemVersion()
	{
		return systemVersion;
	}
	
	/**
	 * Returns 0 until setTime has been called; the unit is whatever the caller passed in.
	 */
	public long getTime()
	{
		return time;
	}

	public void setApiLevel(String apiLevel)
	{
		this.apiLevel = apiLevel;
	}

	public void setApplicationChannel(String applicationChannel)
	{
		this.applicationChannel = applicationChannel;
	}

	public void setApplicationKey(String applicationKey)
	{
		this.applicationKey = applicationKey;
	}

	public void setApplicationName(String applicationName)
	{
		this.ApplicationName = applicationName;
	}

	public void setApplicationPackageName(String applicationPackageName)
	{
		this.ApplicationPackageName = applicationPackageName;
	}

	public void setApplicationVersionCode(String applicationVersionCode)
	{
		this.applicationVersionCode = applicationVersionCode;
	}

	public void setDeviceBrand(String deviceBrand)
	{
		this.deviceBrand = deviceBrand;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public void setDeviceModel(String deviceModel)
	{
		this.deviceModel = deviceModel;
	}

	public void setMACAddress(String mACAddress)
	{
		this.MACAddress = mACAddress;
	}

	public void setMobileOperator(String mobileOperator)
	{
		this.mobileOperator = mobileOperator;
	}

	public void setPlatform(String platform)
	{
		this.platform = platform;
	}

	public void setSdkVersion(String sdkVersion)
	{
		this.sdkVersion = sdkVersion;
	}

	public void setSystemName(String systemName)
	{
		this.SystemName = systemName;
	}

	public void setSystemVersion(String systemVersion)
	{
		this.systemVersion = systemVersion;
	}

	public void setTime(long time)
	{
		this.time = time;
	}
}
