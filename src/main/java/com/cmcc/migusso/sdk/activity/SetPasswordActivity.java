/*
 * Lets a user set a new password for the account whose user name arrives in the launching intent.
 * Typed text is checked locally, and the result is sent through AuthnHelper.changePassword. The
 * server's JSON reply becomes a Message with a numeric code: 17 for success, 18 for an inline
 * error, 19 for a busy network and 20 for an error dialog. PasswordHandler receives that message
 * on the looper it was created on and updates views or dialogs. On success a login with the new
 * password is also started, and the activity result carries settedPwd=true.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import pay.core.ErrorDialog;
import pay.core.ReminderDialog;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.StringUtil;

public class SetPasswordActivity extends SsoBaseActivity{
  
	private String userName;
	private TitleBar titleBar;
	private CircleButton confirmButton;
	private PasswordEditText passwordEditText;
	private String newPassword;
	private TextView messageErrorView;
	private TextView pwdErrorView;
	private AuthnHelper authnHelper;
	private PasswordHandler handler;
	/**
	 * Updated on every text change; the confirm button's enabled state follows it.
	 */
	private boolean passwordNotEmpty = false;
	private ErrorDialog errorDialog = null;
	private ReminderDialog resultDialog = null;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(activityContext,
				"sso_activity_set_password"));
		
		// Must run before the listeners below, because the confirm handler uses appId, appKey,
		// authnHelper, handler and userName, which are all set here.
		initData();

		titleBar = (TitleBar) findViewById(ResourceUtil
				.getResourceId(activityContext, "sso_set_password_title_bar"));
		passwordEditText = (PasswordEditText) findViewById(ResourceUtil
				.getResourceId(activityContext, "sso_login_password_Et"));
		pwdErrorView = (TextView) findViewById(ResourceUtil.getResourceId(
				activityContext, "sso_set_password_PwdErrorTv"));
		messageErrorView = (TextView) findViewById(ResourceUtil.getResourceId(
				activityContext, "sso_set_password_message_errorTv"));
		confirmButton = (CircleButton) findViewById(ResourceUtil.getResourceId(
				activityContext, "sso_set_password_Bt"));

		titleBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SetPasswordActivity.this.finish();
			}
		});
		passwordEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field clears both error views. Returning false lets the edit text
				// still handle the touch normally.
				showError(pwdErrorView, "");
				return false;
			}
		});
		passwordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// An empty field disables confirm, so the click handler's empty check is only a
				// fallback.
				passwordNotEmpty = !TextUtils.isEmpty(arg0.toString());
				// 检查编辑框输入
				if (passwordNotEmpty) {
					confirmButton.setEnabled(true);
				}else{
					confirmButton.setEnabled(false);
				}

				// Invalid characters take precedence over the strength label. Under 6 characters
				// the label is blanked. From 6 characters up, strength 0, 1 or 2 is shown in
				// black, and any other value leaves the previous text.
				if (StringUtil.containsInvalidChars(arg0.toString())) {
					showError(pwdErrorView,
							"请输入6-16位数字、字母和特殊字符");
				} else {
					int len = arg0.toString().length();
					if (len < 6) {
						pwdErrorView.setText("");
						pwdErrorView.setTextColor(Color.RED);
					}else{
						int strength = StringUtil.getPasswordStrength(arg0.toString());
						if (strength == 0) {
							pwdErrorView.setText(" 密码强度：弱");
							pwdErrorView.setTextColor(Color.BLACK);
						} else if (strength == 1) {
							pwdErrorView.setText("密码强度：中");
							pwdErrorView.setTextColor(Color.BLACK);
						} else if (strength == 2) {
							pwdErrorView.setText("密码强度：强");
							pwdErrorView.setTextColor(Color.BLACK);
						}
					}
									
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newPassword = passwordEditText.getText().toString();
				if (TextUtils.isEmpty(newPassword)) {
					showError(pwdErrorView, "请输入6-16位数字、字母和特殊字符");
                    passwordEditText.requestFocus();
                    return ;
				}
				// Final validation on submit; a failure keeps focus on the field and sends
				// nothing.
				if (!StringUtil.isValidPassword(newPassword)) {
					showError(pwdErrorView, "请输入6-16位数字、字母和特殊字符");
                    passwordEditText.requestFocus();
                    return ;
                }
				
				// A null view only clears both error views and restores red text, without writing
				// a new message.
				showError(null, "");
				// Without a helper or a user name from the intent, the click does nothing and
				// shows nothing.
				if (authnHelper == null || TextUtils.isEmpty(userName)) {
					return ;
				}
				authnHelper.changePassword(appId, appKey, userName, null, newPassword,
				new TokenListener() {
					
					@Override
					public void onGetTokenComplete(JSONObject jsonObj) {
						
						// A null reply maps to case 0 and is treated like a busy network (message
						// 19, no text).
						switch (jsonObj == null ? 0 : 1) {
						case 0:
						{
							Message msg = Message.obtain();
							msg.what = 19;
							
							if (handler != null) {
								handler.sendMessage(msg);
							}
						}
							break;
						case 1: {
							int resultCode = jsonObj.optInt("resultCode", -1);
							switch (resultCode) {
							// Codes 102101 and 102102 are shown in an error dialog.
							// getErrorMessage has no fixed text for them, so the dialog shows the
							// server's resultString.
							case 102102:
							case 102101:
								Message msg = Message.obtain();
								msg.what = 20;
								msg.obj = getErrorMessage(resultCode, jsonObj);
								if (handler != null) {
									handler.sendMessage(msg);
								}
								break;
							// These codes are reported as a busy network. The handler shows its
							// own fixed text for 19 and ignores msg.obj.
							case 102220:
							case 102221:
							case 102222:{
								Message msgNetError = Message.obtain();
								msgNetError.what = 19;
								msgNetError.obj = getErrorMessage(resultCode, jsonObj);
								if (handler != null) {
									handler.sendMessage(msgNetError);
								}
								break;
							}
							// Success. The follow-up login's listener is empty, and message 17 is
							// sent without waiting for that login's result.
							case 102000: {
								Message msgSuccess = Message.obtain();
								msgSuccess.what = 17;
								// 密码设置成功后用新密码登录
								authnHelper.getAccessTokenByCondition(appId, appKey, 2, userName, newPassword, new TokenListener() {
									
									@Override
									public void onGetTokenComplete(JSONObject jsonObj) {
										
									}
								});
								
								if (handler != null) {
									handler.sendMessage(msgSuccess);
								}
								break;
							}
							// arg1 carries the result code so the handler can choose which view
							// shows the text, for example 103131 under the password field.
							default:
								Message msgEnd = Message.obtain();
								msgEnd.what = 18;
								msgEnd.arg1 = resultCode;
								msgEnd.obj = getErrorMessage(resultCode, jsonObj);
								if (handler != null) {
									handler.sendMessage(msgEnd);
								}
								break;
							}
							break;
						}
						default:
							break;
						}
					}
				});
			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only errorDialog is checked and dismissed here, when it is still showing.
		if(errorDialog != null && errorDialog.isShowing()){
			errorDialog.dismiss();
		}
	}
	
	@Override
	protected final void initData() {
		appId = SdkConfig.getInstance().appId;
		appKey = SdkConfig.getInstance().appKey;
		authnHelper = new AuthnHelper(this);
		handler = new PasswordHandler(this);
		userName = this.getIntent().getStringExtra("userName");
	}
	
	/**
	 * Four codes map to fixed texts; any other code uses the reply's resultString. With a null
	 * reply and an unknown code, the result is null, and the handler then shows nothing for 18 or
	 * 20.
	 */
	private static String getErrorMessage(int resultCode, JSONObject jsonObj) {
		String message = null;
		switch (resultCode) {
		case 103103:
			message = "   手机号码未注册";
			break;
	    case 103131:
	    	message = " 您的密码过于简单";
	    	break;
		case 103212:
			message = "您输入的原密码错误";
			break;
		case 103266:
			message = "请输入6-16位数字、字母和特殊字符";
			break;
	    default:
			if (jsonObj != null) {
				message = jsonObj.optString("resultString");
			}
			break;
		}
		return message;
	}
	  
	
	/**
	 * Every call first resets both error views and sets the password view's color back to red, so
	 * only one message is visible at a time.
	 */
	private void showError(TextView errorView, final String error) {
		// 先清除所有的错误提示
		messageErrorView.setText("");
		pwdErrorView.setText("");
		pwdErrorView.setTextColor(Color.RED);
		if (errorView != null) {
			errorView.setText(error);
		}
	}
	
	/**
	 * Holds the activity only weakly, so a late server reply posted after the activity is gone is
	 * dropped instead of keeping it alive.
	 */
	static final class PasswordHandler extends Handler {
		
		WeakReference<Context> contextRef = null;
		
		public PasswordHandler(Context context) {
			this.contextRef = new WeakReference<Context>(context);
		}
		
		@Override
		public final void handleMessage(Message msg) {
			
			// The cast assumes the handler was built with a SetPasswordActivity, as initData does.
			SetPasswordActivity activity = (SetPasswordActivity) contextRef.get();
			if (activity != null) {
				try {
					// Runs for every message code before the switch, including codes it does not
					// handle.
					activity.dismissLoadingDialog();
					
					switch (msg.what) {
				       case 17: {
				    	   	// The caller can read settedPwd from the result. The reminder dialog
				    	   	// is stored so it is not lost after show().
				    	   	Intent intent = new Intent();
				    	   	intent.putExtra("settedPwd", true);
							activity.setResult(Activity.RESULT_OK, intent);
							activity.resultDialog = new ReminderDialog(activity, "密码设置成功", "下次请使用新密码登录");
							activity.resultDialog.show();
							break;
						}
				       case 19: {
				    	    // A busy network still reports RESULT_OK, but without the settedPwd
				    	    // extra.
				    	    activity.setResult(Activity.RESULT_OK);
				    	    activity.errorDialog = new ErrorDialog(activity,"网络忙，请稍后再试~");
				    	    activity.errorDialog.show();
				    	    break;
					   }
				       case 18: {
				    	    if (msg.obj != null) {
				    	    	String errorMsg = msg.obj.toString();
						        // Password-related codes 103131 and 103266 appear under the field;
						        // all other codes go to the general message view.
						        switch (msg.arg1) {
								case 103131:
								case 103266:
									activity.showError(activity.pwdErrorView, errorMsg);
									break;
								default:
									activity.showError(activity.messageErrorView, errorMsg);
									break;
								}
					        }
					        break;
					   }
				       case 20: {
				    	   if (msg.obj != null) {
				    		   activity.errorDialog = new ErrorDialog(activity,msg.obj.toString());
				    		   activity.errorDialog.show();
				    	   }
				    	   break;
				        }
				       default:
				    	   break;
					 }
				} catch (Exception e) {
					// Any exception while updating the UI is logged rather than rethrown, so one
					// bad message does not crash the activity.
					SdkLogger.error(e.getLocalizedMessage(), e);
				}
			}
		}
	}
}
