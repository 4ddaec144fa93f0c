/*
 * Screen that sets a new password from two matching entries, using the username and verifyCode
 * extras of the intent that started it. Complete validates the pair with CMCheckUtil, calls
 * CMRequestManager.resetPassword and, on success, returns username and new password with
 * RESULT_OK. The static launcher builds no intent; it calls MiguUniUtil.resetPassword(), so these
 * extras come only from an intent built elsewhere.
 */
package com.obletec.cmlearning.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.MiguUniUtil;
import com.obletec.cmlearning.util.CMCheckUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * 重置密码Activity
 */
public class ResetPasswordActivity extends AbstractActivity {
    /**
     * Request code constant for starting this screen for result.
     */
    public static final int RESULT_CODE_RESET_PASSWORD = 10000;
    
    /**
     * 返回按钮
     */
    private ImageButton mIbtnBack;
    /**
     * 新密码1
     */
    private EditText mEtPassword1;
    /**
     * 新密码2
     */
    private EditText mEtPassword2;
    /**
     * 完成按钮
     */
    private Button mBtnComplete;
    private String mUsername;
    private String mVerifyCode;
    
    /**
     * Delegates entirely to MiguUniUtil.resetPassword(); no extras are attached here.
     */
    public static void showResetPasswordActivity(Activity activity,String username,String verifyCode) {
    	MiguUniUtil.resetPassword();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_reset_password);
	initUI();
	initExtra();
    }

    private void initExtra() {
        // getStringExtra gives null for an absent extra, and both values go straight into the
        // reset request.
        mUsername = getIntent().getStringExtra("username");
        mVerifyCode = getIntent().getStringExtra("verifyCode");
    }

    private void initUI() {
	mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
	mIbtnBack.setOnClickListener(mOnClickListener);
	mBtnComplete = (Button) findViewById(R.id.btn_complete);
	mBtnComplete.setOnClickListener(mOnClickListener);
	
	mEtPassword1 = (EditText) findViewById(R.id.et_password1);
	mEtPassword2 = (EditText) findViewById(R.id.et_password2);
    }

    /**
     * Dispatches by reference identity between the back and complete views.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener () {

	@Override
        public void onClick(View view) {
	    if (view == mIbtnBack) {
		finish();
	    } else if (view == mBtnComplete) {
		resetPassword();
	    }
        }
    };

    private void resetPassword() {
	// final because the success callback puts it into the result intent.
	final String password1 = mEtPassword1.getText().toString();
	String password2 = mEtPassword2.getText().toString();
	// Compares and validates both entries; on failure this method returns without showing anything
	// itself.
	if (!CMCheckUtil.checkPassword(password1, password2)) {
	    return;
	}
	
	// Dismissed again in every callback below.
	showProgressDialog(R.string.resetting_password);
	CMRequestManager.resetPassword(mUsername, mVerifyCode, password1,
	        new CMRequestManager.CMCommonCallback() {
		        @Override
		        public void onResult() {
			        UIUtils.showShortToast(R.string.reset_password_success);
			        dismissProgressDialog();
			        // The caller receives the username and the new password so it can use them
			        // after the reset.
			        Intent intent = new Intent();
			        intent.putExtra("username", mUsername);
			        intent.putExtra("password", password1);
			        setResult(RESULT_OK, intent);
			        finish();
		        }

		        @Override
		        public void onResultError(Result.ResultInfo resultInfo) {
			        // The server's message is shown for longer and the screen stays open for
			        // another attempt.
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
