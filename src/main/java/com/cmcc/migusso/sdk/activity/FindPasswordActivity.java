/*
 * Runs the screen for resetting a forgotten password: the user enters a phone number, asks for an
 * SMS code, types the code and a new password, and submits. Each network reply comes back in a
 * TokenListener callback. The callback turns it into a numbered Message for MessageHandler, which
 * updates the views on its looper. CountdownTask feeds the same handler once a second to drive the
 * 60-second resend countdown. After a successful reset the screen either finishes with RESULT_OK,
 * or, when FLAG_NEED_LOGIN is true, logs in with the new password. In that case TokenParseThread
 * parses the returned token and the screen ends through message 22 (failure) or 23 (success).
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pay.core.ActionReporter;
import pay.core.ErrorDialog;
import pay.core.NetworkUtil2;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.StringUtil;

/**
 * Listens to its own text fields for edits and touches; getSmsButton, submitButton and the entry
 * texts are also given this activity as click listener, and onClick dispatches on the view id.
 */
public class FindPasswordActivity extends SsoBaseActivity implements
		TextWatcher, View.OnTouchListener {

	private TitleBar titleBar;// 标题栏

	ClearEditText usernameEdit;// 用户名
	private ClearEditText smsCodeEdit;// 短信验证码
	private PasswordEditText passwordEdit;// 密码

	private CircleButton getSmsButton;// 获取短信验证码按钮
	private CircleButton submitButton;// 提交找回密码按钮

	private TextView usernameErrorText;// 用户名错误提示
	private TextView smsCodeErrorText;// 短信验证码错误提示
	private TextView passwordErrorText;// 密码错误提示
	private TextView safePwdText;// 安全密码入口
	private TextView entryHeText;// 入口提示

	private TextView entryHe2Text;// 入口提示2

	private LinearLayout agreementLayout; // 同意协议布局

	/**
	 * Holds the most recent error dialog created by MessageHandler so onDestroy can dismiss it;
	 * each new error replaces the reference.
	 */
	private ErrorDialog dialog = null;

	/**
	 * Recomputed from the three edit texts on every edit; they gate the enabled state of the SMS
	 * and submit buttons.
	 */
	private boolean hasPhone = false;
	private boolean hasSmsCode = false;
	private boolean hasPassword = false;

	/**
	 * Written by onClick when SMS or submit is pressed; case 21 reads phoneNumber and password
	 * again to log in after the reset.
	 */
	String phoneNumber;
	private String smsCode;
	private String password;

	/**
	 * Non-null only while a countdown runs; cancelled and cleared by message 18, by a new
	 * successful SMS request, or by onDestroy.
	 */
	Timer countdownTimer;

	TokenProcess tokenProcess;
	private AuthnHelper authnHelper;
	private BoolCallBack boolCallBack;

	private ICallBack callBack;

	/**
	 * When still true in onPause, a toast tells the user they left the screen; every path that
	 * leaves on purpose clears it first.
	 */
	boolean shouldShowExitToast = true;

	/**
	 * Copied from SdkConfig.isolated; once the login reply arrives it decides whether the loading
	 * dialog may be cancelled.
	 */
	boolean loginFlag = false;
	/**
	 * Defaults to true when the intent carries no FLAG_NEED_LOGIN extra.
	 */
	boolean needLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up by name through ResourceUtil instead of generated R ids, so these
		// names must exist in the layout.
		setContentView(ResourceUtil.getLayout(this,
				"sso_activity_findpassword"));

		// 始终弹出软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		titleBar = (TitleBar) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_title_bar"));

		usernameEdit = (ClearEditText) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_username_edt"));
		usernameErrorText = (TextView) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_username_errtv"));

		smsCodeEdit = (ClearEditText) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_smscode_edt"));
		getSmsButton = (CircleButton) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_getsms_btn"));
		smsCodeErrorText = (TextView) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_smscode_errtv"));

		passwordEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_pwd_edt"));
		passwordErrorText = (TextView) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_pwd_errtv"));

		submitButton = (CircleButton) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_btn"));
		safePwdText = (TextView) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_gosafepwd_tv"));
		agreementLayout = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_read_llt"));
		entryHeText = (TextView) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_entry_he_tv"));
		entryHe2Text = (TextView) findViewById(ResourceUtil.getId(this,
				"sso_findpwd_entry_he2_tv"));

		// 获取短信验证码按钮处于不可点击状态
		getSmsButton.setEnabled(false);

		// 提交按钮处于不可点击状态
		submitButton.setEnabled(false);

		// 获取传入的手机号
		String inputphoneNumber = getIntent().getStringExtra("INPUT_PHONENUMBER");
		// The watchers are added only further down, so setText here does not run afterTextChanged;
		// that is why the SMS button has to be enabled by hand for a valid preset number.
		if (inputphoneNumber != null) {
			if (StringUtil.isValidPhone(inputphoneNumber)) {
				usernameEdit.setText(inputphoneNumber);
				// 手机号可点击获取验证码
				getSmsButton.setEnabled(true);
			}
		} 
		// appId must already be set before the startsWith check below, or it throws a
		// NullPointerException; initData assigns it from SdkConfig.
		needLogin = getIntent().getBooleanExtra("FLAG_NEED_LOGIN", true);

		// 根据appId设置协议布局和入口提示的可见性
		if (appId.startsWith("204001")
				|| appId.startsWith("210003")) {
			// Both views are null-checked, so a layout without them skips the toggle instead of
			// crashing.
			if (agreementLayout != null && entryHe2Text != null) {
				agreementLayout.setVisibility(View.VISIBLE);
				entryHe2Text.setVisibility(View.GONE);
			}
		} else {
			if (agreementLayout != null && entryHe2Text != null) {
				agreementLayout.setVisibility(View.GONE);
				entryHe2Text.setVisibility(View.VISIBLE);
			}
		}

		// Hides the keyboard before closing and clears shouldShowExitToast, so a back press from
		// the title bar shows no exit toast.
		titleBar.setBackClickListener(new View.OnClickListener() {
			public void onClick(View btn) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							usernameEdit.getWindowToken(), 0);
				}
				shouldShowExitToast = false;
				finish();
			}
		});
		getSmsButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		passwordEdit.setOnTouchListener(this);
		usernameEdit.setOnTouchListener(this);
		smsCodeEdit.setOnTouchListener(this);

		// One watcher serves all three fields; afterTextChanged re-reads every field, so it does
		// not matter which one changed.
		passwordEdit.addTextChangedListener(this);
		usernameEdit.addTextChangedListener(this);
		smsCodeEdit.addTextChangedListener(this);

		safePwdText.setOnClickListener(this);

		entryHeText.setOnClickListener(this);
		entryHe2Text.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Re-read on each resume so the flag always matches the current intent, including one
		// replaced with setIntent.
		needLogin = getIntent().getBooleanExtra("FLAG_NEED_LOGIN", true);
		super.onResume();
	}

	@Override
	protected final void initData() {

		// Loads credentials, callbacks and the shared TokenProcess from the SdkConfig singleton;
		// if messageHandler stays null, every send below is skipped.
		appId = SdkConfig.getInstance().appId;
		appKey = SdkConfig.getInstance().appKey;
		authnHelper = new AuthnHelper(this);
		messageHandler = new MessageHandler(this);
		tokenProcess = SdkConfig.getInstance().tokenProcess;
		boolCallBack =SdkConfig.getInstance().boolCallback;
		callBack = SdkConfig.getInstance().generalCallback;

		loginFlag=SdkConfig.getInstance().isolated;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts (repeat count 0), so holding the key does not change
		// anything after the flag is already cleared.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			shouldShowExitToast = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPause() {
		// Any pause that was not started by a known exit path (for example another app coming to
		// the front) shows the toast.
		if (shouldShowExitToast) {
			Toast.makeText(this.getApplicationContext(),
					"您已离开找回密码界面", Toast.LENGTH_SHORT).show();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		authnHelper = null;
		// Pending messages are removed first so no queued countdown or result message reaches a
		// destroyed activity.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}

		super.onDestroy();

		// Cancelling the timer stops CountdownTask from posting further ticks.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void onClick(View v) {
		// Clears all three error texts before any branch, so an old error never stays next to a
		// new action.
		showError(null, "");
		// 获取验证码
		if (v.getId() == ResourceUtil.getId(this, "sso_findpwd_getsms_btn")) {
			// Returns early on a rapid repeated tap, as decided by NetworkUtil2, so one tap sends
			// one SMS request.
			if (NetworkUtil2.isRapidCall()) {
				return;
			}

			phoneNumber = usernameEdit.getText().toString();

			// 验证手机号
			if (StringUtil.isEmpty(phoneNumber)) {
				showError(usernameErrorText,
						"请输入正确的手机号码");
				usernameEdit.requestFocus();
				return;
			} else if (!StringUtil.isValidPhone(phoneNumber)) {
				showError(usernameErrorText,
						"请输入正确的手机号码");
				usernameEdit.requestFocus();
				return;
			} else {
				showError(null, "");
			}

			// 获取短信验证码
			if (authnHelper != null) {
				// Disabled while the request is in flight; message 19 enables it again on failure,
				// and the countdown keeps it disabled on success.
				getSmsButton.setEnabled(false);
				authnHelper.getSmsCode(appId, appKey, phoneNumber, "2",
						new TokenListener() {
							public void onGetTokenComplete(JSONObject json) {
								// A null reply leaves arg1 at 0, so MessageHandler case 19 takes
								// its default branch and shows this text in an ErrorDialog.
								if (json == null) {
									Message message = Message.obtain();
									message.what = 19;
									message.obj = new String("获取短信验证码失败");
									if (messageHandler != null) {
										messageHandler.sendMessage(message);
									}
									return;
								}

								int resultCode = json.optInt("resultCode", -1);
								// Any code other than 102000 is a failure; known codes get a local
								// hint, the rest use the server's resultString. Example: 103103
								// gives obj "   手机号码未注册" and arg1 103103, which case 19 shows
								// under the username field.
								if (resultCode != 102000) {// 短信验证码下发不成功
									Message message = Message.obtain();
									message.what = 19;
									message.arg1 = resultCode;
									String hint = "";
									switch (resultCode) {
									case 103103:
										hint = "   手机号码未注册";
										break;
									case 103106:
										hint = "请输入正确的手机号码";
										break;
									case 103108:
									case 103109:
										hint = "短信验证码输入有误";
										break;
									case 103131:
										hint = " 您的密码过于简单";
										break;
									case 103266:
										hint = "密码格式有误，请输入6至16位的数字、字母或字符";
										break;
									default:
										break;
									}

									// Codes with no local hint, such as 102101, carry resultString
									// here, but case 19 shows its own fixed text for 102101 and
									// ignores obj.
									if (TextUtils.isEmpty(hint)) {
										message.obj = json
												.optString("resultString");
									} else {
										message.obj = hint;
									}
									if (messageHandler != null) {
										messageHandler.sendMessage(message);
									}
								} else {// 短信验证码下发成功
									// Any earlier countdown timer is cancelled before a new one
									// starts, so only one CountdownTask ticks at a time;
									// Timer(true) runs it on a daemon thread.
									if (countdownTimer != null) {
										countdownTimer.cancel();
									}
									countdownTimer = new Timer(true);
									countdownTimer.schedule(new CountdownTask(
											activityContext), 0, 1000);
								}
							}
						});
			}
		}
		// 提交找回密码数据
		else if (v.getId() == ResourceUtil.getId(this, "sso_findpwd_btn")) {
			// Start time for every ActionReporter.reportAuth call in this submit, including the
			// one made later from the reset callback.
			final long currentTimeMillis = System.currentTimeMillis();

			phoneNumber = usernameEdit.getText().toString();
			smsCode = smsCodeEdit.getText().toString();
			password = passwordEdit.getText().toString();

			// Checks run in the order of the form and stop at the first failure: empty phone,
			// invalid phone, empty code, code shorter than 6 characters, empty password, invalid
			// password. Only the two SMS-code failures are reported to ActionReporter.
			if (TextUtils.isEmpty(phoneNumber)) {
				showError(usernameErrorText,
						"请输入正确的手机号码");
				usernameEdit.requestFocus();
				return;
			} else if (!StringUtil.isValidPhone(phoneNumber)) {
				showError(usernameErrorText,
						"请输入正确的手机号码");
				usernameEdit.requestFocus();
				return;
			} else if (TextUtils.isEmpty(smsCode)) {
				showError(smsCodeErrorText, "短信验证码输入有误");
				smsCodeEdit.requestFocus();
				ActionReporter.reportAuth(phoneNumber, currentTimeMillis,
						System.currentTimeMillis(),
						ActionReporter.AuthResult.FAIL,
						ActionReporter.ActionResult.FAIL, "短信验证码输入有误");
				return;
			} else if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {
				showError(smsCodeErrorText, "短信验证码输入有误");
				smsCodeEdit.requestFocus();
				ActionReporter.reportAuth(phoneNumber, currentTimeMillis,
						System.currentTimeMillis(),
						ActionReporter.AuthResult.FAIL,
						ActionReporter.ActionResult.FAIL, "短信验证码输入有误");
				return;
			} else if (TextUtils.isEmpty(password)) {
				showError(passwordErrorText,
						"密码格式有误，请输入6至16位的数字、字母或字符");
				passwordEdit.requestFocus();
				return;
			} else if (!StringUtil.isValidPassword(password)) {
				showError(passwordErrorText,
						"密码格式有误，请输入6至16位的数字、字母或字符");
				passwordEdit.requestFocus();
				return;
			} else {
				showError(null, "");
			}

			// 发起重置密码流程
			if (authnHelper != null) {
				// The loading dialog is made non-cancellable so the user cannot dismiss it while
				// the reset request is pending; message 20 or the login flow after message 21
				// takes it down.
				showLoadingDialog();
				setDialogCancelable(false);
				authnHelper.resetPassword(appId, appKey, phoneNumber, password,
						smsCode, new TokenListener() {
							public void onGetTokenComplete(JSONObject json) {
								// Sends message 20 with arg1 0, which reaches case 20's default
								// ErrorDialog, and reports the failure with the same start time.
								if (json == null) {
									Message message = Message.obtain();
									message.what = 20;
									message.obj = new String("重置密码失败");
									if (messageHandler != null) {
										messageHandler.sendMessage(message);
									}

									ActionReporter.reportAuth(phoneNumber,
											currentTimeMillis,
											System.currentTimeMillis(),
											ActionReporter.AuthResult.FAIL,
											ActionReporter.ActionResult.FAIL,
											"重置密码失败");

									return;
								}
								int resultCode = json.optInt("resultCode", -1);
								// Uses the same code-to-hint mapping as the SMS callback; the
								// reported reason is whatever ended up in message.obj, hint or
								// resultString.
								if (resultCode != 102000) {
									Message message = Message.obtain();
									message.what = 20;
									message.arg1 = resultCode;
									String hint = "";
									switch (resultCode) {
									case 103103:
										hint = "   手机号码未注册";
										break;
									case 103106:
										hint = "请输入正确的手机号码";
										break;
									case 103108:
									case 103109:
										hint = "短信验证码输入有误";
										break;
									case 103131:
										hint = " 您的密码过于简单";
										break;
									case 103266:
										hint = "密码格式有误，请输入6至16位的数字、字母或字符";
										break;
									default:
										break;
									}

									if (TextUtils.isEmpty(hint)) {
										message.obj = json
												.optString("resultString");
									} else {
										message.obj = hint;
									}
									if (messageHandler != null) {
										messageHandler.sendMessage(message);
									}

									ActionReporter
											.reportAuth(
													phoneNumber,
													currentTimeMillis,
													System.currentTimeMillis(),
													ActionReporter.AuthResult.FAIL,
													ActionReporter.ActionResult.FAIL,
													String.valueOf(message.obj));
								} else {
									// Success posts message 21 with no payload; case 21 reads the
									// stored phoneNumber and password fields instead.
									Message message = Message.obtain();
									message.what = 21;
									if (messageHandler != null) {
										messageHandler.sendMessage(message);
									}

									ActionReporter.reportAuth(phoneNumber,
											currentTimeMillis,
											System.currentTimeMillis(),
											ActionReporter.AuthResult.SUCCESS,
											ActionReporter.ActionResult.SUCCESS,
											"OK");
								}
							}
						});
			}
		} else if (v.getId() == ResourceUtil.getId(this, "sso_findpwd_entry_he_tv")
				|| v.getId() == ResourceUtil
						.getId(this, "sso_findpwd_entry_he2_tv")) {
			// 打开入口页面
			shouldShowExitToast = false;

			// Opens the link in whatever app handles ACTION_VIEW; the exit toast is suppressed
			// first because leaving is intended.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sso.example/fm?optype=10&sourceid=9&check=CHECK_PLACEHOLDER&c=3")));
		} else if (v.getId() == ResourceUtil
				.getId(this, "sso_findpwd_gosafepwd_tv")) {
			// Does nothing when no generalCallback was set in SdkConfig.
			if (callBack != null) {
				shouldShowExitToast = false;
				callBack.callback();
			}
		}
	}

	private void showError(TextView textView, String error) {
		// Errors are cleared by emptying the text; a view is made VISIBLE when used but is never
		// hidden again.
		usernameErrorText.setText("");
		smsCodeErrorText.setText("");
		passwordErrorText.setText("");
		if (textView != null) {
			textView.setText(error);
			textView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected final void handleAsyncResult(JSONObject json) {
		// A null result is posted as a login failure (code 22).
		if (json == null) {
			Message message = Message.obtain();
			message.what = 22;
			message.obj = new String("登录出错");
			if (messageHandler != null) {
				messageHandler.sendMessage(message);
			}
		} else {
			SdkLogger.debug("FindPasswordActivity handleAsyncResult",
					json.toString());

			boolean result = json.optBoolean("result");
			json.optInt("errorCode");
			String msg = json.optString("errorString");
			if (!result) {// 登录错误
				Message message = Message.obtain();
				message.what = 22;
				if (!TextUtils.isEmpty(msg)) {
					message.obj = msg;
				} else {
					message.obj = new String("登录失败");
				}
				if (messageHandler != null) {
					messageHandler.sendMessage(message);
				}
				// On failure the message is queued before afterLogin; on success afterLogin runs
				// first and 23 is sent after it. Either way the handler acts only after this
				// method returns.
				tokenProcess.afterLogin(json);

			} else {// 登录成功
				tokenProcess.afterLogin(json);
				if (messageHandler != null) {
					messageHandler.sendEmptyMessage(23);
				}

			}
		}
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep a destroyed activity in memory;
	 * the no-argument Handler constructor binds it to the looper of the thread that builds it.
	 */
	static final class MessageHandler extends Handler {
		WeakReference<Context> contextRef = null;

		public MessageHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		public final void handleMessage(Message msg) {
			final FindPasswordActivity usernamePasswordActivity = (FindPasswordActivity) contextRef
					.get();
			// Messages that arrive after the activity is gone or finishing are dropped.
			if (usernamePasswordActivity == null
					|| usernamePasswordActivity.isFinishing()) {
				return;
			}

			// Any exception while updating views is logged, not thrown, so one failed update does
			// not crash the looper thread.
			try {
				switch (msg.what) {
				// Shows the current value and then decrements it. From 60, ticks show 60, 59, …,
				// 1; after the sixtieth tick the value is 0 and the next tick sends 18.
				case 17:// 倒计时
					usernamePasswordActivity.getSmsButton.setText("请("
							+ usernamePasswordActivity.countdownSeconds + ")秒后重试");
					usernamePasswordActivity.countdownSeconds--;
					usernamePasswordActivity.getSmsButton.setEnabled(false);
					break;
				// Ends the countdown: stops the timer, resets countdownSeconds to 60 so
				// afterTextChanged may enable the button again, and enables it now only if the
				// username field has text.
				case 18://确定获取验证码按钮状态
					if (usernamePasswordActivity.countdownTimer != null) {
						usernamePasswordActivity.countdownTimer.cancel();
						usernamePasswordActivity.countdownTimer = null;
					}
					usernamePasswordActivity.countdownSeconds = usernamePasswordActivity.maxCountdown;
					// 获取短信验证码按钮文字
					usernamePasswordActivity.getSmsButton.setText(" 获取验证码");
					// 验证是否可点击获取短信验证码
					usernamePasswordActivity.hasPhone = TextUtils
							.isEmpty(usernamePasswordActivity.usernameEdit
									.getText()) ? false
							: true;
					if (usernamePasswordActivity.hasPhone) {
						// 可点击获取短信验证码
						usernamePasswordActivity.getSmsButton.setEnabled(true);
					}
					break;
				case 19://获取短信验证码失败
					// arg1 chooses where the error appears: username or password error text for
					// field problems, an ErrorDialog otherwise. Codes 102101 and
					// 102102/102220/102221/102222 show fixed network texts and ignore obj.
					if (msg.obj != null) {
						String messageString = msg.obj.toString();
						switch (msg.arg1) {
						case 102101:
							// 网络异常
							usernamePasswordActivity.dialog = new ErrorDialog(
									usernamePasswordActivity.activityContext,
									"网络异常，请稍后重试~");
							usernamePasswordActivity.dialog.show();
							break;
						case 103103:
							// 手机号未注册
							usernamePasswordActivity.showError(
									usernamePasswordActivity.usernameErrorText,
									messageString);
							break;
						case 103106:
							// 请输入正确的手机号码
							usernamePasswordActivity.showError(
									usernamePasswordActivity.usernameErrorText,
									messageString);
							break;
						case 103108:
						case 103109:
							// 短信验证码错误
							usernamePasswordActivity.dialog = new ErrorDialog(
									usernamePasswordActivity.activityContext,
									messageString);
							usernamePasswordActivity.dialog.show();
							break;
						case 103131:
							// 密码过于简单
							usernamePasswordActivity.showError(
									usernamePasswordActivity.passwordErrorText,
									messageString);
							break;
						case 103266:
							// 密码格式有误
							usernamePasswordActivity.showError(
									usernamePasswordActivity.passwordErrorText,
									messageString);
							break;
						case 102102:
						case 102220:
						case 102221:
						case 102222:
							usernamePasswordActivity.dialog = new ErrorDialog(
									usernamePasswordActivity.activityContext,
									"网络忙，请稍后再试~");
							usernamePasswordActivity.dialog.show();
							break;
						default:
							usernamePasswordActivity.dialog = new ErrorDialog(
									usernamePasswordActivity.activityContext,
									messageString);
							usernamePasswordActivity.dialog.show();
							break;
						}
					}

					// Sent after every SMS failure so the user can retry, but only when the
					// username field was non-empty at the last edit or countdown end.
					if (usernamePasswordActivity.hasPhone) {
						usernamePasswordActivity.getSmsButton.setEnabled(true);
					}
					break;
				case 20://找回密码 提交失败
					// The loading dialog from submit is dismissed before the error is shown, and
					// boolCallBack then receives false.
					usernamePasswordActivity.dismissLoadingDialog();
					if (msg.obj != null) {
						String messageString = msg.obj.toString();
						switch (msg.arg1) {
						case 102101:
							// 网络异常
							usernamePasswordActivity.dialog = new ErrorDialog(
									usernamePasswordActivity.activityContext,
									"网络异常，请稍后重试~");
							usernamePasswordActivity.dialog.show();
							break;
						case 103103:
							// 手机号未注册
							usernamePasswordActivity.showError(
									usernamePasswordActivity.usernameErrorText,
									messageString);
							break;
						case 103106:
							// 请输入正确的手机号码
							usernamePasswordActivity.showError(
									usernamePasswordActivity.usernameErrorText,
									messageString);
							break;
						case 103108:
						case 103109:
							// 短信验证码错误
							usernamePasswordActivity.dialog = new ErrorDialog(
									usernamePasswordActivity.activityContext,
									messageString);
							usernamePasswordActivity.dialog.show();
							break;
						case 103131:
							// 密码过于简单
							usernamePasswordActivity.showError(
									usernamePasswordActivity.passwordErrorText,
									messageString);
							break;
						case 103266:
							// 密码格式有误
							usernamePasswordActivity.showError(
									usernamePasswordActivity.passwordErrorText,
									messageString);
							break;
						case 102102:
						case 102220:
						case 102221:
						case 102222:
							usernamePasswordActivity.dialog = new ErrorDialog(
									usernamePasswordActivity.activityContext,
									"网络忙，请稍后再试~");
							usernamePasswordActivity.dialog.show();
							break;
						default:
							usernamePasswordActivity.dialog = new ErrorDialog(
									usernamePasswordActivity.activityContext,
									messageString);
							usernamePasswordActivity.dialog.show();
							break;
						}
					}

					if (usernamePasswordActivity.boolCallBack != null) {
						usernamePasswordActivity.boolCallBack.callback(false);
					}

					break;
				// Clears errors, reports true to boolCallBack, and then either logs in with the
				// new password or, when needLogin is false, finishes with RESULT_OK.
				case 21://找回密码 提交成功
					usernamePasswordActivity.showError(null, "");
					if (usernamePasswordActivity.boolCallBack != null) {
						usernamePasswordActivity.boolCallBack.callback(true);
					}
					// Re-checks the values stored at submit time. They passed validation then, so
					// these branches only matter if the fields were changed in between.
					if (usernamePasswordActivity.needLogin) {
						if (TextUtils.isEmpty(usernamePasswordActivity.phoneNumber)) {
							usernamePasswordActivity.showError(
									usernamePasswordActivity.usernameErrorText,
									"请输入正确的手机号码");
						} else if (!StringUtil
								.isValidPhone(usernamePasswordActivity.phoneNumber)) {
							usernamePasswordActivity.showError(
									usernamePasswordActivity.usernameErrorText,
									"请输入正确的手机号码");
						} else if (TextUtils.isEmpty(usernamePasswordActivity.password)) {
							usernamePasswordActivity.showError(
									usernamePasswordActivity.passwordErrorText,
									"请输入登录密码");
						} else {
							// 发起验证登录流程
							if (usernamePasswordActivity.authnHelper != null) {
								// Non-cancellable during the request; the token callback then sets
								// cancellability to loginFlag.
								usernamePasswordActivity.showLoadingDialog();
								usernamePasswordActivity.setDialogCancelable(false);
								// Cancelling sets SdkConfig.testMode, which makes TokenParseThread
								// drop its parsed result. It then tells tokenProcess the login was
								// cancelled and posts 22 to finish the screen.
								usernamePasswordActivity.loadingDialog
										.setOnCancelListener(new DialogInterface.OnCancelListener() {
											public void onCancel(
													DialogInterface dialog) {
												SdkConfig config = SdkConfig
														.getInstance();
												config.testMode = true;
												usernamePasswordActivity.tokenProcess
														.loginCancel(true);

												
					                                Message message2 = Message
					                                        .obtain();
					                                message2.what = 22;
					                                if (usernamePasswordActivity.messageHandler != null) {
					                                    usernamePasswordActivity.messageHandler
					                                            .sendMessage(message2);
					                                }
					                            
											}
										});

								// Logs in with the phone number and new password; the int argument
								// 2 is passed through as given.
								usernamePasswordActivity.authnHelper
										.getAccessTokenByCondition(
												usernamePasswordActivity.appId,
												usernamePasswordActivity.appKey,
												2,
												usernamePasswordActivity.phoneNumber,
												usernamePasswordActivity.password,
												new TokenListener() {
													public void onGetTokenComplete(
															JSONObject json) {
														// Every reply, null or not, makes the dialog
														// cancellable according to loginFlag.
														usernamePasswordActivity
																.setDialogCancelable(usernamePasswordActivity.loginFlag);
														if (json == null) {
															Message message = Message
																	.obtain();
															message.what = 22;
															message.obj = new String(
																	"登录失败");
															if (usernamePasswordActivity.messageHandler != null) {
																usernamePasswordActivity.messageHandler
																		.sendMessage(message);
															}
														} else {
															SdkLogger
																	.debug("FindPasswordActivity",
																			"json : "
																					+ json.toString());
															int resultCode = json
																	.optInt(
																			"resultCode",
																			-1);
															if (resultCode != 102000) {
																Message message = Message
																		.obtain();
																message.what = 22;
																message.obj = json
																		.optString("resultString");
																if (usernamePasswordActivity.messageHandler != null) {
																	usernamePasswordActivity.messageHandler
																			.sendMessage(message);
																}
															} else {
																// optString with a null default gives null when
																// "token" is missing, and TextUtils.isEmpty treats
																// that the same as an empty string.
																String verify = json
																		.optString(
																				"token",
																				null);
																if (TextUtils
																		.isEmpty(verify)) {
																	Message message = Message
																			.obtain();
																	message.what = 22;
																	message.obj = new String(
																			"token为空");
																	if (usernamePasswordActivity.messageHandler != null) {
																		usernamePasswordActivity.messageHandler
																				.sendMessage(message);
																	}
																} else {
																	// parseToken runs on its own thread, off this
																	// handler's looper; the thread reports back through
																	// messages 22 and 23.
																	Thread thread = new TokenParseThread(
																			usernamePasswordActivity,
																			verify);
																	thread.start();
																}
															}
														}
													}
												});
							}
						}
					} else {
						// With no login wanted, the caller gets RESULT_OK right after the reset.
						usernamePasswordActivity.setResult(Activity.RESULT_OK);
						usernamePasswordActivity.finish();
					}
					break;

				// Every login failure, cancel or abort ends here; it only suppresses the toast,
				// dismisses the loading dialog and finishes, and any text in obj is not shown.
				case 22://登录失败
					usernamePasswordActivity.shouldShowExitToast = false;
					usernamePasswordActivity.dismissLoadingDialog();
					usernamePasswordActivity.finish();
					break;
					
				// Login succeeded: close the dialog, return RESULT_OK to the caller and finish.
				case 23://登录成功
					usernamePasswordActivity.shouldShowExitToast = false;
					usernamePasswordActivity.dismissLoadingDialog();
					usernamePasswordActivity.setResult(Activity.RESULT_OK);
					usernamePasswordActivity.finish();
					
					break;

				default:
					break;
				}
			} catch (Exception e) {
				SdkLogger.error("FindPasswordActivity", e.getLocalizedMessage(),
						e);
			}
		}
	}

	/**
	 * Runs on the Timer thread and touches no views; it only posts 17 while seconds remain and 18
	 * once they reach 0.
	 */
	static final class CountdownTask extends TimerTask {
		WeakReference<Context> contextRef = null;

		public CountdownTask(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		/**
		 * The activity is held weakly; once it has been collected, the tick does nothing.
		 */
		public final void run() {
			FindPasswordActivity usernamePasswordActivity = (FindPasswordActivity) contextRef
					.get();
			if (usernamePasswordActivity == null) {
				return;
			}

			if (usernamePasswordActivity.countdownSeconds > 0) {
				if (usernamePasswordActivity.messageHandler != null) {
					usernamePasswordActivity.messageHandler
							.sendEmptyMessage(17);
				}
			} else {
				if (usernamePasswordActivity.messageHandler != null) {
					usernamePasswordActivity.messageHandler
							.sendEmptyMessage(18);
				}
			}
		}
	}

	/**
	 * Parses the login token with tokenProcess and turns the result into message 22 or 23,
	 * following the same rules as handleAsyncResult.
	 */
	static final class TokenParseThread extends Thread {
		WeakReference<Context> contextRef = null;

		String token = "";

		public TokenParseThread(Context context, String token) {
			super();
			this.contextRef = new WeakReference<Context>(context);
			this.token = token;
		}

		public void run() {
			FindPasswordActivity resultActivity = (FindPasswordActivity) contextRef
					.get();
			if (resultActivity == null) {
				return;
			}

			// Without a TokenProcess the login cannot finish, so message 22 closes the screen.
			if (resultActivity.tokenProcess == null) {
				SdkLogger.debug("FindPasswordActivity", "mTokenProcess is null");
				if (resultActivity.messageHandler != null) {
					resultActivity.messageHandler.sendEmptyMessage(22);
				}
			} else {
				JSONObject json = resultActivity.tokenProcess.parseToken(token);
				// Returns without any message when parsing gives null or testMode is set; with
				// testMode, the cancel listener has already posted 22.
				if (json == null || SdkConfig.getInstance().testMode) {
					return;
				}

				SdkLogger.debug("FindPasswordActivity", json.toString());

				boolean result = json.optBoolean("result");
				json.optInt("errorCode");
				String msg = json.optString("errorString");

				if (!result) {
					// 登录错误
					Message message = Message.obtain();
					message.what = 22;
					if (!TextUtils.isEmpty(msg)) {
						message.obj = msg;
					} else {
						message.obj = new String("登录失败");
					}
					if (resultActivity.messageHandler != null) {
						resultActivity.messageHandler.sendMessage(message);
					}
					resultActivity.tokenProcess.afterLogin(json);

				} else {
					// 登录成功
					resultActivity.tokenProcess.afterLogin(json);
					if (resultActivity.messageHandler != null) {
						resultActivity.messageHandler.sendEmptyMessage(23);
					}

				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit clears shown errors, then the button states are recomputed from all three
		// fields.
		showError(null, "");

		hasPhone = TextUtils.isEmpty(usernameEdit.getText()) ? false : true;
		hasSmsCode = TextUtils.isEmpty(smsCodeEdit.getText()) ? false : true;
		hasPassword = TextUtils.isEmpty(passwordEdit.getText()) ? false : true;

		// The SMS button is enabled only with a non-empty username and no countdown pending, that
		// is while countdownSeconds equals 60: before the first tick is handled, or after message
		// 18 resets it.
		if (hasPhone && countdownSeconds == maxCountdown) {
			getSmsButton.setEnabled(true);
		} else {
			getSmsButton.setEnabled(false);
		}

		// Submit needs all three fields non-empty; the format checks in onClick run only after it
		// is pressed.
		if (hasPhone && hasSmsCode && hasPassword) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Initialising from maxCountdown, which is declared below, is allowed because it is a
	 * compile-time constant (60).
	 */
	private int countdownSeconds = maxCountdown;
	private final static int maxCountdown = 60;

	/**
	 * Created in initData; every sender checks it for null before use.
	 */
	MessageHandler messageHandler = null;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		showError(null, "");
		// Returning false lets the touched field handle the event as usual (focus, cursor); the
		// listener only clears shown errors.
		return false;
	}
}
