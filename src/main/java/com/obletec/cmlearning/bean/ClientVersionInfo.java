/*
 * Plain holder for the client update check: version string, whether the current version is under
 * review, download URL, forced-update flag and message. getFormattedUpdateVersion derives a
 * display version from the raw string, and getDownloadUrl returns the same value as getUpdateURL.
 */
package com.obletec.cmlearning.bean;

public class ClientVersionInfo {
    private String updateVersion;
    private String isCurVerChecking;
    private String updateURL;
    private String mustUpdate;
    private String updateMessage;

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }
    
    /**
     * Splits on "_" and keeps only the second part, dropping a leading "v" or "V": "app_v2.1"
     * gives "2.1", "app_3.0" gives "3.0", "a_v1_b" gives "1", and "2.1" with no underscore is
     * returned unchanged. updateVersion must be non-null.
     */
    public String getFormattedUpdateVersion()
    {
    	String[] v = this.getUpdateVersion().split("_");
    	if(v.length> 1)
    	{
    		if(v[1].toLowerCase().startsWith("v"))
    		{
    			return v[1].substring(1);
    		}
    		else
    		{
    			return v[1];
    		}
    	}
    	else
    	{
    		return this.getUpdateVersion();
    	}
    }

    public String getIsCurVerChecking() {
        return isCurVerChecking;
    }

    public void setIsCurVerChecking(String isCurVerChecking) {
        this.isCurVerChecking = isCurVerChecking;
    }

    public String getDownloadUrl()
    {
    	return getUpdateURL();
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

	public String getUpdateMessage() {
		return updateMessage;
	}

	public void setUpdateMessage(String updateMessage) {
		this.updateMessage = updateMessage;
	}
}
