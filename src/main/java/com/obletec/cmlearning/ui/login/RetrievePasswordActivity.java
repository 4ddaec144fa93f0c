/*
 * Asks for an account name, checks it locally, requests a password-retrieval verify code from the
 * server and, on success, opens the verify-code screen with that name. A progress dialog covers
 * the request and is closed in each callback branch. A RESULT_OK reply for this screen's request
 * code is passed unchanged to whichever activity started this one before the screen closes, so
 * success further on in the flow is reported back through here.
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

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class RetrievePasswordActivity extends AbstractActivity {
    /**
     * Used as a request code, not a result code: showRetrievePasswordActivity launches with it and
     * onActivityResult only reacts to replies tagged with it.
     */
    public static final int RESULT_CODE_RETRIEVE_PASSWORD = 10000;

    private ImageButton mIbtnBack;

    private Button mBtnNext;

    private EditText mEtUsername;

    public static void showRetrievePasswordActivity(Activity activity) {
        Intent intent = new Intent(activity, RetrievePasswordActivity.class);
        activity.startActivityForResult(intent, RESULT_CODE_RETRIEVE_PASSWORD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);

        initUI();
    }

    private void initUI() {
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(mOnClickListener);

        mEtUsername = (EditText) findViewById(R.id.et_username);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIbtnBack) {
                finish();
            } else if (v == mBtnNext) {
                getVerifyCode();
            }
        }
    };

    private void getVerifyCode() {
        final String username = mEtUsername.getText().toString();
        // Empty input and input that is not exactly 11 characters long are rejected with a toast
        // before any request is made; a 10-character entry, for example, shows username_error and
        // no dialog appears.
        if (TextUtils.isEmpty(username)) {
            UIUtils.showShortToast(R.string.username_hint);
        } else if (username.length() != 11) {
            UIUtils.showShortToast(R.string.username_error);
        } else {
            showProgressDialog(R.string.getting_verify_code);
            CMRequestManager.getRetrievePasswordVerifyCode(username, new CMRequestManager.CMCommonCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    super.onFailure(request, e);
                    // The dialog is dismissed in all three callbacks so it does not stay open
                    // after the request ends, whatever the outcome.
                    dismissProgressDialog();
                }

                @Override
                public void onResult() {
                    UIUtils.showShortToast(R.string.get_verify_code_success);
                    // username is final so this anonymous callback can hand it to the next screen.
                    GetVerifyCodeActivity.showGetVerifyCodeActivity(mContext, username);
                    dismissProgressDialog();
                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                    UIUtils.showLongToast(resultInfo.getResultMsg());
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results other than RESULT_OK, leave this screen
        // open.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_CODE_RETRIEVE_PASSWORD) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
