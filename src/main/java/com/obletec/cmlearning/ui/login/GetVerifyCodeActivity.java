/*
 * Screen where the user enters a verification code for a username passed in the launch intent.
 * Opening the screen shows a hint naming that username and starts a 60-second countdown that locks
 * the resend control. Resending requests a new retrieve-password code, and the countdown restarts
 * only after the server accepts. Next checks that the code is non-empty and calls
 * ResetPasswordActivity.showResetPasswordActivity. An OK result that comes back under this
 * screen's own request code is passed unchanged to this screen's caller, and the screen then
 * closes.
 */
package com.obletec.cmlearning.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码Activity
 */
public class GetVerifyCodeActivity extends AbstractActivity {
    /**
     * Request code passed to startActivityForResult; onActivityResult accepts a result only when
     * requestCode equals this value.
     */
    public static final int RESULT_CODE_GET_VERIFY_CODE = 10000;
    /**
     * 返回按钮
     */
    private ImageButton mIbtnBack;
    /**
     * 验证码
     */
    private EditText mEtVerify;
    /**
     * 提示
     */
    private TextView mTvHint;
    /**
     * 获取验证码
     */
    private TextView mTvGetVerifyCode;
    /**
     * 下一步
     */
    private Button mBtnNext;

    /**
     * Read from the "username" extra in initExtra; used both in the hint text and in every resend
     * request.
     */
    private String mUsername;

    /**
     * Launches for result, so a finished reset flow can come back through the caller's
     * onActivityResult.
     */
    public static void showGetVerifyCodeActivity(Activity activity, String username) {
        Intent intent = new Intent(activity, GetVerifyCodeActivity.class);
        intent.putExtra("username", username);
        activity.startActivityForResult(intent, RESULT_CODE_GET_VERIFY_CODE);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_get_verifycode);
	// init must run before initExtra, because initExtra writes to mTvHint and the countdown
	// touches mTvGetVerifyCode; both would still be null otherwise.
	init();
	initExtra();
    }

    private void initExtra() {
	mUsername = getIntent().getStringExtra("username");
	// The username is substituted into the format placeholder of the hint string resource.
	mTvHint.setText(String.format(getString(R.string.verify_code_send_hint),
	        mUsername));
	// The countdown starts as soon as the screen opens, so resending is locked for the first 60
	// ticks.
	startCounterTimer();
    }

    private void init() {
	mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
	mIbtnBack.setOnClickListener(mOnClickListener);
	mEtVerify = (EditText) findViewById(R.id.et_verification);
	mTvHint = (TextView) findViewById(R.id.tv_hint);
	mTvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
	mTvGetVerifyCode.setOnClickListener(mOnClickListener);
	mBtnNext = (Button) findViewById(R.id.btn_next);
	mBtnNext.setOnClickListener(mOnClickListener);
    }

    /**
     * One listener is shared by the back, next and resend views and tells them apart by reference
     * identity.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View view) {
	    if (view == mIbtnBack) {
		finish();
	    } else if (view == mBtnNext) {
		gotoResetPassword();
	    } else if (view == mTvGetVerifyCode) {
		regetVerifyCode();
	    }
	}
    };

    /**
     * 重新获取验证码
     */
    private void regetVerifyCode() {
	// Resending uses the same request path as the first fetch.
	getVerifyCode();
    }

    /**
     * 开始倒计时，并重置UI
     */
    private void startCounterTimer() {
	// Each call creates its own Timer, first run at once (delay 0) and then every 1000 ms. The
	// counting itself runs on the UI thread through runOnUiThreadWithStateCheck. Trace: tick 1
	// makes count 1 and shows 59, tick 60 shows 0, and tick 61 (count > 60) restores the label and
	// stops.
	Timer timer = new Timer();
	timer.schedule(new TimerTask() {
	    private int count = 0;

	    @Override
	    public void run() {
		runOnUiThreadWithStateCheck(new Runnable() {
		    @Override
		    public void run() {
			// count is only read and changed inside the UI-thread runnable, so the ticks update it
			// one at a time.
			count++;
			if (count > 60) {
			    mTvGetVerifyCode.setTextColor(UIUtils
			            .getColor(R.color.dark_gray));
			    mTvGetVerifyCode.setText(UIUtils
			            .getString(R.string.get_verification_cdoe));
			    mTvGetVerifyCode.setClickable(true);
			    // Runnable has no cancel method, so this resolves to the enclosing TimerTask's
			    // cancel and stops further ticks.
			    cancel();
			} else {
			    mTvGetVerifyCode.setTextColor(UIUtils
			            .getColor(R.color.white));
			    mTvGetVerifyCode.setText(String.format(UIUtils
			            .getString(R.string.reget_verify_code),
			            60 - count));
			    // Keeps resend unclickable while the countdown is shown.
			    mTvGetVerifyCode.setClickable(false);
			}
		    }
		});
	    }
	}, 0, 1000);
    }

    private void getVerifyCode() {
	// The dialog is dismissed in all three callbacks below, whatever the outcome.
	showProgressDialog(R.string.getting_verify_code);
	CMRequestManager.getRetrievePasswordVerifyCode(mUsername,
	        new CMRequestManager.CMCommonCallback() {
		        @Override
		        public void onResult() {
			        // Restart the lockout only after a successful send.
			        startCounterTimer();
			        UIUtils.showShortToast(R.string.get_verify_code_success);
			        dismissProgressDialog();
		        }

		        @Override
		        public void onResultError(Result.ResultInfo resultInfo) {
			        // On a server-side error the countdown is not restarted, so resend stays
			        // clickable.
			        UIUtils.showShortToast(resultInfo.getResultMsg());
			        dismissProgressDialog();
		        }

			@Override
			public void onFailure(Request request, IOException e) {
				// Runs the base callback's default failure handling first, then clears the dialog.
				super.onFailure(request, e);
				dismissProgressDialog();
			}
	        });
    }

    /**
     * 跳转至找回密码页面
     */
    private void gotoResetPassword() {
	String verifyCode = mEtVerify.getText().toString();
	// An empty code shows an error toast and stays on this screen.
	if (TextUtils.isEmpty(verifyCode)) {
	    UIUtils.showShortToast(R.string.verify_code_error);
	    return;
	}
	ResetPasswordActivity.showResetPasswordActivity(mContext, mUsername,
	        verifyCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Any other result, or a cancel, leaves this screen open. On OK, the data intent is handed
	// back as is and the screen finishes, so the whole flow returns to the original caller.
	if (resultCode == RESULT_OK
	        && requestCode == RESULT_CODE_GET_VERIFY_CODE) {
	    setResult(RESULT_OK, data);
	    finish();
	}
    }
}
