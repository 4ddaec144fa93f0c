/*
 * Turns each account operation into a command Bundle and sends it to the SsoService component in
 * the host app's own package over AIDL, binding to that service on demand. Most public operations
 * check their inputs, record the caller's TokenListener in one shared field, refuse a second
 * request while the busy flag is set, and then let fillCommand wrap the real command id as
 * "nextcommandid" under command 2. Replies come back through ipcCallback, which picks a
 * ResultJsonBuilder method from the result code and, on success, from the command id, then passes
 * the JSON to deliverResult. deliverResult unbinds when a connection was made, drops the service
 * proxy, clears busy and invokes the listener, so the next request binds again. The remaining
 * setters only write callbacks and UI options into the SdkConfig singleton or start SDK
 * activities.
 */
package com.cmcc.migusso.sdk.auth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;
import com.cmcc.migusso.sdk.activity.LoginActivity;
import com.cmcc.migusso.sdk.activity.SmsLoginActivity;
import com.cmcc.migusso.sdk.activity.SsoBaseActivity;
import com.cmcc.migusso.sdk.activity.UserManageActivity;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.JSONCallBack;
import com.cmcc.migusso.sdk.common.ThirdEventListener;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.service.IPCCallback;
import com.cmcc.migusso.service.ISsoService;

import java.util.HashMap;

import pay.core.ActionReporter;
import pay.core.ActivityStack;
import pay.core.ListenerEntry;
import pay.core.ResourceUtil;
import pay.core.ResultJsonBuilder;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.SmsRemindDialog;
import pay.core.StringUtil;
import pay.core.UpgradeRemindDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证辅助类
 */
public class AuthnHelper {

	/**
	 * 注册回调接口
	 */
	private TokenListener tokenListener;

	/**
	 * 服务接入接口对象
	 */
	private ISsoService ssoService = null;
	/**
	 * 服务链接类
	 */
	private ServiceConnection serviceConnection = null;
	/**
	 * 是否正在获取之中
	 */
	private boolean busy = false;

	/**
	 * App id taken from the latest fillCommand call. changeAccount and cleanSSO take no app id of
	 * their own and send this one, which is null if no request has gone through fillCommand on
	 * this instance yet.
	 */
	private String appId;

	/**
	 * Set true only in ipcCallback when a reply carries result code 102000, and never reset here.
	 * changeAccount returns error 102202 until at least one such reply has arrived on this
	 * instance.
	 */
	private boolean appSignChecked = false;

	/**
	 * Set in onServiceConnected once a usable proxy exists, and cleared by onServiceDisconnected
	 * and deliverResult. Together with serviceConnection it decides whether deliverResult calls
	 * unbindService.
	 */
	private boolean serviceBound = false;
	/**
	 * Application context, so that started activities and the service binding do not hold on to
	 * whatever Context the caller passed in.
	 */
	private Context appContext;

	/**
	 * 本次操作返回结果的PassID，注销操作需要。
	 */
	private static String lastPassId;

	/**
	 * The application context is not an Activity, which is why every startActivity call below adds
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public AuthnHelper(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param appId
	 *            appid
	 * @param appKey
	 *            app的秘钥
	 * @param accoutId
	 *            用户账号
	 * @param businessType
	 *            业务类型
	 * @param tokenListener
	 *            回调
	 */
	public void getSmsCode(String appId, String appKey, String accoutId,
			String businessType, TokenListener tokenListener) {

		SdkLogger.info("getSmsCode start.");
		// A null listener is only logged here, unlike the other operations, which return at once;
		// the request still goes out, and any result then reaches no one.
		if (tokenListener == null)
			SdkLogger.info("getSmsCode, listener is null.");
		// Every operation overwrites this single field, so a later call on the same instance
		// redirects the pending result to the newer listener.
		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(accoutId)) {
			SdkLogger.info("getSmsCode, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("username", accoutId);
			bundle.putString("busitype", businessType);
			// With command 13 the service receives commandid 2 and nextcommandid 13; businessType
			// may be null because it is not validated.
			fillCommand(bundle, appId, appKey, 13);
			// The null callback applies only when a proxy is already held. On a fresh bind,
			// onServiceConnected sends with ipcCallback, so a reply can still reach the listener.
			// busy is never set here, so this call ignores and does not block other requests.
			sendToService(bundle, null);
		}
	}

	/**
	 * 注册流程
	 * 
	 * @param appId
	 *            appid
	 * @param appKey
	 *            app秘钥
	 * @param accoutId
	 *            注册填入手机号，暂时支持手机号
	 * @param password
	 *            密码
	 * @param confirmCode
	 *            验证码
	 * @param tokenListener
	 *            回调
	 */
	public void registerUser(String appId, String appKey, String accoutId,
			String password, String confirmCode, TokenListener tokenListener) {
		SdkLogger.info("registerUser start.");
		// Returns with no result at all when the listener is null, so the caller hears nothing
		// back.
		if (tokenListener == null) {
			SdkLogger.info("registerUser, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		// Inputs are checked before busy, so an empty field is reported with 102203 even while
		// another request is running. deliverResult then clears busy as well.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(accoutId) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(confirmCode)) {
			SdkLogger.info("registerUser, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			// Only one request may be outstanding per instance; a second one gets 102204 through
			// the same listener.
			if (busy) {
				SdkLogger.info("registerUser running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				// Set before sending and cleared only by deliverResult, so every path that sends
				// must eventually deliver a result or the helper stays busy.
				busy = true;
				Bundle bundle = new Bundle();
				bundle.putString("username", accoutId);
				bundle.putString("password", password);
				bundle.putString("validcode", confirmCode);
				fillCommand(bundle, appId, appKey, 10);
				sendToService(bundle, ipcCallback);
			}
		}
	}

	/**
	 * 重置密码流程
	 * 
	 * @param appId
	 *            appid
	 * @param appKey
	 *            app 秘钥
	 * @param accoutId
	 *            用户账号
	 * @param newPassword
	 *            新密码
	 * @param confirmCode
	 *            短信验证码
	 * @param tokenListener
	 *            回调
	 */
	public void resetPassword(String appId, String appKey, String accoutId,
			String newPassword, String confirmCode, TokenListener tokenListener) {
		SdkLogger.info("resetPassword start.");
		// Passing null for the account, password, code and listener opens the SDK's own password
		// reset screen instead. appId and appKey are ignored on that path.
		if (accoutId == null && newPassword == null && confirmCode == null
				&& tokenListener == null) {
			// SDK不传入四个参数，拉起sdk提供的重置密码界面
			Intent intent = new Intent(appContext, FindPasswordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			return;
		}
		// Reached when only some of the four values were null. A null listener then ends the call
		// silently.
		if (tokenListener == null) {
			SdkLogger.info("resetPassword, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(accoutId) || TextUtils.isEmpty(newPassword)
				|| TextUtils.isEmpty(confirmCode)) {
			SdkLogger.info("resetPassword, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("resetPassword running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				Bundle bundle = new Bundle();
				bundle.putString("username", accoutId);
				bundle.putString("password", newPassword);
				bundle.putString("validcode", confirmCode);
				fillCommand(bundle, appId, appKey,
						11);
				sendToService(bundle, ipcCallback);
			}
		}
	}

	/**
	 * 修改密码流程
	 * 
	 * @param appId
	 *            appid
	 * @param appKey
	 *            app 秘钥
	 * @param accoutId
	 *            用户账号
	 * @param oldPassword
	 *            旧密码
	 * @param newPassword
	 *            新密码
	 * @param tokenListener
	 *            回调
	 */
	public void changePassword(String appId, String appKey, String accoutId,
			String oldPassword, String newPassword,
			TokenListener tokenListener) {
		SdkLogger.info("changePassword start.");
		if (tokenListener == null) {
			SdkLogger.info("changePassword, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		// oldPassword is not checked, so an empty or null old password is still sent to the
		// service under "password".
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(accoutId) || TextUtils.isEmpty(newPassword)) {
			SdkLogger.info("changePassword, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("changePassword running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				Bundle bundle = new Bundle();
				bundle.putString("username", accoutId);
				// Under "password" this bundle carries the old password and under "newpassword"
				// the new one, while resetPassword puts the new password under "password".
				bundle.putString("password", oldPassword);
				bundle.putString("newpassword", newPassword);
				fillCommand(bundle, appId, appKey,
						12);
				sendToService(bundle, ipcCallback);
			}
		}
	}

	/**
	 * 显示用户信息对话框
	 * 
	 * @param appId
	 *            appid
	 * @param appKey
	 *            app秘钥
	 * @param accountId
	 *            注册填入手机号，暂时支持手机号
	 */
	public void showUserInfo(String appId, String appKey, String accountId) {
		// An empty accountId makes this a no-op. Otherwise appId and appKey are saved into
		// SdkConfig and the account goes to UserManageActivity as the "LoginId" extra.
		if (!TextUtils.isEmpty(accountId)) {
			Intent intent = new Intent(appContext, UserManageActivity.class);
			SdkConfig.getInstance().appId = appId;
			SdkConfig.getInstance().appKey = appKey;
			intent.putExtra("LoginId", accountId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param appId
	 *            appid
	 * @param appKey
	 *            app 秘钥
	 * @param accountId
	 *            注册填入手机号，暂时支持手机号
	 * @param tokenListener
	 *            服务回调
	 */
	public void queryUserInfo(String appId, String appKey, String accountId,
			TokenListener tokenListener) {
		SdkLogger.info("queryUserInfo start.");
		if (tokenListener == null) {
			SdkLogger.info("queryUserInfo, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(accountId)) {
			SdkLogger.info("queryUserInfo, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("queryUserInfo running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				Bundle bundle = new Bundle();
				// Only the account goes in the bundle. On a 102000 reply, command 17 is built by
				// buildProfileResult.
				bundle.putString("username", accountId);
				fillCommand(bundle, appId, appKey,
						17);
				sendToService(bundle, ipcCallback);
			}
		}
	}

	/**
	 * 修改用户昵称
	 * 
	 * @param appId
	 *            appid
	 * @param appKey
	 *            app秘钥
	 * @param accountId
	 *            注册填入手机号，后面支持非手机号
	 * @param accountName
	 *            新昵称
	 * @param tokenListener
	 *            回调接口
	 */
	public void changeNickName(String appId, String appKey, String accountId,
			String accountName, TokenListener tokenListener) {
		SdkLogger.info("changeNickName start.");
		if (tokenListener == null) {
			SdkLogger.info("changeNickName, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(accountId)
				|| TextUtils.isEmpty(accountName)) {
			SdkLogger.info("changeNickName, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("changeNickName running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				Bundle bundle = new Bundle();
				bundle.putString("username", accountId);
				// The reply for command 18 has no case of its own in ipcCallback, so a 102000
				// result becomes buildResponse(102000, null).
				bundle.putString("nickname", accountName);
				fillCommand(bundle, appId, appKey,
						18);
				sendToService(bundle, ipcCallback);
			}
		}
	}

	/**
	 * 验证原手机号
	 * 
	 * @param appId
	 * @param appKey
	 * @param accountId
	 *            原手机号
	 * @param confirmCode
	 *            确认验证码
	 * @param tokenListener
	 *            回调接口
	 */
	public void verifyOldPhone(String appId, String appKey, String accountId,
			String confirmCode, TokenListener tokenListener) {
		SdkLogger.info("verifyOldPhone start.");
		if (tokenListener == null) {
			SdkLogger.info("verifyOldPhone, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(accountId)
				|| TextUtils.isEmpty(confirmCode)) {
			SdkLogger.info("verifyOldPhone, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("verifyOldPhone running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				Bundle bundle = new Bundle();
				// The number to verify is sent under "oldmsisdn", not "username".
				bundle.putString("oldmsisdn", accountId);
				bundle.putString("validcode", confirmCode);
				fillCommand(bundle, appId, appKey,
						19);
				sendToService(bundle, ipcCallback);
			}
		}

	}

	/**
	 * 绑定新 手机号
	 * 
	 * @param appId
	 * @param appKey
	 * @param newAccountId
	 * @param newPhoneNo
	 * @param confirmCode
	 */
	public void bindNewPhone(String appId, String appKey, String newAccountId,
			String newPhoneNo, String confirmCode, TokenListener tokenListener) {
		SdkLogger.info("bindNewPhone start.");
		if (tokenListener == null) {
			SdkLogger.info("bindNewPhone, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(newAccountId)
				|| TextUtils.isEmpty(newPhoneNo)
				|| TextUtils.isEmpty(confirmCode)) {
			SdkLogger.info("bindNewPhone, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("bindNewPhone running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				Bundle bundle = new Bundle();
				// Three values go out: newAccountId under "username", newPhoneNo under "newmsisdn"
				// and the code under "validcode".
				bundle.putString("username", newAccountId);
				bundle.putString("newmsisdn", newPhoneNo);
				bundle.putString("validcode", confirmCode);
				fillCommand(bundle, appId, appKey,
						20);
				sendToService(bundle, ipcCallback);
			}
		}

	}

	/**
	 * 上传头像
	 * 
	 * @param appId
	 *            app id
	 * @param appKey
	 *            appid 密钥
	 * @param accountId
	 *            注册填入手机号，暂时支持手机号
	 * @param avatarPath
	 *            本地头像文件路径
	 * @param tokenListener
	 *            回调接口
	 */

	public void upLoadAvatar(String appId, String appKey, String accountId,
			String avatarPath, TokenListener tokenListener) {
		SdkLogger.info("upLoadAvatar start.");
		if (tokenListener == null) {
			SdkLogger.info("upLoadAvatar, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(accountId)
				|| TextUtils.isEmpty(avatarPath)) {
			SdkLogger.info("upLoadAvatar, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("upLoadAvatar running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				Bundle data = new Bundle();
				data.putString("username", accountId);
				// Only the local file path is sent; reading the file is left to the service. A
				// 102000 reply to command 21 is built by buildAvatarResult.
				data.putString("avatarfilepath", avatarPath);
				fillCommand(data, appId, appKey,
						21);
				sendToService(data, ipcCallback);
			}
		}

	}

	/**
	 * 拉起换账号列表
	 * 
	 * @param appId
	 *            appid
	 * @param appKey
	 *            appkey
	 * @param tokenListener
	 *            回调接口
	 */
	public void getAccountList(String appId, String appKey,
			TokenListener tokenListener) {
		SdkLogger.info("getAccountList start.");
		if (tokenListener == null) {
			SdkLogger.info("getAccountList, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			SdkLogger.info("getAccountList, appid or appkey is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("getAccountList running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				Bundle bundle = new Bundle();
				// The bundle holds nothing beyond what fillCommand adds. A 102000 reply to command
				// 7 is built by buildUserListResult.
				fillCommand(bundle, appId, appKey, 7);
				sendToService(bundle, ipcCallback);
			}
		}
	}

	/**
	 * 更换账号认证
	 * 
	 * @param accountNo
	 *            认证请求时填入的手机号，后期支持非手机号
	 * @param tokenListener
	 *            回调接口
	 */
	public void changeAccount(String accountNo, TokenListener tokenListener) {
		SdkLogger.info("changAccount start.");
		if (tokenListener == null) {
			SdkLogger.info("changAccount, listener is null.");
			return;
		}

		this.tokenListener = tokenListener;
		// Checks run in this order: busy, then appSignChecked, then the account. For example, on a
		// new instance with no earlier 102000 reply, the result is 102202 even for a valid
		// account.
		if (busy) {
			SdkLogger.info("changAccount running.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102204));
		} else if (!appSignChecked) {
			SdkLogger.info("changAccount, checkappsign failed.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102202));
		} else {
			// busy is set before the account check; the 102203 path goes through deliverResult,
			// which clears it again.
			busy = true;
			if (TextUtils.isEmpty(accountNo)) {
				SdkLogger.info("changAccount, appid or username is null.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102203));
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("username", accountNo);
				// Command 8 is sent directly, not wrapped by fillCommand, so the bundle has no
				// appkey or packagename and uses the appId field from an earlier request.
				bundle.putInt("commandid", 8);
				bundle.putString("appid", appId);
				sendToService(bundle, ipcCallback);
			}
		}
	}

	/**
	 * 本RP的SSO注销
	 * 
	 * @param tokenListener
	 *            回调接口
	 */
	public void cleanSSO(TokenListener tokenListener) {
		SdkLogger.info("cleanSSO start.");
		// Neither checks nor sets busy, so it can run alongside another request. When its reply
		// arrives, deliverResult clears busy all the same.
		if (tokenListener == null)
			SdkLogger.info("changAccount, listener is null.");
		this.tokenListener = tokenListener;
		Bundle bundle = new Bundle();
		bundle.putInt("commandid", 9);
		bundle.putString("appid", appId);

		// lastPassId is static, so it holds the pass id of the most recent credential reply on any
		// instance, or null if there has been none.
		bundle.putString("passid", lastPassId);
		sendToService(bundle, ipcCallback);
	}

	/**
	 * 主动登陆，获取accessToken/accessCode
	 * 
	 * @param appId
	 *            appid
	 * @param appKey
	 *            密钥
	 * @param userAccount
	 *            登陆号
	 * @param password
	 *            密码
	 * @param authnType
	 *            登陆方式
	 * @param tokenListener
	 *            回调接口。
	 */

	public void getAccessTokenByCondition(String appId, String appKey,
			int authnType, String userAccount, String password,
			TokenListener tokenListener) {
		SdkLogger.info("getAccessTokenByCondition start.");
		// appId and appKey are stored before the all-null test, so even the screen-launch path
		// below leaves them in SdkConfig for later use.
		SdkConfig.getInstance().appId = appId;
		SdkConfig.getInstance().appKey = appKey;
		// The caller asks for a login screen by passing null account, password and listener.
		// authnType 3 opens SmsLoginActivity, 2 opens LoginActivity, and any other value opens
		// nothing.
		if (userAccount == null && password == null && tokenListener == null) {

			switch (authnType) {
			case 3:
				Intent intent = new Intent(appContext, SmsLoginActivity.class);  // 纯短信验登陆界面
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				break;
			case 2: // 登陆
				Intent intent2 = new Intent(appContext, LoginActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent2);
				break;
			default:
				break;
			}
			return;
		}
		SdkLogger.info("startGetTokenByCondition start.");
		// Clearing testMode lets notifyLoginResult forward results again.
		SdkConfig.getInstance().testMode = false;
		// SDK端有注册TokenProcess时，需要将上次loginCancel置为false
		if (SdkConfig.getInstance().tokenProcess != null)
			SdkConfig.getInstance().tokenProcess.loginCancel(false);

		// The SdkConfig and tokenProcess changes above have already happened by the time a null
		// listener makes this method return.
		if (tokenListener == null) {
			SdkLogger.info("startGetTokenByCondition, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(userAccount)) {
			SdkLogger.info("startGetTokenByCondition, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else if (userAccount.contains(",")) {
			// An account containing a comma is answered with resultCode 103106 and a fixed
			// message, built locally; nothing is sent and busy is untouched.
			JSONObject result = new JSONObject();
			try {
				result.put("resultCode", 103106);
				result.put("resultString", "\u5e10\u53f7\u6216\u5bc6\u7801\u9519\u8bef");
			} catch (JSONException localJSONException) {
				SdkLogger.error(
						"JSONException error", localJSONException);
			}
			deliverResult(result);
		} else {
			if (busy) {
				SdkLogger.info("startGetTokenByCondition running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				// authnType is mapped to a command id: 1 to 4, 2 to 5, 3 to 6. For example,
				// authnType 2 sends nextcommandid 5, whose 102000 reply goes through
				// buildCredentialsResult and updates lastPassId.
				int command = 0;

				switch (authnType) {
				case 2: // 登陆
					command = 5;
					break;
				case 3: // 短信认证
					command = 6;
					break;
				case 1:
					command = 4;
					break;
				default:
					// busy was already set above; deliverResult clears it before returning 102203
					// for the unknown type.
					SdkLogger.info("startGetTokenByCondition, authnType is [" + authnType + "].");
					deliverResult(ResultJsonBuilder
							.buildErrorResponse(102203));
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("username", userAccount);
				// The account is sent twice, under "username" and "showuname". password may be
				// null, since it is not validated.
				bundle.putString("showuname", userAccount);
				bundle.putString("issipapp", "1");
				bundle.putString("password", password);

				fillCommand(bundle, appId, appKey, command);

				sendToService(bundle, ipcCallback);
			}
		}
	}

	/**
	 * 获取访客ID
	 * 
	 * @param appId
	 * @param appKey
	 * @param tokenListener
	 */
	public void getVisitorId(String appId, String appKey,
			TokenListener tokenListener) {
		SdkLogger.info("getVisitorId start.");
		if (tokenListener == null) {
			SdkLogger.info("getVisitorId, listener is null.");
			return;
		}

		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			SdkLogger.info("getVisitorId, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("getVisitorId running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				Bundle bundle = new Bundle();

				// Only the fillCommand fields are sent. A 102000 reply to command 23 comes back
				// through buildDeviceResult.
				fillCommand(bundle, appId, appKey, 23);
				sendToService(bundle, ipcCallback);
			}
		}
	}

	/**
	 * 校验和获取accesscode.
	 * 
	 * @param appId
	 * @param appKey
	 * @param openId
	 * @param openIdType
	 * @param nickName
	 * @param imageUrl
	 * @param tokenListener
	 */
	public void getAccessTokenByThirdLogin(String appId, String appKey,
			String openId, String openIdType, String nickName, String imageUrl,
			TokenListener tokenListener) {
		SdkLogger.info("getAccessTokenByThirdLogin start.");
		// Like the other login entry points, this resets testMode and the tokenProcess cancel
		// state before the listener is checked.
		SdkConfig.getInstance().testMode = false;
		if (SdkConfig.getInstance().tokenProcess != null)
			SdkConfig.getInstance().tokenProcess.loginCancel(false);
		if (tokenListener == null) {
			SdkLogger.info("getAccessTokenByThirdLogin, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(openId) || TextUtils.isEmpty(openIdType)
				|| TextUtils.isEmpty(nickName)) {
			SdkLogger.info("getAccessTokenByThirdLogin, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("getAccessTokenByThirdLogin running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				Bundle bundle = new Bundle();
				bundle.putString("openID", openId);
				bundle.putString("openIDType", openIdType);
				bundle.putString("nickname", nickName);
				bundle.putString("headImageUrl", imageUrl);
				bundle.putString("issipapp", "1");
				fillCommand(bundle, appId, appKey,
						22);
				sendToService(bundle, ipcCallback);
			}
		}
	}

	/**
	 * 注册第三方登陆
	 */
	public void setThirdAuthn(int loginableType,
			ThirdEventListener tokenListener) {

		// Listeners go in a map keyed by loginableType, created on first use. Registering the same
		// type again replaces the earlier entry, and unRegisterCallBacks sets the map back to
		// null.
		SdkConfig config = SdkConfig.getInstance();

		if (config.eventListeners == null) {
			config.eventListeners = new HashMap<Integer, ListenerEntry>();
		}
		config.eventListeners.put(loginableType, new ListenerEntry(
				loginableType, tokenListener));
	}

	/**
	 * 注册访客回调
	 * 
	 * @param jsonCallBack
	 *            回调
	 */
	public void setVisitorCallBack(JSONCallBack jsonCallBack) {
		// Only the SdkConfig singleton keeps the callback, so all AuthnHelper instances share it.
		SdkConfig.getInstance().jsonCallback = jsonCallBack;
	}

	/***
	 * 注册密码安全回调
	 * 
	 * @param iCallBack
	 *            回调
	 */
	public void setPwdSafeCallBack(ICallBack iCallBack) {
		// A later call replaces any earlier callback, since there is a single slot in SdkConfig.
		SdkConfig.getInstance().generalCallback = iCallBack;
	}

	/**
	 * 登陆界面返回键回调
	 * 
	 * @param iCallBack
	 */
	public void setLoginPageCancelBack(ICallBack iCallBack) {
		// Like the other callback setters, this is process-wide through SdkConfig and is cleared
		// by unRegisterCallBacks.
		SdkConfig.getInstance().loginCallback = iCallBack;
	}

	/**
	 * 注销所有的回调接口
	 */
	public void unRegisterCallBacks() {
		// Sets the listed SdkConfig callbacks and the third-party listener map to null; the
		// per-request TokenListener held by this instance is left as it is.
		SdkConfig sdkConfig = SdkConfig.getInstance();
		sdkConfig.boolCallback = null;
		sdkConfig.tokenProcess = null;
		sdkConfig.generalCallback = null;
		sdkConfig.jsonCallback = null;
		sdkConfig.verifyCallback = null;
		sdkConfig.tokenProcess = null;
		sdkConfig.loginCallback = null;
		sdkConfig.eventListeners = null;
	}

	/**
	 * 填充校验应用的命令参数
	 * 
	 * @param bundle
	 * @param appId
	 * @param appKey
	 * @param commandId
	 */
	private void fillCommand(Bundle bundle, String appId, String appKey,
			int commandId) {
		// Every request built here travels as command 2 with the real operation in
		// "nextcommandid". For example, registerUser sends commandid 2 and nextcommandid 10, plus
		// the app's own package name.
		this.appId = appId;
		bundle.putInt("commandid", 2);
		bundle.putInt("nextcommandid", commandId);
		bundle.putString("appkey", appKey);
		bundle.putString("packagename", appContext.getPackageName());
		SdkLogger.info("procCheckApp, the app packagename is " + appContext.getPackageName());
		bundle.putString("appid", appId);
		// The same id and key are also written to SdkConfig, where showSmsRemindDialog reads them
		// back for its getAccessToken call.
		SdkConfig.getInstance().appId = appId;
		SdkConfig.getInstance().appKey = appKey;
	}

	/**
	 * Sends command 33 with the URL and SMS port. It has no listener check and no busy guard, and
	 * passes a null callback.
	 */
	public void setConnectUrl(String url, String smsPort) {

		Bundle bundle = new Bundle();
		bundle.putString("connectUrl", url);
		bundle.putString("connectSmsPort", smsPort);
		bundle.putInt("commandid", 33);
		sendToService(bundle, null);
	}

	/**
	 * 服务返回的回调接口
	 */
	private IPCCallback ipcCallback = new IPCCallback.Stub() {
		/**
		 * 服务回调
		 * 
		 * @param respBundle
		 */
		public final void callback(Bundle respBundle) throws RemoteException {
			JSONObject result = null;

			// Bundle.getInt returns 0 for a missing key, which matches no case here, so such a
			// reply takes the default branch.
			int resultCode = respBundle.getInt("resultCode");

			switch (resultCode) {
			// Only this code marks the app signature as checked; the builder is then picked from
			// the command id echoed in the reply.
			case 102000:
				appSignChecked = true;
				int userCommandID = respBundle.getInt("commandid");
				SdkLogger.info("commandid = " + userCommandID);
				switch (userCommandID) {
				case 3: // 登陆
				case 4:
				case 5:
				case 6: // 按条件登陆
				case 16:
				case 22: // 第三方登陆
					result = ResultJsonBuilder
							.buildCredentialsResult(respBundle);
					// The pass id is kept only for the login-type commands in this group, and
					// cleanSSO later sends it.
					lastPassId = respBundle.getString("passid");
					break;
				case 7: // 获取用户列表
				case 8: // 更换账号
					result = ResultJsonBuilder.buildUserListResult(respBundle);
					break;
				case 17: // 获取用户信息
					result = ResultJsonBuilder.buildProfileResult(respBundle);
					break;
				case 21: // 上传用户头像
					result = ResultJsonBuilder.buildAvatarResult(respBundle);
					break;
				case 23: // 获取访客ID
					result = ResultJsonBuilder.buildDeviceResult(respBundle);
					break;
				case 24:
					result = ResultJsonBuilder.buildDeviceResult(respBundle);
					break;
				// Commands without a builder, such as 10, 11, 12 or 18, yield a response with code
				// 102000 and a null message.
				default:
					result = ResultJsonBuilder
							.buildResponse(resultCode, null);
					break;
				}
				break;
			// These three result codes have their own builders, whatever command produced them.
			case 103602:

				result = ResultJsonBuilder.buildBindAccountResult(respBundle);

				break;

			case 103507:

				result = ResultJsonBuilder
						.buildSmsEmailResult(respBundle);
				break;

			case 103607:

				result = ResultJsonBuilder.buildSmsCodeResult(respBundle);

				break;

			// Any other code keeps the service's own "resultString" as its message.
			default:
				// 使用预置错误码
				result = ResultJsonBuilder.buildResponse(resultCode,
						respBundle.getString("resultString"));
				break;
			}
			SdkLogger.info(result.toString());
			// Every reply ends here, so each reply also unbinds the service and clears busy.
			deliverResult(result);
		}
	};

	private void sendToService(final Bundle bundle, final IPCCallback call) {
		// Every bundle, including those for setConnectUrl and setLogLevel, carries this fixed SDK
		// version string.
		bundle.putString("sdkVersion", "UnionSDK-20AndriodV2.4.0");// 增加sdk版本号

		// A proxy is only present while a request is in flight, since deliverResult sets it to
		// null. Most calls therefore take the bind path below.
		if (ssoService != null) {
			try {
				// call may be null here, for getSmsCode, setConnectUrl and setLogLevel; a
				// RemoteException is only logged and no result is delivered.
				ssoService.callback(bundle, call);
			} catch (RemoteException e) {
				SdkLogger.error(e.getLocalizedMessage(), e);
			}
		} else {
			SdkLogger.info("ServiceConnection, cmcc-sso-com.cmcc.migusso.sdk.jar version[UnionSDK-20AndriodV2.4.0].");

			// A new connection object replaces the field on each bind, and deliverResult unbinds
			// whichever object is stored here.
			serviceConnection = new ServiceConnection() {

				public void onServiceConnected(ComponentName componentname,
						IBinder ibinder) {

					ssoService = ISsoService.Stub.asInterface(ibinder);
					if (ssoService == null) {
						SdkLogger.info("com.cmcc.migusso.service.SsoService get token, mIService = null.");
						return;
					}
					// serviceBound becomes true once the service is connected, before the first
					// send. deliverResult relies on it to decide whether to unbind.
					serviceBound = true;
					try {
						// Sends with ipcCallback whatever callback the caller chose. The bundle is
						// the one captured when the bind began.
						ssoService.callback(bundle, ipcCallback);
					} catch (RemoteException remoteexception) {
						SdkLogger.error(remoteexception.getLocalizedMessage(), remoteexception);
						deliverResult(ResultJsonBuilder
								.buildErrorResponse(102001));
					}

				}

				// Losing the service is reported as 102001 before serviceBound is cleared, so
				// deliverResult still unbinds this connection.
				public void onServiceDisconnected(ComponentName componentname) {
					deliverResult(ResultJsonBuilder
							.buildErrorResponse(102001));
					serviceBound = false;
				}
			};

			// begin to bind the service
			String pkgName = appContext.getPackageName();

			Intent localIntent = new Intent();
			// An explicit component in the host app's own package, so the service must be declared
			// in that app's manifest.
			localIntent.setClassName(pkgName, "com.cmcc.migusso.service.SsoService");

			SdkLogger.debug("app self com.cmcc.migusso.service info --> ", pkgName + "/com.cmcc.migusso.service.SsoService");
			SdkLogger.info("begin to bind self com.cmcc.migusso.service packagename " + pkgName);
			try {
				// bindService is tried twice with the same intent. Only when both return false
				// does the listener receive 102001; a SecurityException is only logged.
				if (!appContext.getApplicationContext().bindService(localIntent,
						serviceConnection, Context.BIND_AUTO_CREATE)) {
					SdkLogger.warn("bind to self com.cmcc.migusso.service packagename " + pkgName + " failed.");

					SdkLogger.info("try again, begin to bind self com.cmcc.migusso.service packagename " + pkgName);
					if (!appContext.getApplicationContext().bindService(localIntent,
							serviceConnection, Context.BIND_AUTO_CREATE)) {
						SdkLogger.warn("bind self app com.cmcc.migusso.service packagename " + pkgName + " failed. again");

						/*** 通知回调客户端,服务是否存在 **/
						deliverResult(ResultJsonBuilder
								.buildErrorResponse(102001));

					}
				}
			} catch (SecurityException e) {
				SdkLogger.warn("bind to self com.cmcc.migusso.service packagename " + pkgName + " throw SecurityException.");
				SdkLogger.error(e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * 从对应的服务释放接入
	 */

	synchronized private void deliverResult(final JSONObject result) {
		// Unbinds only if onServiceConnected was reached with a usable interface, which is what
		// sets serviceBound.
		if (serviceConnection != null && serviceBound) {
			serviceBound = false;
			try {
				appContext.getApplicationContext().unbindService(
						serviceConnection);
			} catch (Exception e) {
				SdkLogger.error(e.getLocalizedMessage(), e);
			}
			serviceConnection = null;
		}
		// The proxy is dropped on every result, even when no bind happened, so the next request
		// starts a new binding.
		ssoService = null;
		busy = false;
		// The listener is kept after the call, so showSmsRemindDialog can reuse it for a follow-up
		// request.
		if (tokenListener != null) {
			tokenListener.onGetTokenComplete(result);
		}
	}

	/**
	 * 注册找回密码流程.一般不需要调用.
	 */

	public void setFindPwdCallBack(BoolCallBack boolCallback) {
		// Stored in the shared SdkConfig and cleared again by unRegisterCallBacks.
		SdkConfig.getInstance().boolCallback = boolCallback;
	}

	/**
	 * 设置用户协议资源ID
	 */

	public void setUserProtocol(int userProtocolResId) {
		// The resource id is stored as a plain int in SdkConfig.connectTimeout and is not checked
		// against resources.
		SdkConfig.getInstance().connectTimeout = userProtocolResId;
	}

	/**
	 * 注册登陆过程回调,默认不注册
	 * 
	 * @param tokenProcess
	 *            过程回调引擎
	 */
	public void setTokenProcess(TokenProcess tokenProcess) {
		SdkConfig.getInstance().tokenProcess = tokenProcess;
	}

	/**
	 * 设置登陆界面提示文字
	 * 
	 * @param hint
	 */

	// ---------------------************************设置UI接口******************************
	public void setLoginText(String hint) {
		// The hint string is kept in SdkConfig.extraInfo; null is accepted as is.
		SdkConfig.getInstance().extraInfo = hint;
	}

	/**
	 * 设置BackArrow 返回是否显示
	 */
	public void setBackArrow(boolean bBackEnable) {
		// The flag is stored in SdkConfig.logEnabled.
		SdkConfig.getInstance().logEnabled = bBackEnable;
	}

	/**
	 * 设置登陆界面环境图标
	 * 
	 * @param drawId
	 */
	public void setLogo(int drawId) {
		// The drawable id is stored unchecked in SdkConfig.pageSize.
		SdkConfig.getInstance().pageSize = drawId;
	}

	/**
	 * 设置资源包名
	 * 
	 * @param packageName
	 */
	public void setPackageName(String packageName) {
		// Delegates to ResourceUtil, which takes the package name for resource lookups.
		ResourceUtil.setPackageName(packageName);
	}

	/**
	 * 设置主题颜色值
	 */
	public void setThemeColor(int themeColorRes) {

		try {
			// The color resource is resolved to an int before storing. If it does not exist,
			// NotFoundException is caught and the earlier value in readTimeout stays.
			int themeColor = appContext.getResources().getColor(themeColorRes);
			SdkConfig.getInstance().readTimeout = themeColor;
		} catch (Resources.NotFoundException e) {
			SdkLogger.error(e.getLocalizedMessage(), e);
		}

	}

	/**
	 * 设置登陆是否可取消
	 */
	public void setLoginCancelEnable(boolean cancelEnable) {
		// The flag is stored in SdkConfig.isolated.
		SdkConfig.getInstance().isolated = cancelEnable;
	}

	/**
	 * 设置登陆输入框的输入类型
	 * 
	 * @param inputDisplay
	 */
	public void setLoginInputType(int inputDisplay) {
		// The input type value is stored in SdkConfig.retryCount as given.
		SdkConfig.getInstance().retryCount = inputDisplay;
	}

	/**
	 * 显示提升用户类型的对话框
	 */
	public void showUpgradeDialog(Context activityContext, final String safeChange) {

		// The dialog appears only when StringUtil accepts the account as a phone number or an
		// email; anything else, including empty input, is only logged.
		if (!TextUtils.isEmpty(safeChange)
				&& (StringUtil.isPhoneNumber(safeChange) || StringUtil.isEmail(safeChange))) {

			new UpgradeRemindDialog(activityContext, safeChange).show();

		} else {

			SdkLogger.debug("账号类型不支持");
		}
	}

	// 设置提升流程账号提升结果回调,一般不需要调用。
	public void setUpgradeCallBack(BoolCallBack boolCallback) {
		// Shares SdkConfig.verifyCallback, which unRegisterCallBacks also clears.
		SdkConfig.getInstance().verifyCallback = boolCallback;
	}

	/**
	 * 设置账号注销回调
	 */
	public void setLogoutCallBack(ICallBack iCallBack) {

		// Kept in SdkConfig.logoutCallback.
		SdkConfig.getInstance().logoutCallback = iCallBack;
	}

	/***
	 * 账号提升接口
	 */
	public void upgradeUser(String appid, String appKey, String upgradeId,
			String upgradePassword, TokenListener listener) {

		SdkLogger.info("upgradeUser start.");
		if (listener == null) {
			SdkLogger.info("upgradeUser, listener is null.");
			return;
		}
		this.tokenListener = listener;
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(upgradeId)
				|| TextUtils.isEmpty(upgradePassword)) {
			SdkLogger.info("upgradeUser, input param is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("upgradeUser running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				Bundle bundle = new Bundle();

				bundle.putString("username", upgradeId);
				bundle.putString("password", upgradePassword);

				// The reply to command 26 has no case of its own in ipcCallback, so a 102000
				// result becomes buildResponse(102000, null).
				fillCommand(bundle, appid, appKey,
						26);
				sendToService(bundle, ipcCallback);
			}
		}

	}

	/**
	 * 通知SDK登陆结果
	 * 
	 * @param json
	 *            登陆结果
	 */
	public void notifyLoginResult(JSONObject json) {
		// Results are dropped while testMode is true; the login entry points above reset it to
		// false.
		if (SdkConfig.getInstance().testMode) {
			return;
		}
		// The top of ActivityStack is cast to SsoBaseActivity and receives the JSON. When the
		// stack is empty the result is dropped.
		SsoBaseActivity miguSsoActivity = (SsoBaseActivity) ActivityStack
				.getInstance().getTopActivity();
		if (miguSsoActivity == null) {

			return;
		}
		miguSsoActivity.dispatchAsyncResult(json);
	}

	/**
	 * 结束当前软件中拉起的所有的咪咕页面（登陆等）
	 */
	public void finishAllMiguActivitys() {
		ActivityStack.getInstance().finishAllActivities();

	}

	/**
	 * 关闭当前的topactivity
	 */
	public void finishTopMiguActivity() {
		ActivityStack.getInstance().finishTopActivity();

	}

	/**
	 * 设置日志的输出LOGLEVEL
	 * 
	 * @param level
	 *            日志级别，0到6
	 */
	public void setLogLevel(int level) {

		// Levels outside 0 to 6 inclusive are ignored silently. A valid level is set locally and
		// then sent to the service as command 64 with no callback.
		if (level < 0 || level > 6)
			return;

		SdkLogger.setLevel(level);

		Bundle bundle = new Bundle();
		bundle.putInt("ssologlevel", level);
		bundle.putInt("commandid", 64);
		sendToService(bundle, null);
	}

	/**
	 * 统一第三方登录，UEM 统计
	 * 
	 * @param ctx
	 * @param loginAccount
	 * @param platInfo
	 *            第三方登录时的平台信息
	 * @param startTime
	 * @param endTime
	 * @param result
	 */
	public void actionUemThirdLogin(Context ctx, String loginAccount, String platInfo,
			long startTime, long endTime, JSONObject result) {

		// WECHAT is the fallback for unrecognised platform names. platInfo must not be null, since
		// equals is called on it.
		int accountType = ActionReporter.AccountType.WECHAT;
		if (platInfo.equals("WEIBO")) {
			accountType = ActionReporter.AccountType.WEIBO;
		} else if (platInfo.equals("WECHAT")) {
			accountType = ActionReporter.AccountType.WECHAT;
		} else if (platInfo.equals("QQ")) {
			accountType = ActionReporter.AccountType.QQ;
		}

		// The third-party login type and the mapped account type are passed with the timings and
		// result to ActionReporter.
		ActionReporter.reportLogin(loginAccount, ActionReporter.LoginType.THIRDLOGIN,
				accountType, startTime, endTime, result);
	}

	/**
	 * 显示短信不再提醒的dialog
	 * 
	 * @param context
	 */
	public void showSmsRemindDialog(final Context context) {

		// A stored "true" skips the dialog and requests a "datasms" token at once, using the app
		// id and key saved in SdkConfig and the listener from the previous request.
		String strisNoSmsRemind = SmsRemindDialog.getSmsRemind(context);

		if (!StringUtil.isEmpty(strisNoSmsRemind) && strisNoSmsRemind.equals("true")) {

			// If no listener has been set on this instance yet, getAccessToken returns right after
			// logging.
			getAccessToken(SdkConfig.getInstance().appId,
					SdkConfig.getInstance().appKey, null, "datasms",
					tokenListener);
		} else {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is created on the UI thread; context must be an Activity because
					// of the cast above.
					new SmsRemindDialog(context, new BoolCallBack() {
						@Override
						public void callback(boolean flag) {
							if (flag) {

								getAccessToken(
										SdkConfig.getInstance().appId,
										SdkConfig.getInstance().appKey,
										null,
										"datasms",
										tokenListener);
							} else {
								// Declining in the dialog sends result code 102208 to the current
								// listener through deliverResult, which also clears busy.
								JSONObject result = ResultJsonBuilder
										.buildResponse(
												102208, null);
								deliverResult(result);
							}
						}
					}).show();
				}
			});

		}

	}

	/**
	 * 获取访问令牌,调用者需要实现回调函数得到回应的结果
	 * 
	 * @param appId
	 * @param appKey
	 * @param accoutId
	 * @param type
	 *            登陆类型
	 * @param tokenListener
	 *            回调接口
	 */
	public void getAccessToken(String appId, String appKey, String accoutId,
			String type, TokenListener tokenListener) {

		SdkLogger.info("getAccessToken start.");
		SdkLogger.info("startGetToken start.");
		SdkConfig.getInstance().testMode = false;
		// SDK端有注册TokenProcess时，需要将上次loginCancel置为false
		if (SdkConfig.getInstance().tokenProcess != null)
			SdkConfig.getInstance().tokenProcess.loginCancel(false);
		if (tokenListener == null) {
			SdkLogger.info("startGetToken, listener is null.");
			return;
		}
		this.tokenListener = tokenListener;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {

			SdkLogger.info("startGetToken, appid or appkey is null.");
			deliverResult(ResultJsonBuilder
					.buildErrorResponse(102203));
		} else {
			if (busy) {
				SdkLogger.info("startGetToken running.");
				deliverResult(ResultJsonBuilder
						.buildErrorResponse(102204));
			} else {
				busy = true;
				// An empty or null type, or any type containing "default", becomes the full list.
				// For example, "default" or "mydefault" both send "gba,wap,datasms,mannal".
				if (TextUtils.isEmpty(type) || (type.indexOf("default") != -1)) {
					type = "gba,wap,datasms,mannal";
				}

				Bundle bundle = new Bundle();

				bundle.putString("logintype", type);
				bundle.putString("issipapp", "1");
				// accoutId is not validated and may go out as null, as showSmsRemindDialog does.
				bundle.putString("username", accoutId);
				bundle.putString("showuname", accoutId);
				// Command 3 is among the login commands whose 102000 reply is built by
				// buildCredentialsResult and updates lastPassId.
				fillCommand(bundle, appId, appKey, 3);
				sendToService(bundle, ipcCallback);
			}
		}

	}
}
