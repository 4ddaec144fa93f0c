/*
 * Holds one process-wide set of SDK settings (app id and key, protocol flag, theme colour, logo)
 * and the callbacks that the SDK screens read back through getters. getInstance creates the shared
 * object lazily, so every setter changes state that all callers see. Third-party login handlers
 * sit in a map keyed by party type. notifyCurrentActivity passes a JSON object to the activity on
 * top of ActivityStack. unregisterCallBacks drops the callbacks but keeps the settings.
 */
package com.cmcc.migusso.sdk.common;

import com.cmcc.migusso.sdk.activity.ActivityStack;
import com.cmcc.migusso.sdk.activity.SsoBaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MiguUI {
	private String appid;
	private String appkey;
	private int userProtocol;
	private TokenProcess tokenProcess;
	private int themeColor;
	private int logo;
	private ICallBack pwdSafeCallBack;
	private BoolCallBack upgradeCallBack;
	private BoolCallBack findPwdCallBack;
	private JSONCallBack visitorCallBack;
	private Map<Integer, ThirdEventProcess> thirdEventProcesses;
	private ICallBack cancelBack;

	public int getThemeColor() {
		return themeColor;
	}

	public void setThemeColor(int themeColor) {
		this.themeColor = themeColor;
	}

	public int getLogo() {
		return logo;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}

	public BoolCallBack getFindPwdCallBack() {
		return findPwdCallBack;
	}

	public void setFindPwdCallBack(BoolCallBack findPwdCallBack) {
		this.findPwdCallBack = findPwdCallBack;
	}

	public BoolCallBack getUpgradeCallBack() {
		return upgradeCallBack;
	}

	public void setUpgradeCallBack(BoolCallBack upgradeCallBack) {
		this.upgradeCallBack = upgradeCallBack;
	}

	/**
	 * The one shared object, created on the first getInstance call and then kept for the rest of
	 * the process.
	 */
	private static MiguUI instance;

	public static MiguUI getInstance() {
		if (null == instance) {
			instance = new MiguUI();
		}
		return instance;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public int getUserProtocol() {
		return userProtocol;
	}

	public void setUserProtocol(int userProtocol) {
		this.userProtocol = userProtocol;
	}

	/**
	 * Returns null until setThirdAuthn has been called once, and again after unregisterCallBacks.
	 */
	public Map<Integer, ThirdEventProcess> getThirdEventProcessesMap() {
		return thirdEventProcesses;
	}

	public TokenProcess getTokenProcess() {
		return tokenProcess;
	}

	public void setTokenProcess(TokenProcess tokenProcess) {
		this.tokenProcess = tokenProcess;
	}

	/**
	 * The HashMap is created on first use; registering the same thirdPartyType again replaces the
	 * earlier ThirdEventProcess, because that integer is the key.
	 */
	public void setThirdAuthn(int thirdPartyType, ThirdEventListener impl) {
		if (thirdEventProcesses == null) {
			thirdEventProcesses = new HashMap<Integer, ThirdEventProcess>();
		}
		thirdEventProcesses.put(thirdPartyType, new ThirdEventProcess(thirdPartyType, impl));
	}

	/**
	 * The top activity is cast to SsoBaseActivity, so an activity of another type throws
	 * ClassCastException; if there is no current activity, the object is silently dropped.
	 */
	public void notifyCurrentActivity(JSONObject o) {
		SsoBaseActivity activity = (SsoBaseActivity) ActivityStack.getInstance().getCurrentActivity();
		if (activity != null) {
			activity.handleNotification(o);
		}
	}

	public JSONCallBack getVisitorCallBack() {
		return visitorCallBack;
	}

	public void setVisitorCallBack(JSONCallBack visitorCallBack) {
		this.visitorCallBack = visitorCallBack;
	}

	public ICallBack getPwdSafeCallBack() {
		return pwdSafeCallBack;
	}

	public void setPwdSafeCallBack(ICallBack pwdSafeCallBack) {
		this.pwdSafeCallBack = pwdSafeCallBack;
	}

	/**
	 * Only callbacks and the third-party map are cleared; appid, appkey, userProtocol, themeColor
	 * and logo keep their values.
	 */
	public void unregisterCallBacks() {
		this.setFindPwdCallBack(null);
		this.setTokenProcess(null);
		this.setPwdSafeCallBack(null);
		this.setVisitorCallBack(null);
		this.setUpgradeCallBack(null);
		this.setTokenProcess(null);
		this.setCancelBack(null);
		thirdEventProcesses = null;
	}

	public ICallBack getCancelBack() {
		return cancelBack;
	}

	public void setCancelBack(ICallBack cancelBack) {
		this.cancelBack = cancelBack;
	}
}
