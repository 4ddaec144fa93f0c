/*
 * Runs the first step of password recovery. It sends an SMS code to the phone number passed in the
 * starting intent, lets the user type that code, and has the server check it before it opens
 * PasswordManageStepOneActivity. Both requests are built the same way: a fresh 20-character nonce,
 * the phone number and the digest name are signed with the secondary key, serialized to XML and
 * posted as "xml=...". SmsResultHandler routes replies by their what code (0 for send, 1 for
 * verify, 9999 and 9998 for errors). It accepts a reply only if its code is "200", its nonce
 * equals the one sent and its signature verifies.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import pay.core.BeanMapper;
import pay.core.ConfigKeys;
import pay.core.CountDownButtonHelper;
import pay.core.HttpRequester;
import pay.core.LoadingDialog;
import pay.core.PayPreferences;
import pay.core.PayRequestException;
import pay.core.RandomUtil;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;
import pay.core.SendSmsParams;
import pay.core.SignUtils;
import pay.core.VerifySmsParams;
import pay.core.XmlBuilder;

import org.xmlpull.v1.XmlPullParserException;

public class ForgetPasswordStepOneActivity extends BaseActivity implements OnClickListener {

	final Context context = this;
	EditText codeEdit;
	Button confirmButton;
	TextView codeHintView;
	private TextView phoneView;
	private TextView titleView;
	private ImageView backButton;
	private Button sendButton;
	private CountDownButtonHelper countdown;
	private Handler handler;
	private LoadingDialog loadingDialog;
	/**
	 * Signed "xml=..." body for the verify request. It is rebuilt each time the typed code reaches
	 * six characters, and confirm posts whatever was built last.
	 */
	String verifyParams;
	private String sendUrl;
	private String validateUrl;
	LinearLayout layout;
	View underline;
	String phoneNo = null;
	/**
	 * Nonce of the latest send request. The handler compares the reply's nonce against it, so a
	 * reply that does not carry this exact value is rejected.
	 */
	private String sendNonce;
	/**
	 * Nonce of the latest verify body, regenerated together with verifyParams so the two always
	 * belong to the same request.
	 */
	String verifyNonce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayout(context, "activity_forget_password_step_one"));
		loadingDialog = new LoadingDialog(this.context);
		// Both endpoints share the host stored in PayPreferences and are resolved once, when the
		// activity is created.
		sendUrl = PayPreferences.getUrlHost(context) + "/user/sendNewSMS.do";
		validateUrl = PayPreferences.getUrlHost(context) + "/user/validateNewSMS.do";
		phoneNo = getIntent().getStringExtra("phoneNo");
		// The handler holds the activity only through a weak reference, and onDestroy clears its
		// queue, so a late reply cannot reach a destroyed screen.
		handler = new SmsResultHandler(context);
		titleView = (TextView) this.findViewById(ResourceUtil.getId(this.context, "tv_title_name"));
		titleView.setText(ResourceUtil.getString(context, "forget_passwordstepone_title"));
		backButton = (ImageView) this.findViewById(ResourceUtil.getId(this.context, "iv_title_back"));
		phoneView = (TextView) this.findViewById(ResourceUtil.getId(this.context, "tv_phone_num"));
		phoneView.setText(phoneNo);
		sendButton = (Button) this.findViewById(ResourceUtil.getId(this.context, "send_message"));
		confirmButton = (Button) this.findViewById(ResourceUtil.getId(this.context, "btnConfirm"));
		// Confirm and the code field start disabled. The code field is enabled only by a
		// successful send reply, and confirm only while six characters are entered.
		confirmButton.setEnabled(false);
		codeEdit = (EditText) this.findViewById(ResourceUtil.getId(this.context, "et_message"));
		codeEdit.setEnabled(false);
		codeHintView = (TextView) this.findViewById(ResourceUtil.getId(this.context, "messageHint"));
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		layout = (LinearLayout) this.findViewById(ResourceUtil.getId(this.context, "layout"));
		layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Tapping the background moves focus away and hides the keyboard only while the
				// code field is empty, so a partly typed code keeps focus.
				if (codeEdit.getText().length() == 0) {
					layout.setFocusable(true);
					layout.setFocusableInTouchMode(true);
					layout.requestFocus();
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
				}
				// Returning false leaves the touch unconsumed, so normal handling of the layout
				// continues.
				return false;
			}
		});
		underline = (View) this.findViewById(ResourceUtil.getId(this.context, "underline"));
		codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					underline.setBackgroundResource(ResourceUtil.getColor(context, "grey_line"));
				} else {
					underline.setBackgroundResource(ResourceUtil.getColor(context, "main_theme_color"));
				}
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Exactly six characters builds the verify request. For example, typing "12345"
				// keeps confirm disabled, the sixth digit signs a body and enables confirm, and
				// deleting a digit disables confirm again and hides the error hint.
				if (s.length() == 6) {
					verifyNonce = RandomUtil.randomString(20);
					VerifySmsParams verifyParamters = new VerifySmsParams();
					verifyParamters.setDigestAlg("MD5");
					verifyParamters.setNonce(verifyNonce);
					verifyParamters.setPhoneNo(phoneNo);
					verifyParamters.setVerifyCode(String.valueOf(s));
					// The sign is computed from the bean's fields before setSign runs, so the sign
					// field itself is not part of the signed input.
					String code = SignUtils.sign(BeanMapper.toMap(verifyParamters), ConfigKeys.getSecondaryKey());
					verifyParamters.setSign(code);
					String xml = XmlBuilder.build(verifyParamters);
					verifyParams = "xml=" + xml;
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
					codeHintView.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A verify request may still be showing the loading dialog. Removing all callbacks and
		// messages drops any reply still queued for this handler.
		loadingDialog.dismiss();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
			finish();
		} else if (v.getId() == ResourceUtil.getId(context, "send_message")) {
			SendSmsParams smsParams = new SendSmsParams();
			// Each tap creates a new nonce, so once a newer send has gone out, the reply to an
			// earlier tap fails the nonce check.
			sendNonce = RandomUtil.randomString(20);
			smsParams.setNonce(sendNonce);
			smsParams.setPhoneNo(phoneNo);
			smsParams.setDigestAlg("MD5");
			Map<String, String> map = BeanMapper.toMap(smsParams);
			String code = SignUtils.sign(map, ConfigKeys.getSecondaryKey());
			smsParams.setSign(code);
			String xml = XmlBuilder.build(smsParams);
			try {
				// What code 0 marks the send reply in SmsResultHandler. A failure to send is only
				// logged, and the user sees nothing.
				HttpRequester.send("xml=" + xml, sendUrl, 0, handler);
			} catch (PayRequestException e) {
				SdkLogger.error(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
			}
		} else if (v.getId() == ResourceUtil.getId(context, "btnConfirm")) {
			try {
				// The dialog is shown before posting, and the handler dismisses it on every
				// message it receives.
				loadingDialog.show(ResourceUtil.getString(context, "app_progress_msg"));
				// What code 1 marks the verify reply. verifyParams is never null here, because
				// confirm is enabled only after the text watcher has built it.
				HttpRequester.send(verifyParams, validateUrl, 1, handler);
			} catch (PayRequestException e) {
				SdkLogger.error(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
			}
		}
	}

	static final class SmsResultHandler extends Handler {
		private WeakReference<Context> activityRef = null;

		public SmsResultHandler(Context context) {
			activityRef = new WeakReference<Context>(context);
		}

		@Override
		public final void handleMessage(Message msg) {
			// If the activity has already been collected, the reply is ignored.
			final ForgetPasswordStepOneActivity activity = (ForgetPasswordStepOneActivity) activityRef.get();
			if (activity == null) {
				return;
			}
			// The dialog is dismissed for every reply, including send replies, for which it was
			// never shown.
			activity.loadingDialog.dismiss();
			switch (msg.what) {
			case 0: {
				String result = (String) msg.obj;
				try {
					Map<String, String> map = SignUtils.parseXml(result);
					if ("200".equals(map.get("code"))) {// 返回status=200,申请成功，等待验证
						Map<String, String> resultMap = SignUtils.parseXml(result);
						String rNonce = resultMap.get("nonce");
						// The nonce is checked before the signature, and both failures show the
						// same toast.
						if (activity.sendNonce.equals(rNonce)) {
							if (SignUtils.verify(resultMap, ConfigKeys.getSecondaryKey())) {
								Toast toast = Toast.makeText(
										activity,
										ResourceUtil.getString(activity,
												"forget_passwordstepone_toast1"), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								// The countdown helper disables the send button and starts its
								// timer. When the timer finishes, the listener relabels the button
								// with the re-get text. The code field becomes editable only now.
								activity.countdown = new CountDownButtonHelper(activity.sendButton,
										activity.getString(ResourceUtil.getString(activity,
												"forget_passwordstepone_toast2")));
								activity.countdown.button.setEnabled(false);
								activity.countdown.timer.start();
								activity.codeEdit.setEnabled(true);
								activity.countdown.listener = new CountDownButtonHelper.CountDownListener() {
									@Override
									public void onFinish2() {
										activity.sendButton.setText(ResourceUtil.getString(activity,
												"forget_passwordstepone_reget"));
									}
								};
							} else {// 验签失败
								Toast.makeText(activity, "验签失败", Toast.LENGTH_SHORT).show();
							}
						} else {// nonce 不一致
							Toast.makeText(activity, "验签失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, ResourceUtil.getString(activity, "forget_passwordstepone_toast3"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (XmlPullParserException e) {
					SdkLogger.error(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
				} catch (IOException e) {
					SdkLogger.error(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
				}
			}
				break;
			case 1: {
				String result = (String) msg.obj;
				try {
					// An empty body and a non-200 code both disable confirm and show the hint.
					// Editing the code hides the hint again.
					if (!TextUtils.isEmpty(result)) {
						Map<String, String> map = SignUtils.parseXml(result);
						if ("200".equals(map.get("code"))) {
							Map<String, String> resultMap = SignUtils.parseXml(result);
							String rNonce = resultMap.get("nonce");
							if (activity.verifyNonce.equals(rNonce)) {
								if (SignUtils.verify(resultMap, ConfigKeys.getSecondaryKey())) {
									InputMethodManager imm = (InputMethodManager) activity
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									// The keyboard is hidden before leaving this screen.
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									// passId and entrance_type are forwarded from this activity's
									// own intent, with entrance_type defaulting to -1.
									// passwordManageType 3 is passed as a fixed value.
									Intent intent = new Intent(activity, PasswordManageStepOneActivity.class);
									intent.putExtra("passId", activity.getIntent().getStringExtra("passId"));
									intent.putExtra("phoneNo", activity.phoneNo);
									intent.putExtra("passwordManageType", 3);
									intent.putExtra("entrance_type", activity.getIntent().getIntExtra(
											"entrance_type", -1));
									activity.startActivity(intent);
									// Finishing here keeps Back from returning to the SMS step.
									activity.finish();
								} else {// 验签失败
									Toast.makeText(activity, "验签失败", Toast.LENGTH_SHORT).show();
								}
							} else {// nonce 不一致
								Toast.makeText(activity, "验签失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							activity.confirmButton.setEnabled(false);
							activity.codeHintView.setVisibility(View.VISIBLE);
						}
					} else {
						activity.confirmButton.setEnabled(false);
						activity.codeHintView.setVisibility(View.VISIBLE);
					}
				} catch (XmlPullParserException e) {
					SdkLogger.error(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
				} catch (IOException e) {
					SdkLogger.error(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
				}
			}
				break;
			// A network error disables confirm. The text watcher re-enables it only after the text
			// changes and again has six characters.
			case 9999:
				Toast.makeText(activity, ResourceUtil.getString(activity, "net_error"), Toast.LENGTH_SHORT).show();
				activity.confirmButton.setEnabled(false);
				break;
			// A system error only shows a toast and leaves the button state as it is.
			case 9998:
				Toast.makeText(activity, ResourceUtil.getString(activity, "system_error"), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

}
