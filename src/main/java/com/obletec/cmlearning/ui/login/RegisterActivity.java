/*
 * Registration screen with username, verification code and password. A text watcher unlocks the
 * get-code control only while the username is exactly 11 characters. A successful code request
 * starts a 60-second countdown that locks the control again. Next checks the fields in order,
 * calls CMRequestManager.register and, on success, returns username and password with RESULT_OK to
 * the caller. Back and the login link both just close the screen.
 */
package com.obletec.cmlearning.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.CMWebViewActivity;
import com.obletec.cmlearning.util.CMCheckUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends AbstractActivity {
    /**
     * Request code used by showRegisterActivity when starting this screen for result.
     */
    public static final int REGISTER_CODE = 10000;
    
    /**
     * 返回按钮
     */
    ImageButton mIbtnBack;
    /**
     * 用户名
     */
    EditText mEtUsername;
    /**
     * 验证码
     */
    EditText mEtVerificationCode;
    /**
     * 密码
     */
    EditText mEtPassword;
    /**
     * 获取验证码
     */
    TextView mTvGetVerificationCode;
    /**
     * 下一步
     */
    Button mBtnNext;
    /**
     * 登录，立即登录
     */
    TextView mTvLogin;
    /**
     * 用户使用协议
     */
    TextView mTvUserPolicy;

    /**
     * Started for result, so the caller can receive the new username and password from register.
     */
    public static void showRegisterActivity(Activity activity) {
	Intent intent = new Intent(activity, RegisterActivity.class);
	activity.startActivityForResult(intent, REGISTER_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_register);

	initUI();
    }

    /**
     * 初始化UI元素
     */
    private void initUI() {
	mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
	mIbtnBack.setOnClickListener(mOnClickListener);
	mEtUsername = (EditText) findViewById(R.id.et_username);
	// The watcher uses mTvGetVerificationCode, which is assigned a few lines below. This works
	// because the callback runs only on a later text change.
	mEtUsername.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		// Only a length of exactly 11 unlocks it: 10 or 12 characters both lock it. During a
		// countdown, the next tick locks it again within a second.
		if (s.length() == 11) {
		    // 当用户名长度达到11位时，让获取验证码可用
		    mTvGetVerificationCode.setClickable(true);
		    // gray marks the control as usable and light_gray as locked; the countdown also uses
		    // light_gray.
		    mTvGetVerificationCode.setTextColor(UIUtils.getColor(R.color.gray));
		} else {
		    // 否则即禁用
		    mTvGetVerificationCode.setClickable(false);
		    mTvGetVerificationCode.setTextColor(UIUtils
		            .getColor(R.color.light_gray));
		}
	    }
	});
	mEtPassword = (EditText) findViewById(R.id.et_password);
	mEtVerificationCode = (EditText) findViewById(R.id.et_verification);
	mTvGetVerificationCode = (TextView) findViewById(R.id.tv_get_verify_code);
	mTvGetVerificationCode.setOnClickListener(mOnClickListener);
	mBtnNext = (Button) findViewById(R.id.btn_next);
	mBtnNext.setOnClickListener(mOnClickListener);
	mTvUserPolicy = (TextView) findViewById(R.id.tv_user_policy);
	mTvUserPolicy.setOnClickListener(mOnClickListener);
	mTvLogin = (TextView) findViewById(R.id.tv_login);
	mTvLogin.setOnClickListener(mOnClickListener);
    }

    /**
     * 监听器
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View view) {
	    if (view == mIbtnBack) {
		finish();
	    } else if (view == mTvGetVerificationCode) {
		getVerifyCode();
	    } else if (view == mBtnNext) {
		register();
	    } else if (view == mTvUserPolicy) {
			// Opens the user agreement page in the in-app web view.
			CMWebViewActivity.showCMWebViewActivity(mContext,
			        "http://m.learning.example/client/p/agreement.jsp");
		} else if (view == mTvLogin) {
			// Closes without setting a result, returning to the previous screen.
			finish();
		}
	}
    };
    
    /**
     * 获取验证码
     */
    private void getVerifyCode() {
	// Only emptiness is checked here; the 11-character rule is enforced by the watcher's
	// clickability and again in register.
	String username = mEtUsername.getText().toString();
	if (TextUtils.isEmpty(username)) {
	    UIUtils.showShortToast(R.string.username_error);
	    return;
	}
	postGetVerifyCode(username);
    }

    /**
     * 开始倒计时
     */
    private void startCounterTimer() {
	// Same countdown as the verify-code screen: ticks every 1000 ms starting at once, shows 60 -
	// count, and at count 61 restores the label, unlocks the control and cancels the enclosing
	// TimerTask.
	Timer timer = new Timer();
	timer.schedule(new TimerTask() {
	    private int count = 0;

	    @Override
	    public void run() {
		runOnUiThreadWithStateCheck(new Runnable() {
		    @Override
		    public void run() {
			count++;
			if (count > 60) {
			    mTvGetVerificationCode.setTextColor(UIUtils
			            .getColor(R.color.dark_gray));
			    mTvGetVerificationCode.setText(UIUtils
			            .getString(R.string.get_verification_cdoe));
			    mTvGetVerificationCode.setClickable(true);
			    cancel();
			} else {
			    mTvGetVerificationCode.setTextColor(UIUtils
			            .getColor(R.color.light_gray));
			    mTvGetVerificationCode.setText(String.format(UIUtils
			            .getString(R.string.reget_verify_code),
			            60 - count));
			    mTvGetVerificationCode.setClickable(false);
			}
		    }
		});
	    }
	}, 0, 1000);
    }

    private void postGetVerifyCode(String username) {
	// Dismissed again in all three callbacks.
	showProgressDialog(R.string.getting_verify_code);
	CMRequestManager.getRegisterVerifyCode(username,
	        new CMRequestManager.CMCommonCallback() {
		        @Override
		        public void onResult() {
			        // The lockout starts only once the server has accepted the request.
			        startCounterTimer();
			        UIUtils.showShortToast(R.string.get_verify_code_success);
			        dismissProgressDialog();
		        }

		        @Override
		        public void onResultError(Result.ResultInfo resultInfo) {
			        UIUtils.showShortToast(resultInfo.getResultMsg());
			        dismissProgressDialog();
			        // For result code "21001" the screen also closes after the message. The
			        // constant on the left keeps the comparison null-safe.
			        if ("21001".equals(resultInfo.getResultCode())) {
			        	finish();
			        }
		        }

			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				dismissProgressDialog();
			}
	        });
    }

    /**
     * Checks stop at the first failure: empty username, then a length other than 11, then the
     * password rule, then an empty code.
     */
    public void register() {
	final String username = mEtUsername.getText().toString();
	final String password = mEtPassword.getText().toString();
	String verifyCode = mEtVerificationCode.getText().toString();
	if (TextUtils.isEmpty(username)) {
	    UIUtils.showShortToast(R.string.username_hint);
	    return;
	}
	if (username.length() != 11) {
	    UIUtils.showShortToast(R.string.username_error);
	    return;
	}
	// The same value is passed twice, so only single-password rules inside CMCheckUtil can fail
	// here. This method returns without a toast of its own.
	if (!CMCheckUtil.checkPassword(password, password)) {
	    return;
	}
	if (TextUtils.isEmpty(verifyCode)) {
	    UIUtils.showShortToast(R.string.verify_code_error);
	    return;
	}

	showProgressDialog(R.string.registering);
	// On a network error the progress dialog is dismissed in onFailure.
	CMRequestManager.register(username, password, verifyCode,
	        new CMRequestManager.CMCommonCallback() {
		        @Override
		        public void onResult() {
			        dismissProgressDialog();
			        // Username and password go back to the caller through the result intent.
			        Intent intent = new Intent();
			        intent.putExtra("username", username);
			        intent.putExtra("password", password);
			        setResult(RESULT_OK, intent);
			        finish();
		        }

		        @Override
		        public void onResultError(Result.ResultInfo resultInfo) {
			        // A server error keeps the screen and its input so the user can retry.
			        UIUtils.showLongToast(resultInfo.getResultMsg());
			        dismissProgressDialog();
		        }

			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				dismissProgressDialog();
			}
	        });
    }

}
