/*
 * Shows a password-recovery screen built entirely in code: a phone field, an SMS code field with a
 * send button, two new-password fields, red per-field error labels and a confirm button. Clicks
 * validate input locally, then ask AuthnHelper to send an SMS code or reset the password. Its
 * callbacks only post messages to a main-looper Handler, which makes every UI change. A successful
 * SMS request starts a one-second Timer that drives a 60-second countdown on the send button
 * through the same Handler. A successful reset logs in at once with the phone number and new
 * password, parses the returned token on a worker thread, and finishes the activity with RESULT_OK
 * or an error text.
 */
package com.cmcc.migusso.sdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.util.EncUtil;
import com.cmcc.migusso.sdk.util.LogUtil;
import com.cmcc.migusso.sdk.util.ResUtil;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.CustomEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.dorlarex.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own click, touch and text listener for every input, so onClick dispatches by view id
 * and any touch or edit clears the error labels.
 */
public class FindPasswordActivity extends BaseActivity implements View.OnTouchListener, TextWatcher {
	private static final String TAG = "FindPasswordActivity";
	/**
	 * Resource constants reused as view ids: they are assigned with setId and matched in onClick,
	 * so each must stay distinct from the others.
	 */
	private static final int getSmsCodeBtnId = R.dimen.abc_list_item_padding_horizontal_material;
	private static final int okBtnId = R.dimen.abc_panel_menu_list_width;
	private static final int pwdTvId = R.dimen.abc_search_view_preferred_width;

	/**
	 * Handler message codes. The SMS codes come from the Timer and the getSmsCode listener, the
	 * reset codes from resetPassword, and the login codes from parseResponseFromGetToken and
	 * handleAsyncResult.
	 */
	private static final int GET_SMS_SUCCESS = 17;
	private static final int GET_SMS_TIMEOUT = 18;
	private static final int GET_SMS_ERROR = 19;
	private static final int RESET_PWD_ERROR = 20;
	private static final int RESET_PWD_SUCCESS = 21;
	private static final int LOGIN_ERROR = 22;
	private static final int LOGIN_SUCCEED = 23;

	/**
	 * Margins and heights in dp, converted to pixels with ResUtil.dp2px when the layout is built.
	 */
	private static final float MARGIN_LEFT = 17;
	private static final float MARGIN_TOP = 5;
	private static final float EDIT_MARGIN_LEFT = 17;
	private static final float HEIGHT_SENDSMS_BTN = 34;

	/**
	 * Countdown length in seconds. CURRENT_LIFE counts down from it on the main thread and is set
	 * back to it on GET_SMS_TIMEOUT, which makes the send button usable again.
	 */
	private int LIFE_CIRCLE = 60;
	private int CURRENT_LIFE = LIFE_CIRCLE;
	
	/**
	 * Non-null while a countdown runs; replaced on each successful SMS request and cancelled on
	 * timeout and in onDestroy.
	 */
	private Timer timer;

	private TextView pwdSafeTv;
	private CustomEditText userNameEt;
	private CustomEditText validCodeEt;
	private CustomEditText newPwdEt;
	private CustomEditText rePwdEt;

	/**
	 * Red labels under each field. setErrorMessage clears all five before writing into one, so at
	 * most one shows text at a time.
	 */
	private TextView userNameErrorTv;
	private TextView validCodeErrorTv;
	private TextView newPwdErrorTv;
	private TextView rePwdErrorTv;
	private TextView messageErrorTv;

	private CircleButton getValidCodeBtn;
	private CircleButton okBtn;

	private AuthnHelper mAuthnHelper;
	private TokenProcess mTokenProcess;
	private ICallBack mPwdSafeCallBack;
	private BoolCallBack mFindPwdCallBack;
	/**
	 * Snapshots of the field texts taken in resetPassword. After a successful reset, onLogin
	 * reuses mUsername and mNewPassword; getSmsCode also writes mUsername.
	 */
	private String mUsername;
	private String mAppid;
	private String mAppkey;
	private String mValidCode;
	private String mNewPassword;
	private String mRePassword;
	private TitleBar titleBar;
	private ScrollView scrollContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initParams() {
		// Reads the appid, appkey, helpers and callbacks from the MiguUI singleton. A null
		// mAuthnHelper later turns the SMS, reset and login requests into no-ops.
		mAppid = MiguUI.getInstance().getAppid();
		loadUIPramasByAppid(mAppid);
		mAppkey = MiguUI.getInstance().getAppkey();
		mAuthnHelper = MiguUI.getInstance().getAuthnHelper();
		mTokenProcess = MiguUI.getInstance().getTokenProcess();
		// When the activity is launched with FROM_DEFAULT_LOGINACTIVITY true, mFindPwdCallBack
		// stays null, so the reset result is not reported through the find-password callback.
		if (getIntent().getBooleanExtra("FROM_DEFAULT_LOGINACTIVITY",
				false)) {
			mFindPwdCallBack = null;
		} else {
			mFindPwdCallBack = MiguUI.getInstance().getFindPwdCallBack();
		}
		mPwdSafeCallBack = MiguUI.getInstance().getPwdSafeCallBack();
		// isFree and mThemeColor come from BaseActivity; the theme color is taken from MiguUI only
		// when isFree is set.
		if (isFree) {
			mThemeColor = MiguUI.getInstance().getThemeColor();
		}
	}

	@Override
	protected void onDestroy() {
		// Queued Handler messages are dropped and the countdown timer is cancelled, so no tick
		// touches views after destruction. getSmsCode, resetPassword and onLogin skip their
		// requests once mAuthnHelper is null.
		mAuthnHelper = null;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected View setContentView() {
		// Builds the whole screen in code: a white vertical root holding the title bar and a
		// ScrollView. The ScrollView's single vertical child holds the form in the order added
		// below. Widgets receive mThemeColor when they are constructed.
		LinearLayout layoutRoot = new LinearLayout(mContext);
		layoutRoot.setBackgroundColor(Color.WHITE);
		layoutRoot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layoutRoot.setOrientation(LinearLayout.VERTICAL);

		titleBar = new TitleBar(mContext);
		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ResUtil.dp2px(mContext, 41));
		titleBar.setLayoutParams(titleBarParams);
		titleBar.setTitle("找回密码");
		titleBar.setUnderlineVisiable(true);

		scrollContent = new ScrollView(mContext);
		LinearLayout.LayoutParams scrollPramas = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		scrollContent.setLayoutParams(scrollPramas);
		scrollContent.setVerticalScrollBarEnabled(false);

		LinearLayout layoutContent = new LinearLayout(mContext);
		layoutContent.setBackgroundColor(Color.WHITE);
		layoutContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layoutContent.setOrientation(LinearLayout.VERTICAL);

		// 用户名
		userNameEt = new CustomEditText(mContext, mThemeColor);
		LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		userParams.setMargins(ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT), ResUtil.dp2px(mContext, 40), ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
		userNameEt.setLayoutParams(userParams);
		userNameEt.setHint("输入手机号");
		// Allows at most 11 digits; getSmsCode and resetPassword still check the number with
		// EncUtil.isRightPhoneNum.
		userNameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		userNameEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		userNameEt.setHintTextColor(Color.parseColor("#a4a4a4"));
		userNameEt.setTextSize(15);
		userNameErrorTv = new TextView(mContext);
		LinearLayout.LayoutParams userNameErrorTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		userNameErrorTvParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, 0, 0);
		userNameErrorTv.setLayoutParams(userNameErrorTvParams);
		userNameErrorTv.setTextSize(12);
		userNameErrorTv.setTextColor(Color.RED);
		userNameErrorTv.setVisibility(View.VISIBLE);

		// A row of the SMS button's height, with the 150dp code field at its bottom left and the
		// send button aligned right.
		RelativeLayout smsCodeRL = new RelativeLayout(mContext);
		LinearLayout.LayoutParams smsCodeRLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ResUtil.dp2px(mContext, HEIGHT_SENDSMS_BTN));
		smsCodeRLParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), ResUtil.dp2px(mContext, 10),
				ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
		smsCodeRL.setLayoutParams(smsCodeRLParams);
		// 验证码
		validCodeEt = new CustomEditText(mContext, mThemeColor);
		RelativeLayout.LayoutParams smsCodeEtParams = new RelativeLayout.LayoutParams(ResUtil.dp2px(mContext, 150),
				LayoutParams.MATCH_PARENT);
		smsCodeEtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		validCodeEt.setLayoutParams(smsCodeEtParams);
		validCodeEt.setHint("输入验证码");
		validCodeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The filter caps the code at 6 characters and resetPassword rejects fewer than 6, so only
		// a code of exactly 6 characters is sent with the reset request.
		validCodeEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		validCodeEt.setHintTextColor(Color.parseColor("#a4a4a4"));
		validCodeEt.setTextSize(15);
		smsCodeRL.addView(validCodeEt);

		// 获取验证码
		getValidCodeBtn = new CircleButton(mContext, mThemeColor);
		getValidCodeBtn.setId(getSmsCodeBtnId);
		RelativeLayout.LayoutParams getSmsCodeBtnParams = new RelativeLayout.LayoutParams(ResUtil.dp2px(mContext, 150),
				ResUtil.dp2px(mContext, HEIGHT_SENDSMS_BTN));
		getSmsCodeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		getValidCodeBtn.setLayoutParams(getSmsCodeBtnParams);
		getValidCodeBtn.setText("获取短信验证码");
		getValidCodeBtn.setGravity(Gravity.CENTER);
		getValidCodeBtn.setTextSize(15);
		smsCodeRL.addView(getValidCodeBtn);

		// 验证码错误提示
		validCodeErrorTv = new TextView(mContext);
		LinearLayout.LayoutParams smsCodeErrorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		smsCodeErrorParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, 0, 0);
		validCodeErrorTv.setLayoutParams(smsCodeErrorParams);
		validCodeErrorTv.setTextSize(12);
		validCodeErrorTv.setTextColor(Color.RED);
		validCodeErrorTv.setVisibility(View.VISIBLE);

		// 新密码
		newPwdEt = new CustomEditText(mContext, mThemeColor);
		LinearLayout.LayoutParams newPwdEtParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		newPwdEtParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), ResUtil.dp2px(mContext, 10),
				ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
		newPwdEt.setLayoutParams(newPwdEtParams);
		newPwdEt.setHint("输入密码: 6至16位的数字、字母或字符");
		// The 16-character cap matches the hint; any further password rules are left to
		// EncUtil.isRightPwd in resetPassword.
		newPwdEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		newPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPwdEt.setHintTextColor(Color.parseColor("#a4a4a4"));
		newPwdEt.setTextSize(15);

		newPwdErrorTv = new TextView(mContext);
		LinearLayout.LayoutParams newPwdErrorTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		newPwdErrorTvParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, 0, 0);
		newPwdErrorTv.setLayoutParams(newPwdErrorTvParams);
		newPwdErrorTv.setTextSize(12);
		newPwdErrorTv.setTextColor(Color.RED);
		newPwdErrorTv.setVisibility(View.VISIBLE);
		newPwdErrorTv.setPadding(0, 0, 0, 0);

		// 重新输入密码
		rePwdEt = new CustomEditText(mContext, mThemeColor);
		LinearLayout.LayoutParams rePwdEtParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rePwdEtParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), ResUtil.dp2px(mContext, MARGIN_TOP),
				ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
		rePwdEt.setLayoutParams(rePwdEtParams);
		rePwdEt.setHint("重复输入密码：两次输入密码必须一致");
		rePwdEt.setHintTextColor(Color.parseColor("#a4a4a4"));
		rePwdEt.setTextSize(15);
		rePwdEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		rePwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		rePwdErrorTv = new TextView(mContext);
		LinearLayout.LayoutParams rePwdErrorTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rePwdErrorTvParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, 0, 0);
		rePwdErrorTv.setLayoutParams(rePwdErrorTvParams);
		rePwdErrorTv.setTextSize(12);
		rePwdErrorTv.setTextColor(Color.RED);
		rePwdErrorTv.setVisibility(View.VISIBLE);
		rePwdErrorTv.setPadding(0, 0, 0, 0);

		messageErrorTv = new TextView(mContext);
		LinearLayout.LayoutParams messageErrTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		messageErrorTv.setLayoutParams(messageErrTvParams);
		messageErrorTv.setTextSize(12);
		messageErrorTv.setGravity(Gravity.CENTER);
		messageErrorTv.setTextColor(Color.RED);
		// Starts hidden; setErrorMessage makes it visible when a general error is routed to it.
		messageErrorTv.setVisibility(View.GONE);
		messageErrorTv.setPadding(0, 0, 0, 0);
		// 确定按钮
		okBtn = new CircleButton(mContext, mThemeColor);
		okBtn.setId(okBtnId);
		LinearLayout.LayoutParams okBtnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ResUtil.dp2px(mContext, 45));
		okBtnParams
				.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
		okBtn.setLayoutParams(okBtnParams);
		okBtn.setText("确定");
		okBtn.setTextSize(18);

		// The password-security link is created only when the appid contains this substring.
		// Otherwise pwdSafeTv stays null, and both the layout code and setListener check for that.
		if (mAppid != null && (mAppid.contains("204001"))) {
			// 密保
			pwdSafeTv = new TextView(mContext);
			pwdSafeTv.setId(pwdTvId);
			LinearLayout.LayoutParams pwdSaveTvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			pwdSaveTvParams.gravity = Gravity.RIGHT;
			pwdSaveTvParams.rightMargin = ResUtil.dp2px(mContext, MARGIN_LEFT);
			pwdSaveTvParams.topMargin = ResUtil.dp2px(mContext, 10);
			pwdSafeTv.setLayoutParams(pwdSaveTvParams);
			pwdSafeTv.setText("密保找回？");
			pwdSafeTv.setPadding(0, 0, 0, 0);
			pwdSafeTv.setTextColor(mThemeColor);
			pwdSafeTv.setClickable(true);
			pwdSafeTv.setTextSize(15);
		}


		layoutContent.addView(userNameEt);
		layoutContent.addView(userNameErrorTv);
		layoutContent.addView(smsCodeRL);
		layoutContent.addView(validCodeErrorTv);
		layoutContent.addView(newPwdEt);
		layoutContent.addView(newPwdErrorTv);
		layoutContent.addView(rePwdEt);
		layoutContent.addView(rePwdErrorTv);
		layoutContent.addView(messageErrorTv);
		layoutContent.addView(okBtn);
		if (pwdSafeTv != null) {
			layoutContent.addView(pwdSafeTv);
		}
		layoutContent.setFocusable(true);
		layoutContent.setFocusableInTouchMode(true);
		scrollContent.addView(layoutContent);

		layoutRoot.addView(titleBar);
		layoutRoot.addView(scrollContent);

		return layoutRoot;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setListener() {
		// The title bar's left image closes the screen without setting a result, so a caller
		// waiting for one gets the default canceled result.
		titleBar.setLeftImageListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getValidCodeBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		if (pwdSafeTv != null) {
			pwdSafeTv.setOnClickListener(this);
		}
		// Touch and text listeners on all four fields clear every error label as soon as the user
		// interacts.
		newPwdEt.setOnTouchListener(this);
		rePwdEt.setOnTouchListener(this);

		userNameEt.setOnTouchListener(this);
		validCodeEt.setOnTouchListener(this);
		newPwdEt.addTextChangedListener(this);
		rePwdEt.addTextChangedListener(this);
		userNameEt.addTextChangedListener(this);
		validCodeEt.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clears all error labels before dispatching, so a stale message never survives a new
		// click.
		setErrorMessage(null, "");

		switch (v.getId()) {
		case getSmsCodeBtnId:
			getSmsCode();
			break;
		case okBtnId:
			resetPassword();
			break;
		// The password-security link only delegates to the callback from MiguUI; nothing happens
		// if none is set.
		case pwdTvId:
			if (mPwdSafeCallBack != null) {
				mPwdSafeCallBack.callback();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the phone number, then asks AuthnHelper for a code with type "2". The listener
	 * treats resultCode 102000 as success and starts the countdown; any other code, or a null
	 * response, becomes GET_SMS_ERROR. The listener touches no views and only posts messages to
	 * mHandler.
	 */
	private void getSmsCode() {
		mUsername = userNameEt.getText().toString();
		if (EncUtil.isEmpty(mUsername)) {
			setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
			userNameEt.requestFocus();
			return;
		} else if (!EncUtil.isRightPhoneNum(mUsername)) {
			setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
			userNameEt.requestFocus();
			return;
		}
		setErrorMessage(null, "");

		if (mAuthnHelper != null) {
			mAuthnHelper.getSmsCode(mAppid, mAppkey, mUsername, "2",
					new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject json) {

							if (json == null) {
								Message msg = Message.obtain();
								msg.what = GET_SMS_ERROR;
								msg.obj = new String("获取短信验证码失败");
								mHandler.sendMessage(msg);
							} else {
								// A missing resultCode reads as -1 and falls into the error
								// branch. The text is the local message for known codes, else the
								// server's resultString. arg1 carries the code so
								// setSmartErrorMessage can pick the field label.
								int resultCode = json.optInt("resultCode", -1);
								if (resultCode != 102000) {
									Message msg = Message.obtain();
									msg.what = GET_SMS_ERROR;
									msg.arg1 = resultCode;
									String resultString = getResultErrorString(resultCode);
									if (TextUtils.isEmpty(resultString)) {
										msg.obj = json
												.optString("resultString");
									} else {
										msg.obj = resultString;
									}
									mHandler.sendMessage(msg);

								} else {
									// Cancels a running countdown before starting a new one, so
									// two timers never tick the same counter. The daemon Timer
									// fires at once and then every second. Ticks send
									// GET_SMS_SUCCESS while CURRENT_LIFE is above 0, and
									// GET_SMS_TIMEOUT once it reaches 0.
									if (timer != null) {
										timer.cancel();
									}
									timer = new Timer(true);
									timer.schedule(new TimerTask() {

										@Override
										public void run() {
											if (CURRENT_LIFE > 0) {
												mHandler.sendEmptyMessage(GET_SMS_SUCCESS);
											} else {
												mHandler.sendEmptyMessage(GET_SMS_TIMEOUT);
											}
										}
									}, 0, 1000);
								}
							}
						}
					});
		}
	}

	/**
	 * Bound to the main looper, so every view update from the network callbacks, the Timer and the
	 * token thread happens here.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Shows the current count, then decrements it. With LIFE_CIRCLE at 60, the first tick
			// shows 60 and the sixtieth shows 1 and leaves 0. The next tick, about 60 seconds
			// after the start, sends GET_SMS_TIMEOUT.
			case GET_SMS_SUCCESS:
				getValidCodeBtn.setText("请(" + CURRENT_LIFE + ")秒后重试");
				CURRENT_LIFE--;
				getValidCodeBtn.setEnabled(false);
				break;
			// Stops the timer and restores the counter and the button text so a new code can be
			// requested.
			case GET_SMS_TIMEOUT:
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				CURRENT_LIFE = LIFE_CIRCLE;
				getValidCodeBtn.setText("获取短信验证码");
				getValidCodeBtn.setEnabled(true);
				break;
			// For a null response arg1 stays 0, so setSmartErrorMessage puts the text in the
			// general messageErrorTv.
			case GET_SMS_ERROR:
				if (msg.obj != null) {
					setSmartErrorMessage(msg.arg1, msg.obj.toString());
				}
				break;
			// Dismisses the dialog opened by resetPassword, then reports false through the
			// find-password callback if one is set.
			case RESET_PWD_ERROR:
				dismissProgressDialog();
				if (msg.obj != null) {
					setSmartErrorMessage(msg.arg1, msg.obj.toString());
				}
				if (mFindPwdCallBack != null) {
					mFindPwdCallBack.callback(false);
				}
				break;
			// Starts the automatic login with the new password, then reports true through the
			// find-password callback if one is set; the callback does not wait for the login
			// result.
			case RESET_PWD_SUCCESS:
				setErrorMessage(null, "");

				onLogin();
				if (mFindPwdCallBack != null) {
					mFindPwdCallBack.callback(true);
				}
				break;
			// A login failure writes its text, if any, into messageErrorTv and then finishes the
			// activity. A LOGIN_ERROR without obj only dismisses the dialog and finishes.
			case LOGIN_ERROR:
				dismissProgressDialog();
				if (msg.obj != null) {
					setErrorMessage(messageErrorTv, msg.obj.toString());
				}
				finish();
				break;
			// Success returns RESULT_OK to the caller.
			case LOGIN_SUCCEED:
				dismissProgressDialog();
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps known server result codes to local messages. Any other code yields the empty string,
	 * which the callers take as a signal to use the server's resultString instead. Example: 103109
	 * gives the same SMS-code message as 103108.
	 */
	private String getResultErrorString(int resultCode) {
		String resultString = "";
		switch (resultCode) {
		case 103106:
			resultString = "请输入正确的手机号码";
			break;
		case 103108:
		case 103109:
			resultString = "短信验证码输入有误";
			break;
		case 103131:
			resultString = "您的密码过于简单";
			break;
		case 103266:
			resultString = "密码格式有误，请输入6至16位的数字、字母或字符";
			break;
		case 103103:
			resultString = "手机号码未注册";
			break;
		}
		return resultString;
	}

	/**
	 * Routes a message to the label of the field a code concerns, using the same codes as
	 * getResultErrorString. Phone codes go to userNameErrorTv, SMS-code codes to validCodeErrorTv
	 * and password codes to newPwdErrorTv. Every other code, including 0 from a null response,
	 * goes to messageErrorTv.
	 */
	private void setSmartErrorMessage(int resultCode, String resultString) {
		switch (resultCode) {
		case 103106:
			setErrorMessage(userNameErrorTv, resultString);
			break;
		case 103103:
			setErrorMessage(userNameErrorTv, resultString);
			break;
		case 103108:
		case 103109:
			setErrorMessage(validCodeErrorTv, resultString);
			break;
		case 103131:
			setErrorMessage(newPwdErrorTv, resultString);
			break;
		case 103266:
			setErrorMessage(newPwdErrorTv, resultString);
			break;
		default:
			setErrorMessage(messageErrorTv, resultString);
			break;
		}
	}

	/**
	 * Clears every error label, then writes content into textView and makes it visible; passing
	 * null just clears all the labels. It touches views, so callers on other threads go through
	 * mHandler.
	 */
	private void setErrorMessage(TextView textView, String content) {
		messageErrorTv.setText("");
		userNameErrorTv.setText("");
		validCodeErrorTv.setText("");
		newPwdErrorTv.setText("");
		rePwdErrorTv.setText("");
		if (textView != null) {
			textView.setText(content);
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the four fields and checks them in order: phone empty or invalid, code empty or
	 * shorter than 6, password empty or failing isRightPwd, repeat empty or different. It stops at
	 * the first failure with a message and focus on a field. Only then does it show the progress
	 * dialog and call AuthnHelper.resetPassword.
	 */
	private void resetPassword() {
		mUsername = userNameEt.getText().toString();
		mValidCode = validCodeEt.getText().toString();
		mNewPassword = newPwdEt.getText().toString();
		mRePassword = rePwdEt.getText().toString();
		if (TextUtils.isEmpty(mUsername)) {
			setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
			userNameEt.requestFocus();
			return;
		} else if (!EncUtil.isRightPhoneNum(mUsername)) {
			setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
			userNameEt.requestFocus();
			return;
		} else if (TextUtils.isEmpty(mValidCode)) {
			setErrorMessage(validCodeErrorTv, "短信验证码输入有误");
			validCodeEt.requestFocus();
			return;
		} else if (!TextUtils.isEmpty(mValidCode) && mValidCode.length() < 6) {
			setErrorMessage(validCodeErrorTv, "短信验证码输入有误");
			validCodeEt.requestFocus();
			return;
		} else if (TextUtils.isEmpty(mNewPassword)) {
			setErrorMessage(newPwdErrorTv, "密码格式有误，请输入6至16位的数字、字母或字符");
			newPwdEt.requestFocus();
			return;
		} else if (!EncUtil.isRightPwd(mNewPassword)) {
			setErrorMessage(newPwdErrorTv, "密码格式有误，请输入6至16位的数字、字母或字符");
			newPwdEt.requestFocus();
			return;
		} else if (TextUtils.isEmpty(mRePassword)) {
			setErrorMessage(rePwdErrorTv, "两次密码输入不一致");
			rePwdEt.requestFocus();
			return;
		} else if (!mNewPassword.equals(mRePassword)) {
			setErrorMessage(rePwdErrorTv, "两次密码输入不一致");
			newPwdEt.requestFocus();
			return;
		}
		setErrorMessage(null, "");
		if (mAuthnHelper != null) {
			showProgressDialog();
			mAuthnHelper.resetPassword(mAppid, mAppkey, mUsername,
					mNewPassword, mValidCode, new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject json) {

							if (json == null) {
								Message msg = Message.obtain();
								msg.what = RESET_PWD_ERROR;
								msg.obj = new String("重置密码失败");
								mHandler.sendMessage(msg);
							} else {
								// Same result handling as getSmsCode: 102000 posts
								// RESET_PWD_SUCCESS. Anything else posts RESET_PWD_ERROR with the
								// code in arg1 and the local or server text in obj.
								int resultCode = json.optInt("resultCode", -1);
								if (resultCode != 102000) {
									Message msg = Message.obtain();
									msg.what = RESET_PWD_ERROR;
									msg.arg1 = resultCode;
									String resultString = getResultErrorString(resultCode);
									if (TextUtils.isEmpty(resultString)) {
										msg.obj = json
												.optString("resultString");
									} else {
										msg.obj = resultString;
									}
									mHandler.sendMessage(msg);

								} else {
									Message msg = Message.obtain();
									msg.what = RESET_PWD_SUCCESS;
									mHandler.sendMessage(msg);
								}
							}
						}
					});
		}
	}

	/**
	 * Logs in with the phone number and the password just set, using the values stored by
	 * resetPassword. The checks repeat the earlier validation of those values, and the response
	 * goes to parseResponseFromGetToken.
	 */
	private void onLogin() {
		if (TextUtils.isEmpty(mUsername)) {
			setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
			return;
		} else if (!EncUtil.isRightPhoneNum(mUsername)) {
			setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
			return;
		} else if (TextUtils.isEmpty(mNewPassword)) {
			setErrorMessage(newPwdErrorTv, "请输入登录密码");
			return;
		}

		if (mAuthnHelper != null) {
			showProgressDialog();
			mAuthnHelper.getAccessTokenByCondition(
					mAppid,
					mAppkey,
					2,
					mUsername,
					mNewPassword,
					new TokenListener() {

						@Override
						public void onGetTokenComplete(JSONObject jsonobj) {
							parseResponseFromGetToken(jsonobj);
						}
					});
		}
	}

	/**
	 * Turns the login response into LOGIN_ERROR or LOGIN_SUCCEED messages. A null response, a
	 * resultCode other than 102000 or an empty token fails at once. Otherwise the token goes to
	 * TokenProcess.parseToken on a new thread, and the parsed result flag chooses the message.
	 */
	private void parseResponseFromGetToken(JSONObject json) {
		Log.d(TAG, "resultCode : " + (json == null ? "null" : json.optInt("resultCode", -1)));
		if (json == null) {
			Message msg = Message.obtain();
			msg.what = LOGIN_ERROR;
			msg.obj = new String("登录失败");
			mHandler.sendMessage(msg);
		} else {
			int resultCode = json.optInt("resultCode", -1);
			if (resultCode != 102000) {
				Message msg = Message.obtain();
				msg.what = LOGIN_ERROR;
				msg.obj = json.optString("resultString");
				mHandler.sendMessage(msg);
			} else {
				// The null default keeps a missing token null, so the TextUtils.isEmpty check
				// below catches both a missing and an empty token.
				final String token = json.optString("token", null);
				if (TextUtils.isEmpty(token)) {
					Message msg = Message.obtain();
					msg.what = LOGIN_ERROR;
					msg.obj = new String("token为空");
					mHandler.sendMessage(msg);
				} else {
					new Thread() {
						@Override
						public void run() {
							if (mTokenProcess == null) {
								Log.d(TAG, "mTokenProcess is null");
								// Sent without obj, so the handler only dismisses the dialog and
								// finishes, with no message text.
								mHandler.sendEmptyMessage(LOGIN_ERROR);
								return;
							}
							JSONObject json = mTokenProcess
									.parseToken(token);
							if (json != null) {
								Log.d(TAG, json.toString());
								boolean resultFlag = json.optBoolean(
										"result");
								json.optInt("errorCode");
								String resutString = json
										.optString("errorString");
								// afterLogin receives the parsed result on both branches: on
								// success before LOGIN_SUCCEED is posted, on failure after
								// LOGIN_ERROR.
								if (resultFlag) {
									mTokenProcess.afterLogin(json);
									mHandler.sendEmptyMessage(LOGIN_SUCCEED);
								} else {
									Message msg = Message.obtain();
									msg.what = LOGIN_ERROR;
									// Prefers the errorString from the parsed result and falls
									// back to a generic login-failed text.
									if (!TextUtils.isEmpty(resutString)) {
										msg.obj = resutString;
									} else {
										msg.obj = new String("登录失败");
									}
									mHandler.sendMessage(msg);
									mTokenProcess.afterLogin(json);
								}
							}
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Inherited hook that receives a token-parse result. It mirrors the worker-thread branch of
	 * parseResponseFromGetToken, and a null result maps to LOGIN_ERROR.
	 */
	@Override
	protected void handleAsyncResult(JSONObject resultJson) {
		if (resultJson == null) {
			Message msg = Message.obtain();
			msg.what = LOGIN_ERROR;
			msg.obj = new String("登录出错");
			mHandler.sendMessage(msg);
		} else {
			LogUtil.debug("FindPasswordActivity handleAsyncResult",
					resultJson.toString());
			boolean resultFlag = resultJson.optBoolean("result");
			resultJson.optInt("errorCode");
			String resutString = resultJson.optString("errorString");
			if (resultFlag) {
				mTokenProcess.afterLogin(resultJson);
				mHandler.sendEmptyMessage(LOGIN_SUCCEED);
			} else {
				Message msg = Message.obtain();
				msg.what = LOGIN_ERROR;
				if (!TextUtils.isEmpty(resutString)) {
					msg.obj = resutString;
				} else {
					msg.obj = new String("登录失败");
				}
				mHandler.sendMessage(msg);
				mTokenProcess.afterLogin(resultJson);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setErrorMessage(null, "");
		return false;
	}

	/**
	 * Only afterTextChanged does any work: any edit in the four watched fields clears all error
	 * labels.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		setErrorMessage(null, "");

	}

}
