/*
 * Describes one installed application by its name, package, version code and an isNew string, and
 * treats the package name alone as its identity. equals and hashCode both use only
 * applicationPackageName, so collections treat two entries with the same package as duplicates.
 * The name getter returns a URL-encoded form rather than the stored text.
 */
package com.zendarel.uem.bean;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * This class represents the bean object about your installed application
 * 
 */
public class InstalledAppInfo implements Serializable
{
	
	private static final long serialVersionUID = 1L;

	/**
	 * applicationName
	 */
	private String applicationName;

	private String applicationPackageName;

	private String applicationVersionCode;

	private String isNew;

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a base-class
	 * instance.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean ret = false;
		if (obj != null)
		{
			if (this.getClass() == obj.getClass())
			{
				InstalledAppInfo appinfo = (InstalledAppInfo) obj;
				if (this.getApplicationPackageName().equals(appinfo.getApplicationPackageName()))
				{
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public int hashCode()
	{
		return this.applicationPackageName == null ? 0 : this.applicationPackageName.hashCode();
	}

	/**
	 * Encodes as UTF-8 form data, so "My App" becomes "My+App"; if encoding throws, the stack
	 * trace is printed and the empty string is returned.
	 */
	public String getApplicationName()
	{
		String str = "";
		try
		{
			str = URLEncoder.encode(this.applicationName, "utf-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return str;
	}

	public String getApplicationPackageName()
	{
		return this.applicationPackageName;
	}

	public String getApplicationVersionCode()
	{
		return this.applicationVersionCode;
	}

	public String getIsNew()
	{
		return isNew;
	}

	public void setApplicationName(String appName)
	{
		this.applicationName = appName;
	}

	public void setApplicationPackageName(String appPackageName)
	{
		this.applicationPackageName = appPackageName;
	}

	public void setApplicationVersionCode(String appVersionCode)
	{
		this.applicationVersionCode = appVersionCode;
	}

	public void setIsNew(String isNew)
	{
		this.isNew = isNew;
	}

}
