/*
 * Lets a signed-in user bind a paying phone number. The number typed in the username field first
 * gets a verification code from the server. The number and that code are then sent together to
 * complete the binding. Both requests show a progress dialog that every callback branch dismisses.
 * A successful code request starts a once-a-second countdown that disables the resend label, and a
 * successful binding writes the number into the cached user and closes the screen.
 */
package com.obletec.cmlearning.ui.setting;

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
import com.obletec.cmlearning.bean.User;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BindPayActivity extends AbstractActivity {

    /**
     * Static launcher, so callers need not build the intent themselves.
     */
    public static void showBindPayActivity(Activity activity) {
        Intent intent = new Intent(activity, BindPayActivity.class);
        activity.startActivity(intent);
    }

    ImageButton mIbtnBack;

    TextView mTvHi;

    EditText mEtUsername;

    EditText mEtVerifyCode;

    TextView mTvGetVerifyCode;

    Button mBtnBind;

    /**
     * One listener serves the back button, the get-code label and the bind button. It picks the
     * action by comparing the clicked view with these fields, so initUI must assign them before
     * any click.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mIbtnBack) {
                finish();
            } else if (v == mTvGetVerifyCode) {
                getVerifyCode();
            } else if (v == mBtnBind) {
                bindPay();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_pay);
        // initUI must follow setContentView because it looks up views in that layout.
        initUI();
    }

    private void initUI() {
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mTvHi = (TextView) findViewById(R.id.tv_hi);
        // The greeting reads the current user's nickname, so UserManager must already hold a user
        // when this screen opens.
        mTvHi.setText(String.format(getString(R.string.hi_), UserManager.getInstance().getUser().getNickname()));

        mEtUsername = (EditText) findViewById(R.id.et_username);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verification);

        mTvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        mTvGetVerifyCode.setOnClickListener(mOnClickListener);

        mBtnBind = (Button) findViewById(R.id.btn_bind);
        mBtnBind.setOnClickListener(mOnClickListener);
    }

    private void getVerifyCode() {
        final String username = mEtUsername.getText().toString();
        // An empty number stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(username)) {
            UIUtils.showShortToast(R.string.username_error);
        } else {
            showProgressDialog(R.string.getting_verify_code);
            CMRequestManager.getBindPayVerifyCode(username, new CMRequestManager.CMCommonCallback() {

                @Override
                public void onResult() {
                    // The countdown starts only after the server confirms the code was sent, so a
                    // failed request leaves the label clickable for another try.
                    startCounterTimer();
                    UIUtils.showShortToast(String.format(getString(R.string.verify_code_send_hint), username));
                    dismissProgressDialog();
                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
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

    /**
     * 重新获取验证码计时器
     */
    private void startCounterTimer() {
        // Each tick posts its work to the UI thread, so the label and the counter are only touched
        // there.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            // Ticks seen so far; changed only inside the UI-thread runnable.
            private int count = 0;

            @Override
            public void run() {
                runOnUiThreadWithStateCheck(new Runnable() {

                    @Override
                    public void run() {
                        // Trace: the first tick runs at once with count 1 and shows 59, tick 60
                        // shows 0, and tick 61 restores the label, makes it clickable and cancels
                        // the task. Resending is therefore blocked for about a minute.
                        count++;
                        // 计时器超时
                        if (count > 60) {
                            mTvGetVerifyCode.setTextColor(UIUtils.getColor(R.color.dark_gray));
                            mTvGetVerifyCode.setText(UIUtils.getString(R.string.get_verification_cdoe));
                            mTvGetVerifyCode.setClickable(true);
                            // This cancel() belongs to the enclosing TimerTask and stops further
                            // ticks.
                            cancel();
                        }
                        // 计时器正在计时
                        else {
                            mTvGetVerifyCode.setTextColor(UIUtils.getColor(R.color.light_gray));
                            mTvGetVerifyCode.setText(String.format(UIUtils.getString(R.string.reget_verify_code),
                                    60 - count));
                            mTvGetVerifyCode.setClickable(false);
                        }
                    }
                });
            }
        };
        // A delay of 0 shows the first number immediately, and a period of 1000 ms gives one tick
        // per second.
        timer.schedule(timerTask, 0, 1000);

    }

    /**
     * 绑定付费手机
     */
    private void bindPay() {
        final String username = mEtUsername.getText().toString();
        // Both fields must be non-empty. Each empty case shows its own toast and sends nothing.
        if (TextUtils.isEmpty(username)) {
            UIUtils.showShortToast(R.string.username_error);
        } else {
            String verifyCode = mEtVerifyCode.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                UIUtils.showShortToast(R.string.verify_code_error);
            } else {
                showProgressDialog(R.string.binding_pay_hone);
                CMRequestManager.bindPayPhone(username, verifyCode, new CMRequestManager.CMCommonCallback() {

                    @Override
                    public void onResult() {
                        // 更新当前用户的付费手机号
                        User user = UserManager.getInstance().getUser();
                        // The bound number is written into the cached user and stored back through
                        // setUser, so other screens read the new pay number.
                        user.setPayMsisdn(username);
                        UserManager.getInstance().setUser(user);

                        UIUtils.showShortToast(R.string.bind_pay_phone_success);
                        dismissProgressDialog();

                        // The screen closes only on success. Errors keep it open with the typed
                        // values, ready for a retry.
                        finish();
                    }

                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {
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
    }
}
