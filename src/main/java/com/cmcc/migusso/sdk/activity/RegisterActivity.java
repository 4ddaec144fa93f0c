/*
 * Drives a phone-number registration screen: the user enters a number, requests an SMS code, then
 * submits the code and a password, and a successful registration immediately logs in with the same
 * number and password. Clicks and text changes are validated on the view side. Network callbacks,
 * the countdown timer and the token-parsing thread never touch views directly; they post numbered
 * messages (17 to 23) to UiHandler, which updates the screen, chains the login after registration
 * and finishes the activity. State shared across these paths lives in package-visible fields such
 * as remainingSeconds, phoneNumber and uiHandler, which the static nested classes read through
 * weak references. initData supplies authnHelper, uiHandler and tokenProcess, which the other
 * paths depend on.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import pay.core.ActionReporter;
import pay.core.ErrorDialog;
import pay.core.NetworkUtil2;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.StringUtil;

import org.json.JSONObject;

/**
 * 
 * @describe  注册界面
 *
 */
public class RegisterActivity extends SsoBaseActivity implements TextWatcher,
		View.OnTouchListener {

	/**
	 * Receives every message posted by the network callbacks, the countdown task and
	 * TokenParseThread. It is package-visible so the static nested classes can reach it through
	 * the activity reference, and onDestroy clears its pending messages.
	 */
	UiHandler uiHandler;
	// 是否退出toast的提示
	boolean exitToastEnabled = true;

	private TitleBar titleBar;
	ClearEditText usernameEdit;
	private TextView usernameError;
	private ClearEditText smsCodeEdit;
	private CircleButton smsButton;
	private TextView smsCodeError;
	private PasswordEditText passwordEdit;
	private TextView passwordError;
	private CircleButton registerButton;
	private TextView protocolText;

	/**
	 * Non-empty flags for the three inputs, recomputed on every text change. hasUsername also
	 * decides whether messages 18 and 19 re-enable the SMS button.
	 */
	private boolean hasUsername = false;
	private boolean hasSmsCode = false;
	private boolean hasPassword = false;

	private AuthnHelper authnHelper;
	/**
	 * Last phone number read on a click. Message 21 and the already-registered case read it after
	 * the network call returns, so it must still hold the submitted number at that point.
	 */
	String phoneNumber;
	private String smsCode;
	private String password;
	/**
	 * Ticks once per second while an SMS countdown runs. It is replaced on each successful SMS
	 * request and cancelled by message 18 or onDestroy.
	 */
	Timer countdownTimer;
	TokenProcess tokenProcess;
	private boolean tokenFlag = false;

	/**
	 * remainingSeconds equals maxSeconds exactly when no countdown is active, and afterTextChanged
	 * relies on that equality to keep the SMS button disabled mid-countdown.
	 */
	private int maxSeconds = 60;
	private int remainingSeconds = maxSeconds;
	/**
	 * Holds the most recently shown ErrorDialog so that onDestroy can dismiss it.
	 */
	private ErrorDialog loadingDialog2 = null;

	@Override
	protected final void initData() {
		// Copies the app credentials and the token processor from the SdkConfig singleton, and
		// builds the helper and handler used by every request path.
		appId = SdkConfig.getInstance().appId;
		appKey = SdkConfig.getInstance().appKey;
		authnHelper = new AuthnHelper(this);
		uiHandler = new UiHandler(RegisterActivity.this);
		tokenProcess = SdkConfig.getInstance().tokenProcess;
		tokenFlag = SdkConfig.getInstance().isolated;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "sso_activity_register"));

		// 设置输入模式
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// 初始化控件
		titleBar = (TitleBar) findViewById(ResourceUtil.getId(this, "sso_register_title_bar"));
		usernameEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_register_username_edt"));
		usernameError = (TextView) findViewById(ResourceUtil.getId(this, "sso_register_username_errtv"));
		smsCodeEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_register_smscode_edt"));
		smsButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_register_getsms_btn"));
		smsCodeError = (TextView) findViewById(ResourceUtil.getId(this, "sso_register_smscode_errtv"));
		passwordEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_register_pwd_edt"));
		passwordError = (TextView) findViewById(ResourceUtil.getId(this, "sso_register_pwd_errtv"));
		registerButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_register_btn"));
		protocolText = (TextView) findViewById(ResourceUtil.getId(this, "sso_regiter_protocal_tv"));

		// 设置button状态
		smsButton.setEnabled(false);
		registerButton.setEnabled(false);

		// 为控件设置事件
		titleBar.setBackClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 隐藏键盘
				InputMethodManager im = (InputMethodManager) RegisterActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Any field's window token identifies the same window, so usernameEdit's token is
				// enough to hide the keyboard before finishing.
				if (im.isActive()) {
					im.hideSoftInputFromWindow(usernameEdit.getWindowToken(),
							0);
				}
				// This is a deliberate exit, so onPause must not show the leaving toast.
				exitToastEnabled = false;
				finish();
			}
		});

		// The activity itself handles clicks for these three views and dispatches on the view id
		// in onClick. A touch on any input clears the error labels through onTouch.
		smsButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		usernameEdit.setOnTouchListener(this);
		smsCodeEdit.setOnTouchListener(this);
		passwordEdit.setOnTouchListener(this);

		// 动态更新视图
		usernameEdit.addTextChangedListener(this);
		smsCodeEdit.addTextChangedListener(this);
		passwordEdit.addTextChangedListener(this);

	}

	@Override
	protected void onResume() {
		// Clears stale error labels when returning to the screen, for example from the agreement
		// page.
		showError(null, "");

		// 重新进入提示
		exitToastEnabled = true;

		super.onResume();
	}

	// 点击手机键--则此时隐藏该Activity，则此时的处理事件同按返回键的相同
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of Back or Home counts as an intentional exit and suppresses the toast;
		// repeats from holding the key are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			exitToastEnabled = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPause() {
		// 提示退出信息
		if (exitToastEnabled) {
			// Reached whenever the activity pauses without an exit path having cleared the flag,
			// such as when another app comes to the front.
			Toast.makeText(getApplicationContext(), "您已离开注册界面",
					Toast.LENGTH_SHORT).show();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// With authnHelper null, a later click or message 21 skips its network call, because those
		// paths null-check it.
		authnHelper = null;
		if (uiHandler != null) {
			// Dropping queued messages stops a late 17 to 23 from acting on a destroyed screen;
			// UiHandler also ignores messages once the activity is finishing.
			uiHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();

		if (countdownTimer != null) {
			// Cancelling stops CountdownTask from running every second; the weak reference alone
			// would not stop the timer thread.
			countdownTimer.cancel();
			countdownTimer = null;
		}

		if (loadingDialog2 != null && loadingDialog2.isShowing()) {
			loadingDialog2.dismiss();
		}

	}

	public void onClick(View v) {
		showError(null, "");
		// Ids are resolved by resource name at runtime, so each branch compares against a
		// ResourceUtil lookup rather than a generated constant.
		if (v.getId() == ResourceUtil.getId(this, "sso_register_getsms_btn")) {
			// 获取短信验证码
			// 防止频繁请求短信验证码
			if (!NetworkUtil2.isRapidCall()) {
				phoneNumber = usernameEdit.getText().toString();
				if (StringUtil.isEmpty(phoneNumber)) {
					showError(usernameError, "请输入正确的手机号码");
					usernameEdit.requestFocus();
				} else if (!StringUtil.isPhoneNumber(phoneNumber)) {
					showError(usernameError, "请输入正确的手机号码");
					usernameEdit.requestFocus();
				} else {
					showError(null, "");
					if (authnHelper != null) {
						// Disabled before the request so repeated taps cannot send duplicate
						// requests. It comes back on through message 19 after a failure, or
						// through message 18 when the countdown ends.
						smsButton.setEnabled(false);
						authnHelper.getSmsCode(appId, appKey, phoneNumber, "1",
								new TokenListener() {
									public void onGetTokenComplete(JSONObject json) {
										// A null response and every non-success code both go to
										// message 19. For the null case arg1 stays 0 from
										// Message.obtain, so UiHandler takes its default branch
										// and shows the text in a dialog.
										if (json == null) {
											Message msg = Message.obtain();
											msg.what = 19;
											msg.obj = new String("获取短信验证码失败");
											if (uiHandler != null) {
												uiHandler.sendMessage(msg);
											}
										} else {
											int resultCode = json.optInt(
													"resultCode", -1);
											// 102000 is the only code treated as success.
											if (resultCode != 102000) {
												Message msg = Message.obtain();
												msg.what = 19;
												msg.arg1 = resultCode;
												String msg1 = "";
												// Known codes get fixed text; for example, 103265
												// becomes the already-registered message. Any
												// unlisted code falls back to the server's
												// resultString.
												switch (resultCode) {
												case 103106:
													msg1 = "请输入正确的手机号码";
													break;
												case 103108:
													msg1 = "短信验证码输入有误";
													break;
												case 103109:
													msg1 = "短信验证码输入有误";
													break;
												case 103131:
													msg1 = " 您的密码过于简单";
													break;
												case 103265:
													msg1 = "该手机号码已注册,请直接登录或重置密码";
													break;
												case 103266:
													msg1 = "密码格式有误，请输入6到16位的数字、字母或字符";
													break;
												default:
													break;
												}
												if (!TextUtils.isEmpty(msg1)) {
													msg.obj = msg1;
												} else {
													msg.obj = json
															.optString("resultString");
												}
												if (uiHandler != null) {
													uiHandler.sendMessage(msg);
												}
											} else {
												// Cancelling any earlier timer leaves a single
												// CountdownTask posting ticks. The daemon timer
												// fires at once and then every 1000 ms.
												if (countdownTimer != null) {
													countdownTimer.cancel();
												}
												countdownTimer = new Timer(true);
												countdownTimer.schedule(
														new CountdownTask(
																RegisterActivity.this),
														0, 1000);
											}
										}
									}
								});
					}
				}
			}
		} else if (v.getId() == ResourceUtil.getId(this, "sso_register_btn")) {
			// 注册
			final long currentTimeMillis = System.currentTimeMillis();
			// The registration start time is captured once, and every reportAuth call pairs it
			// with the time the outcome is known.
			phoneNumber = usernameEdit.getText().toString();
			smsCode = smsCodeEdit.getText().toString();
			password = passwordEdit.getText().toString();

			// Checks run in order and stop at the first failure, which is shown under its field
			// with focus moved there. The order is: number empty or malformed, SMS code empty or
			// shorter than 6 characters, then password empty or rejected by isValidPassword. For
			// example, a code "12345" passes the number checks and stops at the length test. Only
			// the SMS-code failures are also reported through ActionReporter.
			if (TextUtils.isEmpty(phoneNumber)) {
				showError(usernameError, "请输入正确的手机号码");
				usernameEdit.requestFocus();
			} else if (!StringUtil.isPhoneNumber(phoneNumber)) {
				showError(usernameError, "请输入正确的手机号码");
				usernameEdit.requestFocus();
			} else if (TextUtils.isEmpty(smsCode)) {
				showError(smsCodeError, "短信验证码输入有误");
				smsCodeEdit.requestFocus();
				ActionReporter.reportAuth(phoneNumber, currentTimeMillis,
						System.currentTimeMillis(), ActionReporter.AuthResult.FAIL,
						ActionReporter.ActionResult.FAIL, "短信验证码输入有误");
			} else if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {
				showError(smsCodeError, "短信验证码输入有误");
				smsCodeEdit.requestFocus();
				ActionReporter.reportAuth(phoneNumber, currentTimeMillis,
						System.currentTimeMillis(), ActionReporter.AuthResult.FAIL,
						ActionReporter.ActionResult.FAIL, "短信验证码输入有误");
			} else if (TextUtils.isEmpty(password)) {
				showError(passwordError, "密码格式有误，请输入6到16位的数字、字母或字符");
				passwordEdit.requestFocus();
			} else if (!StringUtil.isValidPassword(password)) {
				showError(passwordError, "密码格式有误，请输入6到16位的数字、字母或字符");
				passwordEdit.requestFocus();
			} else {
				showError(null, "");
				if (authnHelper != null) {
					// The loading dialog is made non-cancelable while registration runs; message
					// 20 dismisses it on failure.
					showLoadingDialog();
					setDialogCancelable(false);
					authnHelper.registerUser(appId, appKey, phoneNumber,
							password, smsCode, new TokenListener() {
								public void onGetTokenComplete(JSONObject json) {
									// Failures post message 20 and also report a failed auth. arg1
									// carries the result code so UiHandler can choose between a
									// field error and a dialog.
									if (json == null) {
										Message msg = Message.obtain();
										msg.what = 20;
										String err = new String("抱歉，注册失败");
										msg.obj = err;
										if (uiHandler != null) {
											uiHandler.sendMessage(msg);
										}
										ActionReporter.reportAuth(phoneNumber,
												currentTimeMillis,
												System.currentTimeMillis(),
												ActionReporter.AuthResult.FAIL,
												ActionReporter.ActionResult.FAIL, err);
									} else {
										int resultCode = json.optInt(
												"resultCode", -1);
										if (resultCode != 102000) {
											Message msg = Message.obtain();
											msg.what = 20;
											msg.arg1 = resultCode;
											String msg1 = "";
											switch (resultCode) {
											case 103106:
												msg1 = "请输入正确的手机号码";
												break;
											case 103108:
												msg1 = "短信验证码输入有误";
												break;
											case 103109:
												msg1 = "短信验证码输入有误";
												break;
											case 103131:
												msg1 = " 您的密码过于简单";
												break;
											case 103265:
												msg1 = "该手机号码已注册,请直接登录或重置密码";
												break;
											case 103266:
												msg1 = "密码格式有误，请输入6到16位的数字、字母或字符";
												break;
											default:
												break;
											}
											if (!TextUtils.isEmpty(msg1)) {
												msg.obj = msg1;
											} else {
												msg.obj = json
														.optString("resultString");
											}
											if (uiHandler != null) {
												uiHandler.sendMessage(msg);
											}
											ActionReporter.reportAuth(
													phoneNumber, currentTimeMillis,
													System.currentTimeMillis(),
													ActionReporter.AuthResult.FAIL,
													ActionReporter.ActionResult.FAIL,
													String.valueOf(msg.obj));
										} else {
											// Success hands off to message 21, which logs in with
											// the same number and password; both reports are sent
											// after the message is posted.
											if (uiHandler != null) {
												uiHandler.sendEmptyMessage(21);
											}

											final long currentTimeMillis1 = System.currentTimeMillis();
											ActionReporter.reportAuth(phoneNumber,
													currentTimeMillis,
													System.currentTimeMillis(),
													ActionReporter.AuthResult.SUCCESS,
													ActionReporter.ActionResult.SUCCESS, "OK");
											ActionReporter.reportRegister(phoneNumber,
													currentTimeMillis,
													currentTimeMillis1,
													resultCode == 102000 ? 0 : 1,
													"");
										}
									}
								}
							});
				}
			}
		} else if (v.getId() == ResourceUtil.getId(this, "sso_regiter_protocal_tv")) {
			// 点击协议的提示
			exitToastEnabled = false;
			// Opening the agreement page pauses this screen, and the flag cleared above stops
			// onPause from showing the leave toast.
			Intent intent = new Intent(RegisterActivity.this,
					UserProtocolActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Clears all three error labels, then fills only the given one; passing null, as most callers
	 * do, just clears. Labels are made visible but never hidden here, so an emptied label stays
	 * visible with no text.
	 */
	private void showError(TextView tv, String errText) {
		usernameError.setText("");
		smsCodeError.setText("");
		passwordError.setText("");

		if (tv != null) {
			tv.setText(errText);
			tv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void handleAsyncResult(JSONObject tokenByAuthorize) {
		// A null result is posted as a login failure (message 22).
		if (tokenByAuthorize == null) {
			Message msg = Message.obtain();
			msg.what = 22;
			msg.obj = new String("登录出错");
			if (uiHandler != null) {
				uiHandler.sendMessage(msg);
			}
		} else {
			SdkLogger.debug("RegisterActivity handleAsyncResult",
					tokenByAuthorize.toString());
			boolean data = tokenByAuthorize.optBoolean("result");
			tokenByAuthorize.optInt("errorCode");
			String errMsg = tokenByAuthorize.optString("errorString");

			// A true result stores the login via afterLogin and posts 23, so the caller gets
			// RESULT_OK. A false result posts 22 with errorString, or a default text when that is
			// empty, and still passes the JSON to afterLogin.
			if (data) {
				tokenProcess.afterLogin(tokenByAuthorize);
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(23);
				}
			} else { // 返回错误码
				Message msg = Message.obtain();
				msg.what = 22;
				if (!TextUtils.isEmpty(errMsg)) {
					msg.obj = errMsg;
				} else {
					msg.obj = new String("登录失败");
				}
				if (uiHandler != null) {
					uiHandler.sendMessage(msg);
				}
				tokenProcess.afterLogin(tokenByAuthorize);
			}
		}
	}

	/**
	 * Clears the error labels on any touch of an input. It returns false so the view still handles
	 * the touch normally, including focus and cursor placement.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		showError(null, "");
		return false;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		showError(null, "");
		// Re-reads all three fields rather than using the changed Editable. For example, typing a
		// number while remainingSeconds is 42 keeps the SMS button disabled until message 18
		// resets the count to 60.
		hasUsername = !TextUtils.isEmpty(usernameEdit.getText());
		hasSmsCode = !TextUtils.isEmpty(smsCodeEdit.getText());
		hasPassword = !TextUtils.isEmpty(passwordEdit.getText());

		if (hasUsername) {
			if (remainingSeconds != maxSeconds) {
				smsButton.setEnabled(false);
			} else {
				smsButton.setEnabled(true);
			}
		} else {
			smsButton.setEnabled(false);
		}

		if (hasUsername && hasSmsCode && hasPassword) {
			registerButton.setEnabled(true);
		} else {
			registerButton.setEnabled(false);
		}

	}

	/**
	 * Runs on the Timer thread and only posts messages, and the weak reference lets the activity
	 * be collected if the timer outlives it. Starting from 60, ticks post 17 sixty times (labels
	 * 60 down to 1); the next tick sees 0 and posts 18.
	 */
	static final class CountdownTask extends TimerTask {

		WeakReference<Context> activityRef;

		public CountdownTask(Context activity) {
			activityRef = new WeakReference<Context>(activity);
		}

		@Override
		public final void run() {
			RegisterActivity registerActivity = (RegisterActivity) activityRef
					.get();
			if (registerActivity == null) {
				return;
			}
			// remainingSeconds is only read here; message 17 in UiHandler is what decrements it.
			if (registerActivity.remainingSeconds > 0) {
				if (registerActivity.uiHandler != null) {
					registerActivity.uiHandler.sendEmptyMessage(17);
				}
			} else {
				if (registerActivity.uiHandler != null) {
					registerActivity.uiHandler.sendEmptyMessage(18);
				}
			}
		}
	}

	/**
	 * Parses the login token off the main thread, then posts 23 on success or 22 on failure. If
	 * tokenProcess is missing it posts 22 straight away.
	 */
	static final class TokenParseThread extends Thread {

		WeakReference<Context> activityRef;
		String token;

		public TokenParseThread(Context activity, String token) {
			activityRef = new WeakReference<Context>(activity);
			this.token = token;
		}

		public final void run() {
			RegisterActivity registerActivity = (RegisterActivity) activityRef
					.get();
			if (registerActivity == null) {
				return;
			}
			if (registerActivity.tokenProcess == null) {
				SdkLogger.debug("RegisterActivity", "mTokenProcess is null");
				if (registerActivity.uiHandler != null) {
					registerActivity.uiHandler.sendEmptyMessage(22);
				}
			} else {
				JSONObject json = registerActivity.tokenProcess
						.parseToken(token);
				// Nothing is posted when parseToken returns null or when testMode is set.
				// Cancelling the login dialog sets testMode and has already posted 22 itself.
				if (json != null && !SdkConfig.getInstance().testMode) {
					SdkLogger.debug("RegisterActivity", json.toString());
					boolean data = json.optBoolean("result");
					String errMsg = json.optString("errorString");

					if (data) {
						registerActivity.tokenProcess.afterLogin(json);
						if (registerActivity.uiHandler != null) {
							registerActivity.uiHandler.sendEmptyMessage(23);
						}
					} else { // 返回错误码
						Message msg = Message.obtain();
						msg.what = 22;
						if (!TextUtils.isEmpty(errMsg)) {
							msg.obj = errMsg;
						} else {
							msg.obj = new String("登录失败");
						}
						if (registerActivity.uiHandler != null) {
							registerActivity.uiHandler.sendMessage(msg);
						}
						registerActivity.tokenProcess.afterLogin(json);
					}

				}

			}
		}

	}

	/**
	 * Applies each posted message to the activity. It returns early when the activity is gone or
	 * finishing, and logs any exception rather than letting it escape the message loop.
	 */
	final static class UiHandler extends Handler {

		WeakReference<Context> activityRef = null;

		public UiHandler(Context activity) {
			activityRef = new WeakReference<Context>(activity);
		}

		public final void handleMessage(final Message msg) {
			final RegisterActivity registerActivity = (RegisterActivity) activityRef
					.get();
			if (registerActivity == null || registerActivity.isFinishing()) {
				return;
			}
			try {
				switch (msg.what) {
				// Countdown tick: shows the current count, then decrements it.
				case 17:
					registerActivity.smsButton
							.setText(registerActivity.remainingSeconds
									+ "秒后重新获取");
					registerActivity.remainingSeconds--;
					registerActivity.smsButton.setEnabled(false);
					break;

				// Countdown over: stops the timer and restores remainingSeconds to maxSeconds,
				// which afterTextChanged treats as "no countdown". The button is re-enabled only
				// when a number is present.
				case 18:
					if (registerActivity.countdownTimer != null) {
						registerActivity.countdownTimer.cancel();
						registerActivity.countdownTimer = null;
					}
					registerActivity.remainingSeconds = registerActivity.maxSeconds;
					registerActivity.smsButton.setText(" 获取验证码");
					if (registerActivity.hasUsername) {
						registerActivity.smsButton.setEnabled(true);
					}
					break;

				case 19:
					// The SMS request failed. msg.obj holds the display text and arg1 the result
					// code, which is 0 for a null response.
					if (msg.obj != null) {
						String msg1 = msg.obj.toString();

						// Codes 102101, 102102 and 102220 to 102222 show fixed network texts in a
						// dialog, ignoring msg.obj. Field-related codes show under their field,
						// and every other code opens a dialog with the text.
						switch (msg.arg1) {
						case 102101:
							registerActivity.loadingDialog2 = new ErrorDialog(
									registerActivity.activityContext,
									"网络异常，请稍后重试~");
							registerActivity.loadingDialog2.show();
							break;
						case 102102:
						case 102220:
						case 102221:
						case 102222:
							registerActivity.loadingDialog2 = new ErrorDialog(
									registerActivity.activityContext,
									"网络忙，请稍后再试~");
							registerActivity.loadingDialog2.show();
							break;
						case 103106:
							registerActivity.showError(
									registerActivity.usernameError, msg1);
							break;
						case 103108:
							registerActivity.loadingDialog2 = new ErrorDialog(
									registerActivity.activityContext, msg1);
							registerActivity.loadingDialog2.show();
							break;
						case 103109:
							registerActivity.showError(
									registerActivity.smsCodeError, msg1);
							break;
						case 103131:
							registerActivity.showError(
									registerActivity.passwordError, msg1);
							break;
						case 103265:
							registerActivity.showError(
									registerActivity.usernameError, msg1);
							// For an already-registered, well-formed number, the result is set to
							// 37 with the number under ALREADY_REGISTER_USER, so the starter of
							// this activity receives it when the screen finishes.
							if (registerActivity.phoneNumber != null) {
								if (StringUtil
										.isPhoneNumber(registerActivity.phoneNumber)) {
									Intent intent = new Intent();
									intent.putExtra(
											"ALREADY_REGISTER_USER",
											registerActivity.phoneNumber);
									registerActivity
											.setResult(
													37,
													intent);
								}
							}
							break;
						case 103266:
							registerActivity.showError(
									registerActivity.passwordError, msg1);
							break;
						default:
							registerActivity.loadingDialog2 = new ErrorDialog(
									registerActivity.activityContext, msg1);
							registerActivity.loadingDialog2.show();
							break;
						}
					}
					// Re-enabled here because the click disabled the button before sending the
					// request.
					if (registerActivity.hasUsername) {
						registerActivity.smsButton.setEnabled(true);
					}
					break;
				case 20:
					// Registration failed. Routing matches message 19, but it first closes the
					// loading dialog shown by the register click and leaves the SMS button
					// untouched.
					registerActivity.dismissLoadingDialog();
					if (msg.obj != null) {
						String msg1 = msg.obj.toString();

						switch (msg.arg1) {
						case 102101:
							registerActivity.loadingDialog2 = new ErrorDialog(
									registerActivity.activityContext,
									"网络异常，请稍后重试~");
							registerActivity.loadingDialog2.show();
							break;
						case 102102:
						case 102220:
						case 102221:
						case 102222:
							registerActivity.loadingDialog2 = new ErrorDialog(
									registerActivity.activityContext,
									"网络忙，请稍后再试~");
							registerActivity.loadingDialog2.show();
							break;
						case 103106:
							registerActivity.showError(
									registerActivity.usernameError, msg1);
							break;
						case 103108:
							registerActivity.loadingDialog2 = new ErrorDialog(
									registerActivity.activityContext, msg1);
							registerActivity.loadingDialog2.show();
							break;
						case 103109:
							registerActivity.showError(
									registerActivity.smsCodeError, msg1);
							break;
						case 103131:
							registerActivity.showError(
									registerActivity.passwordError, msg1);
							break;
						case 103265:
							registerActivity.showError(
									registerActivity.usernameError, msg1);
							if (registerActivity.phoneNumber != null) {
								if (StringUtil
										.isPhoneNumber(registerActivity.phoneNumber)) {
									Intent intent = new Intent();
									intent.putExtra(
											"ALREADY_REGISTER_USER",
											registerActivity.phoneNumber);
									registerActivity
											.setResult(
													37,
													intent);
								}
							}
							break;
						case 103266:
							registerActivity.showError(
									registerActivity.passwordError, msg1);
							break;
						default:
							registerActivity.loadingDialog2 = new ErrorDialog(
									registerActivity.activityContext, msg1);
							registerActivity.loadingDialog2.show();
							break;
						}
					}
					break;
				case 21:
					// Registration succeeded: re-validates the stored number and password, then
					// logs in with them under a new loading dialog.
					registerActivity.showError(null, "");
					if (TextUtils.isEmpty(registerActivity.phoneNumber)) {
						registerActivity.showError(
								registerActivity.usernameError, "请输入正确的手机号码");
					} else if (!StringUtil
							.isPhoneNumber(registerActivity.phoneNumber)) {
						registerActivity.showError(
								registerActivity.usernameError, "请输入正确的手机号码");
					} else if (TextUtils.isEmpty(registerActivity.password)) {
						registerActivity.showError(
								registerActivity.passwordError, "请输入登录密码");
					} else if (registerActivity.authnHelper != null) {
						registerActivity.showLoadingDialog();
						registerActivity.setDialogCancelable(false);
						// On cancel, sets testMode so the pending login callback and
						// TokenParseThread discard their result, tells tokenProcess the login was
						// cancelled, and posts 22 to close the screen.
						registerActivity.loadingDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										SdkConfig.getInstance().testMode = true;
										registerActivity.tokenProcess
												.loginCancel(true);
										Message msg = Message.obtain();
										msg.what = 22;
										if (registerActivity.uiHandler != null) {
											registerActivity.uiHandler
													.sendMessage(msg);
										}
									}
								});
						registerActivity.authnHelper
								.getAccessTokenByCondition(
										registerActivity.appId,
										registerActivity.appKey,
										2,
										registerActivity.phoneNumber,
										registerActivity.password,
										new TokenListener() {
											public void onGetTokenComplete(
													JSONObject json) {
												// The dialog becomes cancelable once any response
												// arrives. A result that lands after a cancel is
												// dropped by the testMode check.
												registerActivity
														.setDialogCancelable(true);
												if (SdkConfig.getInstance().testMode) {
													return;
												}

												if (json == null) {
													Message msg = Message
															.obtain();
													msg.what = 22;
													msg.obj = new String(
															"登录失败");
													if (registerActivity.uiHandler != null) {
														registerActivity.uiHandler
																.sendMessage(msg);
													}
												} else {
													SdkLogger.debug(
															"RegisterActivity",
															"resultCode : "
																	+ json.optInt("resultCode", -1));
													int resultCode = json
															.optInt(
																	"resultCode",
																	-1);
													// A non-success code posts 22 with resultString, and
													// a success with an empty token posts 22 with a
													// fixed text. Only a non-empty token goes on to
													// TokenParseThread.
													if (resultCode != 102000) {
														Message msg = Message
																.obtain();
														msg.what = 22;
														msg.obj = json
																.optString("resultString");
														if (registerActivity.uiHandler != null) {
															registerActivity.uiHandler
																	.sendMessage(msg);
														}
													} else {
														String token = json
																.optString(
																		"token",
																		null);
														if (TextUtils
																.isEmpty(token)) {
															Message msg = Message
																	.obtain();
															msg.what = 22;
															msg.obj = new String(
																	"token为空");
															if (registerActivity.uiHandler != null) {
																registerActivity.uiHandler
																		.sendMessage(msg);
															}
														} else {
															new TokenParseThread(
																	registerActivity,
																	token)
																	.start();
														}
													}
												}
											}
										});
					}
					break;
				case 22:
					// Login failed or was cancelled: closes without setting RESULT_OK, so any 37
					// result set earlier is what the caller receives.
					registerActivity.exitToastEnabled = false;
					registerActivity.dismissLoadingDialog();
					registerActivity.finish();
					break;
				case 23:
					// 回到登录界面
					registerActivity.exitToastEnabled = false;
					registerActivity.dismissLoadingDialog();
					// RESULT_OK tells the caller the login succeeded and replaces any earlier
					// result.
					registerActivity.setResult(RESULT_OK);
					registerActivity.finish();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				SdkLogger.error("RegisterActivity",
						e.getLocalizedMessage(), e);
			}

		}
	}
}
