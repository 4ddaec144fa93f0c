/*
 * Shows an account-upgrade screen where the account named in the launching intent sets a new
 * password, submits it through the shared auth helper and, after a success dialog, logs in with
 * that password. Text watchers keep the confirm button enabled only while both password fields
 * hold text, and show a strength label for the new password; doUpgrade validates locally before
 * any request. Network callbacks and the worker thread only post UPGRADE_ERROR, UPGRAGE_SUCCESS,
 * LOGIN_ERROR or LOGIN_SUCCEED messages to mHandler, which updates views, dialogs and the upgrade
 * callback on the main looper. Both login outcomes finish the activity.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.dialog.UpgradeFailDialog;
import com.cmcc.migusso.sdk.dialog.UpgradeSuccessDialog;
import com.cmcc.migusso.sdk.util.EncUtil;
import com.cmcc.migusso.sdk.util.LogUtil;
import com.cmcc.migusso.sdk.util.ResUtil;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.CustomEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.dorlarex.R;

import org.json.JSONObject;

/**
 * Screen for setting a password during account upgrade, built in code without an XML layout.
 */
public class UpgradeUserActivity extends BaseActivity {

	private static final String TAG = "UpgradeUserActivity";
	
	/**
	 * Sizes in dp, converted to pixels through ResUtil.dp2px wherever they are used.
	 */
	private static final float MARGIN_TOP					= 5;
	private static final float MARGIN_LEFT					= 17;
	private static final float EDIT_MARGIN_LEFT				= 17;
	
	/**
	 * Message codes for mHandler; they must stay distinct because handleMessage routes on msg.what
	 * alone.
	 */
	private static final int UPGRADE_ERROR		= 20;
	private static final int UPGRAGE_SUCCESS	= 21;
	private static final int LOGIN_ERROR		= 22;
	private static final int LOGIN_SUCCEED		= 23;

	/**
	 * Resource integer reused as okBtn's view id and matched as a case label in onClick, so it
	 * must stay a constant expression.
	 */
	private static final int okBtnId				= R.dimen.abc_panel_menu_list_width;
	
	/**
	 * Passed unchanged to both upgradeUser and getAccessTokenByCondition.
	 */
	private String mAppid, mAppkey;
	
	private AuthnHelper mAuthnHelper;
	private TokenProcess mTokenProcess;
	
	private TitleBar 		titleBar;
	
	private TextView		usernameTv;
	private CustomEditText 	newPwdEdt;
	private CustomEditText 	rePwdEdt;
	private TextView 		newPwdErrorTv;
	private TextView		rePwdErrorTv;
	private TextView 		messageErrorTv;
	private CircleButton 	okBtn;
	
	/**
	 * 新密码、重复密码是否不为空
	 */
	private boolean rePwdNotEmpty = false,
					newPwdNotEmpty = false;
	
	/**
	 * Read from the "USER_NAME" intent extra and may be null; doUpgrade rejects an empty or badly
	 * formatted value before any request.
	 */
	private String userName;
	
	/**
	 * Captured by doUpgrade and reused by onLogin, so login uses exactly the password that was
	 * upgraded; empty until a submit has run.
	 */
	private String newPwdString;
	private String rePwdString;
	
	/**
	 * Receives true or false for the upgrade outcome; may be null, so every use is guarded.
	 */
	private BoolCallBack mUpgradeCallBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initParams() {
		mAppid = MiguUI.getInstance().getAppid();
		loadUIPramasByAppid(mAppid);
		mAppkey = MiguUI.getInstance().getAppkey();
		
		mAuthnHelper = MiguUI.getInstance().getAuthnHelper();
		mTokenProcess = MiguUI.getInstance().getTokenProcess();
		
		mUpgradeCallBack = MiguUI.getInstance().getUpgradeCallBack();
		// The theme color is taken from MiguUI only when isFree is set; otherwise mThemeColor
		// keeps its inherited value.
		if (isFree)
			mThemeColor = MiguUI.getInstance().getThemeColor();
		// When the extra is missing, the username row stays blank and submitting reports an empty
		// account.
		userName = getIntent().getStringExtra("USER_NAME");
	}

	@Override
	protected View setContentView() {
		// Vertical root; the addView order at the end of this block fixes the on-screen order of
		// title, tip, account row, fields, errors and button.
		LinearLayout layoutRoot = new LinearLayout(mContext);
		layoutRoot.setBackgroundColor(Color.WHITE);
		layoutRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		{
			titleBar = new TitleBar(mContext);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 41));
			titleBar.setLayoutParams(lParams);
			titleBar.setTitle("账号升级");
			titleBar.setTitleColor(mThemeColor);
			titleBar.setUnderlineVisiable(true);
			
			TextView tipTv = new TextView(mContext);
			LinearLayout.LayoutParams tipTvParams = new LinearLayout.LayoutParams(-1, -2);
			tipTvParams.setMargins(ResUtil.dp2px(mContext, 19), ResUtil.dp2px(mContext, 10), ResUtil.dp2px(mContext, 19), 0);
			tipTv.setLayoutParams(tipTvParams);
			tipTv.setText("尊敬的用户, 请设置您的咪咕账号密码, 以完成升级操作。");
			tipTv.setTextColor(0xff777777);
			tipTv.setTextSize(14);
			
			LinearLayout usernameLL = new LinearLayout(mContext);
			LinearLayout.LayoutParams usernameLLParams = new LinearLayout.LayoutParams(-1, -2);
			usernameLLParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), ResUtil.dp2px(mContext, 15), ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
			usernameLL.setLayoutParams(usernameLLParams);
			{
				TextView userPreTv = new TextView(mContext);
				LinearLayout.LayoutParams userPreTvParams = new LinearLayout.LayoutParams(-2, -2);
				userPreTv.setText("账号： ");
				userPreTv.setTextSize(15);
				userPreTv.setTextColor(mThemeColor);
				userPreTv.setLayoutParams(userPreTvParams);
				usernameLL.addView(userPreTv);
				
				usernameTv = new TextView(mContext);
				LinearLayout.LayoutParams usernameTvParams = new LinearLayout.LayoutParams(-2, -2);
				if (userName != null) {
					usernameTv.setText(userName);
				}
				usernameTv.setLayoutParams(usernameTvParams);
				usernameLL.addView(usernameTv);
				usernameTv.setTextSize(15);
			}
			
			newPwdEdt = new CustomEditText(mContext, mThemeColor);
			LinearLayout.LayoutParams newPwdEtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			newPwdEtParams.setMargins(ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT), ResUtil.dp2px(mContext, 25), ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT), 0);
			newPwdEdt.setLayoutParams(newPwdEtParams);
			newPwdEdt.setHint("请输入6-16位数字、字母和特殊字符组合");
			// The 16-character cap enforces the upper bound of the 6-16 rule while typing; the
			// lower bound is checked by the watcher, the touch listener and doUpgrade.
			newPwdEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			newPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			newPwdEdt.setHintTextColor(Color.parseColor("#a4a4a4"));
			newPwdEdt.setTextSize(15);
			
			newPwdErrorTv = new TextView(mContext);
			LinearLayout.LayoutParams newPwdErrorTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			newPwdErrorTvParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, 0, 0);
			newPwdErrorTv.setLayoutParams(newPwdErrorTvParams);
			newPwdErrorTv.setTextSize(12);
			newPwdErrorTv.setTextColor(Color.RED);
			// Error views stay visible with empty text, so showing or clearing a message is only a
			// text change made through setErrorMessage.
			newPwdErrorTv.setVisibility(View.VISIBLE);
			newPwdErrorTv.setPadding(0, 0, 0, 0);
			
			rePwdEdt = new CustomEditText(mContext, mThemeColor);
			LinearLayout.LayoutParams rePwdEtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rePwdEtParams.setMargins(ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT), ResUtil.dp2px(mContext, 10), ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT), 0);
			rePwdEdt.setLayoutParams(rePwdEtParams);
			rePwdEdt.setHint("请再次输入密码");
			rePwdEdt.setHintTextColor(Color.parseColor("#a4a4a4"));
			rePwdEdt.setTextSize(15);
			rePwdEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			rePwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
			rePwdErrorTv = new TextView(mContext);
			LinearLayout.LayoutParams rePwdErrorTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rePwdErrorTvParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, 0, 0);
			rePwdErrorTv.setLayoutParams(rePwdErrorTvParams);
			rePwdErrorTv.setTextSize(12);
			rePwdErrorTv.setTextColor(Color.RED);
			rePwdErrorTv.setVisibility(View.VISIBLE);
			rePwdErrorTv.setPadding(0, 0, 0, 0);
			
			messageErrorTv = new TextView(mContext);
			LinearLayout.LayoutParams messageErrTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			messageErrTvParams.topMargin = ResUtil.dp2px(mContext, MARGIN_TOP);
			messageErrorTv.setLayoutParams(messageErrTvParams);
			messageErrorTv.setTextSize(12);
			messageErrorTv.setGravity(Gravity.CENTER);
			messageErrorTv.setTextColor(Color.RED);
			messageErrorTv.setVisibility(View.VISIBLE);
			messageErrorTv.setPadding(0, 0, 0, 0);
			
			okBtn = new CircleButton(mContext, mThemeColor);
			// The id lets the shared onClick route this button to doUpgrade.
			okBtn.setId(okBtnId);
			LinearLayout.LayoutParams okBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 45));
			okBtnParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
			okBtn.setLayoutParams(okBtnParams);
			okBtn.setText("确定");
			okBtn.setTextSize(18);
			// Stays disabled until both password watchers report non-empty text.
			okBtn.setEnabled(false);
			
			layoutRoot.addView(titleBar);
			layoutRoot.addView(tipTv);
			layoutRoot.addView(usernameLL);
			layoutRoot.addView(newPwdEdt);
			layoutRoot.addView(newPwdErrorTv);
			layoutRoot.addView(rePwdEdt);
			layoutRoot.addView(rePwdErrorTv);
			layoutRoot.addView(messageErrorTv);
			layoutRoot.addView(okBtn);
		}
		
		return layoutRoot;
	}

	@Override
	protected void initView() {
		titleBar.setLeftImageListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UpgradeUserActivity.this.finish();
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
	}

	@Override
	protected void setListener() {
		// The activity itself handles clicks; onClick picks the action by view id.
		okBtn.setOnClickListener(this);
		newPwdEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher updates only its own flag but recomputes the button state from
				// both, so typing in either field re-enables or disables it.
				if (TextUtils.isEmpty(s.toString())) {
					newPwdNotEmpty = false;
				} else {
					newPwdNotEmpty = true;
				}
				
				if (newPwdNotEmpty && rePwdNotEmpty) {
					okBtn.setEnabled(true);
				} else {
					okBtn.setEnabled(false);
				}
				
				// Under 6 characters the label is cleared in red; e.g. "abc12" shows nothing while
				// "abc123" gets a label from checkPwdStrengh: 0 weak, 1 medium, 2 strong, in
				// black. Any other result leaves the previous text in place.
				if (s.toString().length() < 6) {
					newPwdErrorTv.setText("");
					newPwdErrorTv.setTextColor(Color.RED);
				} else {
					int result = EncUtil.checkPwdStrengh(s.toString());
					if (0 == result) {
						newPwdErrorTv.setText("密码强度：弱");
						newPwdErrorTv.setTextColor(Color.BLACK);
					} else if (1 == result) {
						newPwdErrorTv.setText("密码强度：中");
						newPwdErrorTv.setTextColor(Color.BLACK);
					} else if (2 == result) {
						newPwdErrorTv.setText("密码强度：强");
						newPwdErrorTv.setTextColor(Color.BLACK);
					}
				}
				
			}
		});
		
		rePwdEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					rePwdNotEmpty = false;
				} else {
					rePwdNotEmpty = true;
				}
				
				if (newPwdNotEmpty && rePwdNotEmpty) {
					okBtn.setEnabled(true);
				} else {
					okBtn.setEnabled(false);
				}
				
			}
		});
		
		// Touching the confirm field while the new password is shorter than 6 characters shows the
		// length hint under the new field; returning false lets the touch continue to normal focus
		// and cursor handling.
		rePwdEdt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (newPwdEdt.getText().toString().length() < 6) {
					setErrorMessage(newPwdErrorTv, "请输入6-16位数字、字母和特殊字符");
				}
				return false;
			}
		});
		
	}
	
	/**
	 * Maps four known result codes to fixed local messages; any other code returns an empty
	 * string, which makes the caller fall back to the server's resultString.
	 */
	private String getResultErrorString(int resultCode) {
		String resultString = "";
		switch (resultCode) {
		case 103103:
			resultString = "手机号码未注册";
			break;
			
		case 103106:
			resultString = "请输入正确的手机号码";
			break;
			
		case 103131:
			resultString = "您的密码过于简单";
			break;
			
		case 103266:
			resultString = "请输入6-16位数字、字母和特殊字符";
			break;
			
		default:
			break;
		}
		return resultString;
	}
	
	/**
	 * Codes 103131 and 103266 are shown under the new password field; every other code, including
	 * 0 from a null response, goes to the general message area and also opens the failure dialog.
	 */
	private void setSmartErrorMessage(int resultCode,String resutString) {
		switch (resultCode) {
		case 103131:
			setErrorMessage(newPwdErrorTv, resutString);
			break;
			
		case 103266:
			setErrorMessage(newPwdErrorTv, resutString);
			break;

		default:
			setErrorMessage(messageErrorTv, resutString);
			new UpgradeFailDialog(mContext).show();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only okBtn is routed; other ids are ignored.
		switch (v.getId()) {
		case okBtnId:
			doUpgrade();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order and the first failure shows its message and stops: empty account,
	 * account that is neither phone number nor email, empty or invalid new password, empty
	 * confirmation, mismatch. E.g. "abc123" and "abc124" reach the mismatch branch, which focuses
	 * the new password field. Only when all pass is the request sent, and nothing happens if
	 * mAuthnHelper is null.
	 */
	private void doUpgrade() {
		
		newPwdString = newPwdEdt.getText().toString();
		rePwdString = rePwdEdt.getText().toString();
		
		if (TextUtils.isEmpty(userName)) {
			setErrorMessage(messageErrorTv, "账号为空");
		} else if (!EncUtil.isRightPhoneNum(userName) && !EncUtil.isRightEmail(userName)) {
			setErrorMessage(messageErrorTv, "账号格式不正确");
		} else if (TextUtils.isEmpty(newPwdString)) {
			setErrorMessage(newPwdErrorTv, "请输入6-16位数字、字母和特殊字符");
			newPwdEdt.requestFocus();
		} else if (!EncUtil.isRightPwd(newPwdString)) {
			setErrorMessage(newPwdErrorTv, "请输入6-16位数字、字母和特殊字符");
			newPwdEdt.requestFocus();
		} else if (TextUtils.isEmpty(rePwdString)) {
			setErrorMessage(rePwdErrorTv, "您两次输入的密码不一致");
			rePwdEdt.requestFocus();
		} else if (!newPwdString.equals(rePwdString)) {
			setErrorMessage(rePwdErrorTv, "您两次输入的密码不一致");
			newPwdEdt.requestFocus();
		} else {
			// A null target clears all three error views without writing anything.
			setErrorMessage(null, "");
			if (mAuthnHelper != null) {
				// The progress dialog is dismissed by mHandler on either upgrade outcome.
				showProgressDialog();
				
				mAuthnHelper.upgradeUser(mAppid, mAppkey, userName, newPwdString, new TokenListener() {
					
					@Override
					public void onGetTokenComplete(JSONObject json) {
						// A null response posts UPGRADE_ERROR with arg1 left at 0, so
						// setSmartErrorMessage takes its default branch and opens the failure
						// dialog.
						if (json == null) {
							Message msg = Message.obtain();
							msg.what = UPGRADE_ERROR;
							msg.obj = new String("升级失败");
							mHandler.sendMessage(msg);
						} else {
							// A missing resultCode reads as -1 and counts as failure; only 102000
							// is treated as success.
							int resultCode = json.optInt("resultCode", -1);
							if (resultCode != 102000) {
								Message msg = Message.obtain();
								msg.what = UPGRADE_ERROR;
								msg.arg1 = resultCode;
								// E.g. 103131 yields the local text, and arg1 carries the code so
								// the handler places the message under the new password field.
								String resultString = getResultErrorString(resultCode);
								if (TextUtils.isEmpty(resultString)) {
									msg.obj = json.optString("resultString");
								} else {
									msg.obj = resultString;
								}
								mHandler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.what = UPGRAGE_SUCCESS;
								mHandler.sendMessage(msg);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Bound to the main looper so messages posted from listener callbacks or the login worker
	 * thread touch views on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPGRADE_ERROR:
				dismissProgressDialog();
				// Every UPGRADE_ERROR in this class sets obj; the null check matters for
				// LOGIN_ERROR sent through sendEmptyMessage.
				if (msg.obj != null) {
					setSmartErrorMessage(msg.arg1,msg.obj.toString());
				}
				// The failure callback fires whether or not a message was shown.
				if (mUpgradeCallBack != null) {
					mUpgradeCallBack.callback(false);
				}
				break;

			case UPGRAGE_SUCCESS:
				dismissProgressDialog();
				setErrorMessage(null, "");
				// Confirming the success dialog starts onLogin, which logs in with the password
				// just set.
				UpgradeSuccessDialog dialog = new UpgradeSuccessDialog(mContext);
				dialog.setICallBack(new ICallBack() {
					
					@Override
					public void callback() {
						// 执行登录操作
						onLogin();
					}
				});
				dialog.show();
				// callback(true) fires right after the dialog is shown, before the user responds
				// to it.
				if (mUpgradeCallBack != null) {
					mUpgradeCallBack.callback(true);
				}
				break;
				
			case LOGIN_ERROR:
				dismissProgressDialog();
				if (msg.obj != null) {
					setErrorMessage(messageErrorTv, msg.obj.toString());
				}
				finish();
				break;
			case LOGIN_SUCCEED:
				dismissProgressDialog();
				finish();
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Depends on newPwdString captured by doUpgrade; requests a token with login type 2 and hands
	 * the response to parseResponseFromGetToken.
	 */
	private void onLogin() {
		
		if (TextUtils.isEmpty(newPwdString)) {
			setErrorMessage(newPwdErrorTv, "请输入登录密码");
		} else {
			if (mAuthnHelper != null) {
				showProgressDialog();
				mAuthnHelper.getAccessTokenByCondition(mAppid, mAppkey, 2, userName, newPwdString, new TokenListener() {
					
					@Override
					public void onGetTokenComplete(JSONObject json) {
						parseResponseFromGetToken(json);
					}
				});
			}
		}
	}
	
	/**
	 * 解析token，并请求业务系统登录
	 */
	private void parseResponseFromGetToken(JSONObject json) {
		// 只记录结果码，响应中含有token
		Log.d(TAG, "json resultCode : " + (json == null ? null : json.optInt("resultCode", -1)));
		// A null response, a resultCode other than 102000, or an empty token each post
		// LOGIN_ERROR; only a non-empty token goes on to the token processor.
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
				// The null fallback plus TextUtils.isEmpty treats a missing and an empty token
				// alike.
				final String token = json.optString("token", null);
				if (TextUtils.isEmpty(token)) {
					Message msg = Message.obtain();
					msg.what = LOGIN_ERROR;
					msg.obj = new String("token为空");
					mHandler.sendMessage(msg);
				} else {
					// parseToken runs on a new thread, and results go back through mHandler;
					// afterLogin is also called from this thread on both outcomes.
					new Thread() {

						@Override
						public void run() {
							JSONObject resultJson = null;
							// Without a token processor, LOGIN_ERROR is posted with no text, so
							// the handler only dismisses the progress dialog and finishes.
							if (mTokenProcess == null) {
								Log.d(TAG, "mTokenProcess is null");
								mHandler.sendEmptyMessage(LOGIN_ERROR);
							} else {
								resultJson = mTokenProcess.parseToken(token);
								if (resultJson != null) {
									Log.d(TAG, resultJson.toString());
									boolean resultFlag = resultJson.optBoolean("result");
									int errorCode = resultJson.optInt("errorCode");
									String resutString = resultJson.optString("errorString");
									if (resultFlag) {
										mTokenProcess.afterLogin(resultJson);
										mHandler.sendEmptyMessage(LOGIN_SUCCEED);
									} else {
										Message msg = Message.obtain();
										msg.what = LOGIN_ERROR;
										// A blank errorString falls back to a generic
										// login-failure text.
										if (!TextUtils.isEmpty(resutString)) {
											msg.obj = resutString;
										} else {
											msg.obj = new String("登录失败");
										}
										mHandler.sendMessage(msg);
										// afterLogin receives the failed result too, after the
										// error message has been posted.
										mTokenProcess.afterLogin(resultJson);
									}
								}
							}
						}
						
					}.start();
				}
			}
		}
	}

	@Override
	protected void handleAsyncResult(JSONObject resultJson) {
		// A null result posts LOGIN_ERROR with its own error text; otherwise the result field
		// decides between LOGIN_SUCCEED and LOGIN_ERROR as in the worker thread, and afterLogin is
		// called on both outcomes.
		if (resultJson == null) {
			Message msg = Message.obtain();
			msg.what = LOGIN_ERROR;
			msg.obj = new String("登录出错");
			mHandler.sendMessage(msg);
		} else {
			LogUtil.debug("UpgradeUserActivity handleAsyncResult", resultJson.toString());
			boolean resultFlag = resultJson.optBoolean("result");
			int errorCode = resultJson.optInt("errorCode");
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
	
	/**
	 * Clears all three error views and resets the two field labels to red, undoing the black
	 * strength label, then writes content to the given view; a null view only clears.
	 */
	private void setErrorMessage(TextView textView, String content) {
		messageErrorTv.setText("");
		newPwdErrorTv.setText("");
		newPwdErrorTv.setTextColor(Color.RED);
		rePwdErrorTv.setText("");
		rePwdErrorTv.setTextColor(Color.RED);
		if (textView != null) {
			textView.setText(content);
		}
	}
	
}
