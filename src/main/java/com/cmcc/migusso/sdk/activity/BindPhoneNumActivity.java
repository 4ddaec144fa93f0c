/*
 * Lets a user bind a new phone number to the account named by the launching intent, in two steps:
 * request an SMS code, then submit the number with that code. Clicks validate the input and call
 * AuthnHelper, whose callbacks turn result codes into Message objects posted to UiHandler, which
 * then updates views and dialogs. A daemon Timer posts a countdown message each second, and
 * UiHandler decrements the shared remainingSeconds field from 60 until the SMS button is
 * re-enabled. The handler and the timer task hold the activity only through weak references, and
 * onDestroy cancels the timer, drops pending messages and dismisses dialogs.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import pay.core.ActionReporter;
import pay.core.ErrorDialog;
import pay.core.ReminderDialog;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.StringUtil;
import pay.core.ToastHelper;

import org.json.JSONObject;

/**
 * 绑定新的移动手机号
 */
public class BindPhoneNumActivity extends SsoBaseActivity {
	/**
	 * 成功
	 */
	private final static int BIND_SUCCEED = 20;

	/**
	 * 失败
	 */
	private final static int BIND_FAILED = 21;

	/**
	 * Posted when the bind response is null or carries code 102220, 102221, 102222 or 102102; the
	 * handler then shows a generic busy dialog.
	 */
	private final static int BIND_ERROR = 22;
	/**
	 * 其他错误
	 */
	private final static int BIND_OTHER_ERROR = 23;

	/**
	 * Posted by CountdownTask on each tick while remainingSeconds is above zero.
	 */
	private final static int COUNTDOWN_ING = 17;

	/**
	 * Posted by the first tick that finds remainingSeconds at zero; the handler then stops the
	 * timer.
	 */
	private final static int COUNTDOWN_COMPLETE = 18;

	/**获取短信验证码失败*/
	private final static int GET_SMS_FAILED = 19;

	/**返回按钮*/
	private TitleBar titleBar;
	/**手机号*/
	private ClearEditText phoneEditText;
	/**
	 * The three error views are cleared together by showError, so at most one message is visible
	 * at a time.
	 */
	private TextView phoneErrorText;
	/**短信验证码*/
	private ClearEditText smsCodeEditText;
	/**
	 * Disabled while an SMS request is pending and during the countdown; GET_SMS_FAILED or
	 * COUNTDOWN_COMPLETE enables it again.
	 */
	private CircleButton getSmsButton;
	private TextView smsErrorText;
	private TextView messageErrorText;
	/**绑定按钮*/
	CircleButton bindButton;
	/**
	 * Read again on each click; BIND_SUCCEED uses it for the result intent and the success dialog.
	 */
	String phoneNumber;
	/**从intent中获取的用户名*/
	private String userName;
	/**
	 * Set by the two text watchers; the bind button is enabled only while both flags are true.
	 */
	boolean phoneNotEmpty = false;
	boolean codeNotEmpty = false;
	/**定时器任务*/
	Timer countdownTimer;
	/**倒计时总秒数*/
	private int countdownTotal = 60;
	/**剩余时间*/
	private int remainingSeconds = countdownTotal;
	/**成功提示对话框*/
	private ReminderDialog dialog = null;
	/**错误提示对话框*/
	private ErrorDialog errordialog = null;
	/** 绑定新手机开始时间*/
	long startTime = 0;
	
	private AuthnHelper authnHelper;

	/**
	 * Created in initData while onCreate runs, so it is bound to the main looper and its
	 * handleMessage runs on the UI thread.
	 */
	UiHandler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the clicks because it sets the appId, appKey, helper and handler that
		// onClick reads.
		initData();
		// Layout and view ids are resolved by resource name at runtime through ResourceUtil.
		setContentView(ResourceUtil.getLayoutId(activityContext, "sso_activity_bind_phone"));
		titleBar = (TitleBar) findViewById(ResourceUtil.getId(activityContext, "sso_bind_phone_title_bar"));//初始化返回按钮
		phoneEditText = (ClearEditText) findViewById(ResourceUtil.getId(activityContext, "sso_bind_phone_usernameEt"));
		phoneErrorText = (TextView) findViewById(ResourceUtil.getId(activityContext, "sso_bind_phone_usernameErrorTV"));
		smsCodeEditText = (ClearEditText) findViewById(ResourceUtil.getId(activityContext, "sso_bind_phone_smsCodeEt"));
		getSmsButton = (CircleButton) findViewById(ResourceUtil.getId(activityContext, "sso_bind_phone_getSmsBt"));
		smsErrorText = (TextView) findViewById(ResourceUtil.getId(activityContext, "sso_bind_phone_smsCodeErrorTV"));
		messageErrorText = (TextView) findViewById(ResourceUtil.getId(activityContext, "sso_bind_phone_MessageErrorTV"));
		bindButton = (CircleButton) findViewById(ResourceUtil.getId(activityContext, "sso_bind_phone_Bt"));

		titleBar.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BindPhoneNumActivity.this.finish();
			}
		});
		phoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher refreshes only its own flag and then re-evaluates both, so clearing
				// either field disables the bind button again.
				phoneNotEmpty = !TextUtils.isEmpty(s.toString());
				if (phoneNotEmpty && codeNotEmpty) {
					bindButton.setEnabled(true);
				} else {
					bindButton.setEnabled(false);
				}
			}
		});
		smsCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				codeNotEmpty = !TextUtils.isEmpty(s.toString());
				if (phoneNotEmpty && codeNotEmpty) {
					bindButton.setEnabled(true);
				} else {
					bindButton.setEnabled(false);
				}
			}
		});
		// Both buttons go to onClick, which tells them apart by comparing resolved view ids.
		getSmsButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further ticks, and removing all messages keeps queued results
		// from reaching views after destruction.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (errordialog != null && errordialog.isShowing()) {
			errordialog.dismiss();
		}
	}

	@Override
	protected final void initData() {
		appId = SdkConfig.getInstance().appId;
		appKey = SdkConfig.getInstance().appKey;
		authnHelper = new AuthnHelper(this);
		uiHandler = new UiHandler(this);
		userName = getIntent().getStringExtra("userName");
	}

	@Override
	public void onClick(View paramView) {

		if (paramView.getId() == ResourceUtil.getId(activityContext, "sso_bind_phone_getSmsBt")) {
			// A null target only clears all three error views.
			showError(null, "");
			phoneNumber = phoneEditText.getText().toString();
			if (StringUtil.isEmpty(phoneNumber)) {
				showError(phoneErrorText, "请输入正确的手机号码");
			} else if (!StringUtil.isPhoneNumber(phoneNumber)) {
				showError(phoneErrorText, "请输入正确的手机号码");
			} else if (authnHelper != null) {
				// Disabled before the request so repeated taps cannot send it twice.
				getSmsButton.setEnabled(false);
				// The callback does not touch views itself; each outcome is posted to uiHandler.
				authnHelper.getSmsCode(appId, appKey, phoneNumber, "6", new TokenListener() {

					@Override
					public void onGetTokenComplete(final JSONObject jsonobj) {
						if (jsonobj == null) {
							Message msg = Message.obtain();
							msg.what = GET_SMS_FAILED;
							msg.obj = new String("获取短信验证码失败");
							if (uiHandler != null) {
								uiHandler.sendMessage(msg);
							}
						} else {
							// A missing resultCode becomes -1, which counts as failure;
							// getErrorMessage then falls back to the response's resultString.
							int resultCode = jsonobj.optInt("resultCode", -1);
							if (resultCode != 102000) {
								Message msg = Message.obtain();
								msg.what = GET_SMS_FAILED;
								msg.arg1 = resultCode;
								msg.obj = getErrorMessage(resultCode, jsonobj);
								if (uiHandler != null) {
									uiHandler.sendMessage(msg);
								}
							}else {
								// A delay of 0 makes the first tick fire at once, so the button
								// shows "60秒后重新获取" and the sent toast appears right after success.
								countdownTimer = new Timer(true);
								countdownTimer.schedule(new CountdownTask(activityContext), 0, 1000);
							}
						}
					}
				});
			}
		} else if (paramView.getId() == ResourceUtil.getId(activityContext, "sso_bind_phone_Bt")) {
			// Marks the start of the attempt; every ActionReporter.reportAuth call below reports
			// this start time together with the current time.
			startTime = System.currentTimeMillis();
			showError(null, "");
			phoneNumber = phoneEditText.getText().toString();
			String smsCode = smsCodeEditText.getText().toString();
			if (StringUtil.isEmpty(phoneNumber)) {
				showError(phoneErrorText, "请输入正确的手机号码");
			} else if (!StringUtil.isPhoneNumber(phoneNumber)) {
				showError(phoneErrorText, "请输入正确的手机号码");
			} else if (TextUtils.isEmpty(smsCode)) {
				showError(smsErrorText, "请输入正确的短信验证码");
				ActionReporter.reportAuth(phoneNumber, startTime, System.currentTimeMillis(),
						ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL,"请输入正确的短信验证码");
			} else if (!TextUtils.isEmpty(smsCode) && smsCode.length()<6) {
				showError(smsErrorText, "请输入正确的短信验证码");
				smsCodeEditText.requestFocus();
				ActionReporter.reportAuth(phoneNumber, startTime, System.currentTimeMillis(),
						ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL,"请输入正确的短信验证码");
			} else if (authnHelper != null && !TextUtils.isEmpty(userName)) {
				// UiHandler dismisses this loading dialog on every message it handles, whatever
				// the outcome.
				showLoadingDialog();
				authnHelper.bindNewPhone(appId, appKey, userName, phoneNumber, smsCode, new TokenListener() {

					@Override
					public void onGetTokenComplete(final JSONObject jsonobj) {
						if (jsonobj == null) {
							Message msg = Message.obtain();
							msg.what = BIND_ERROR;
							if (uiHandler != null) {
								uiHandler.sendMessage(msg);
							}
							ActionReporter.reportAuth(phoneNumber, startTime, System.currentTimeMillis(),
									ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL,
									"请输入正确的短信验证码");
						} else {
							int resultCode = jsonobj.optInt("resultCode", -1);
							// The branches are tested in order, so a 102102 response matches here
							// and only 102101 reaches the next branch.
							if (resultCode == 102220 || resultCode == 102221 || resultCode == 102222
									|| resultCode == 102102) {
								Message msg = Message.obtain();
								msg.what = BIND_ERROR;
								String resultString = getErrorMessage(resultCode, jsonobj);
								msg.obj = resultString;
								if (uiHandler != null) {
									uiHandler.sendMessage(msg);
								}
								ActionReporter.reportAuth(phoneNumber, startTime, System.currentTimeMillis(),
										ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL,
										resultString);
							}else if(resultCode == 102102 || resultCode == 102101){
								//断网情况下
								Message msg = Message.obtain();
								msg.what = BIND_OTHER_ERROR;
								msg.obj = getErrorMessage(resultCode, jsonobj);
								if (uiHandler != null) {
									uiHandler.sendMessage(msg);
								}
							}else if (resultCode != 102000) {
								Message msg = Message.obtain();
								msg.what = BIND_FAILED;
								msg.arg1 = resultCode;
								String resultString = getErrorMessage(resultCode, jsonobj);
								msg.obj = resultString;
								if (uiHandler != null) {
									uiHandler.sendMessage(msg);
								}
								ActionReporter.reportAuth(phoneNumber, startTime, System.currentTimeMillis(),
										ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL,
										resultString);
							} else {
								
								Message msg = Message.obtain();
								msg.what = BIND_SUCCEED;
								if (uiHandler != null) {
									uiHandler.sendMessage(msg);
								}
								ActionReporter.reportAuth(phoneNumber, startTime, System.currentTimeMillis(),
										ActionReporter.AuthResult.SUCCESS, ActionReporter.ActionResult.SUCCESS,
										"OK");
								// Reset after a successful bind; failures leave it as it is.
								startTime = 0;
							}
						}

					}
				});
			}
		}

	}

	/**
	 * 根据错误码获取对应的错误信息
	 * @param resultCode
	 * @param jsonobj
	 * @return 错误信息字符串
	 */
	static String getErrorMessage(int resultCode, JSONObject jsonobj) {
		// Fixed texts cover the known codes; any other code uses the response's resultString, or
		// null when there is no response. For example, 103109 yields the SMS code prompt and
		// 102101 yields the network message.
		String text = null;
		switch (resultCode)
		{
			case 102101:
			case 102102:
			    text = "网络不可用，请稍后重试~";
				break;
			case 103106:
				text = "请输入正确的手机号码";
				break;
			case 103103:
				text = "   手机号码未注册";
				break;
			case 103265:
			case 103142:
				text = "该手机号码已被其他用户绑定";
				break;
			case 103108:
			case 103109:
				text = "请输入正确的短信验证码";
				break;
			default:
				if (jsonobj != null) {
					text = jsonobj.optString("resultString");
				}
				break;
		}
		return text;
	}

	/**
	 * 按错误码将错误信息显示到对应控件，其余情况弹出错误对话框
	 * @param resultCode 错误码
	 * @param message 错误信息内容
	 */
	private void showResultError(int resultCode, String message) {
		// Phone and account codes go to the phone field and SMS codes to the code field; any other
		// code opens a new ErrorDialog that replaces the stored reference.
		switch (resultCode)
		{
			case 103103:
			case 103106:
				showError(phoneErrorText, message);
				break;
			case 103265:
			case 103142:
				showError(phoneErrorText, message);
				break;
			case 103108:
			case 103109:
				showError(smsErrorText, message);
				break;
			default:
				errordialog = new ErrorDialog(this, message);
				errordialog.show();
				break;
		}
	}

	/**
	 * Runs on the Timer thread and only posts messages, so every read and change of the countdown
	 * shown in the views happens on the handler's thread.
	 */
	static final class CountdownTask extends TimerTask {
		WeakReference<Context> activityRef = null;

		public CountdownTask(Context activity) {
			this.activityRef = new WeakReference<Context>(activity);
		}

		@Override
		public final void run() {
			// The cast relies on the task having been built with this activity's context; a
			// collected activity makes the tick do nothing.
			BindPhoneNumActivity activity = (BindPhoneNumActivity) this.activityRef.get();
			if (activity != null) {
				if (activity.remainingSeconds > 0) {
					if (activity.uiHandler != null) {
						activity.uiHandler.sendEmptyMessage(COUNTDOWN_ING);
					}
				} else {
					if (activity.uiHandler != null) {
						activity.uiHandler.sendEmptyMessage(COUNTDOWN_COMPLETE);
					}
				}
			}
		}
	}

	static final class UiHandler extends Handler {
		WeakReference<Context> activityRef = null;

		public UiHandler(Context activity) {
			this.activityRef = new WeakReference<Context>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			BindPhoneNumActivity activity = (BindPhoneNumActivity) this.activityRef.get();
			if (activity != null) {
				try {
					int what = msg.what;
					// Runs for every message, countdown ticks included, so the loading dialog
					// never outlives any handled message.
					activity.dismissLoadingDialog();
					switch (what) {
						case COUNTDOWN_ING:
							// The toast shows only while remainingSeconds still equals
							// countdownTotal, which is the first tick of each countdown.
							if(activity.remainingSeconds == activity.countdownTotal){
								new ToastHelper(activity, " 验证码已发送至您的手机，请注意查收").show(activity.phoneErrorText.getTop());	
							}
							// The value is shown and then decremented, so the label reads 60 down
							// to 1, and the next tick finds zero and ends the countdown.
							activity.getSmsButton.setText(activity.remainingSeconds + "秒后重新获取");
							activity.remainingSeconds--;
							activity.getSmsButton.setEnabled(false);
							break;
						case COUNTDOWN_COMPLETE:
							if(activity.countdownTimer != null){
								activity.countdownTimer.cancel();
								activity.countdownTimer = null;
							}
							// Resets to countdownTotal so the next successful request starts at 60
							// and shows the toast again.
							activity.remainingSeconds = activity.countdownTotal;
							activity.getSmsButton.setText(" 获取验证码");// 获取短信验证码
							activity.getSmsButton.setEnabled(true);
							break;
						case BIND_ERROR:
							activity.setResult(RESULT_OK);
							activity.errordialog = new ErrorDialog(activity, "网络忙，请稍后再试~");
							activity.errordialog.show();
							if (msg.obj != null) {
								activity.showError(activity.messageErrorText, msg.obj.toString());
							}
							break;
						case BIND_OTHER_ERROR:
							// This message is only posted for 102101 or 102102, which
							// getErrorMessage maps to fixed text, so obj is not null here.
							activity.errordialog = new ErrorDialog(activity, msg.obj.toString());
							activity.errordialog.show();
							break;
						case BIND_SUCCEED:
							// The new number goes back to the calling activity under the extra
							// "newbindphone".
							Intent intent1 = new Intent();
							intent1.putExtra("newbindphone", activity.phoneNumber);
							activity.setResult(RESULT_OK, intent1);
							activity.dialog = new ReminderDialog(activity, "手机绑定成功", String.format("手机号%s已绑定您的示例帐号，今后请使用该手机号登录。", activity.phoneNumber));
							activity.dialog.show();
							break;
						case GET_SMS_FAILED:
							// A network message is matched by its exact text from getErrorMessage
							// and goes to a dialog; the button is re-enabled so the user can retry.
							if (msg.obj != null && "网络不可用，请稍后重试~".equals(msg.obj)) {
								activity.errordialog = new ErrorDialog(activity, msg.obj.toString());
								activity.errordialog.show();
								activity.getSmsButton.setEnabled(true);
								break;
							}
							// A null response leaves arg1 at 0 but does set obj, so it falls
							// through to showResultError's default and opens a dialog.
							if (msg.obj != null) {
								activity.showResultError(msg.arg1, msg.obj.toString());
							}
							// The button comes back only while the phone field has text.
							if(activity.phoneNotEmpty){
								activity.getSmsButton.setEnabled(true);
							}
							break;
						case BIND_FAILED:
							if (msg.obj != null) {
								activity.showResultError(msg.arg1, msg.obj.toString());
							}
							break;
						default:
							break;
					}
				} catch (Exception e) {
					SdkLogger.error("BindPhoneNumActivity", e.getLocalizedMessage(), e);
				}
			}
		}
	}

	/**
	 * 显示错误信息
	 * @param errorText 放置错误信息的控件
	 * @param message 错误信息内容
	 */
	private void showError(TextView errorText, String message) {
		// Clears all three error views first so an earlier message never stays beside the new one.
		messageErrorText.setText("");
		phoneErrorText.setText("");
		smsErrorText.setText("");
		if (errorText != null) {
			errorText.setText(message);
		}
	}
}
