/*
 * Runs the first step of changing a bound phone number: it sends an SMS code to the old number
 * passed in as the "msisdn" extra, then checks the code the user types. onCreate calls initData
 * first, so msisdn, authnHelper and handler exist before any view or click uses them. Network
 * callbacks never touch views directly; they post numbered messages to VerifyHandler, which
 * updates the UI, runs the 60-second resend countdown and opens BindNewPhoneActivity on success.
 * When that activity returns a valid new number with RESULT_OK, this one passes the number back to
 * its caller and finishes.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Context;
import android.content.Intent;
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
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pay.core.ActionReporter;
import pay.core.ErrorDialog;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.StringUtil;
import pay.core.ToastHelper;

/**
 * 更换绑定手机 第一步验证原手机号码
 *
 */

public class VerifyOldPhoneActivity extends SsoBaseActivity {

    /**
     * Not read or written anywhere else in this class.
     */
    protected boolean checked = false;
    /**
     * Tracks whether the input field has text; afterTextChanged keeps it in step with
     * verifyButton's enabled state.
     */
    boolean hasPhoneInput = false;
    // 60s的倒计时总时间
    private int countdownTotal = 60;
    // 倒计时
    int countdown = countdownTotal;
    // 获取验证码的倒计时定时器
    Timer countdownTimer;

    /**
     * Created in initData and cleared of pending messages in onDestroy; the callbacks check it for
     * null before posting.
     */
    VerifyHandler handler = null;
    /**
     * Holds the most recent dialog from the default error branches so that onDestroy can dismiss
     * it if it is still showing.
     */
    private ErrorDialog errorDialog = null;
    /**
     * The old number from the launching intent; it is masked for display and sent with both the
     * SMS request and the verify request.
     */
    String msisdn;
    private TitleBar titleBar;
    private TextView phoneNumberText;
    private ClearEditText phoneEdit;
    private CircleButton smsButton;
    CircleButton verifyButton;
    /**
     * Filled from phoneEdit's text on each verify click, so the input field holds the SMS code
     * rather than a phone number.
     */
    private String smsCode;
    private TextView phoneErrorText;
    /**
     * Each of these three error labels is cleared by showError before a new message is written.
     */
    private TextView smsErrorText;
    private TextView messageErrorText;
    //token接口对象
    private AuthnHelper authnHelper;
    //验证-开始时间戳
    long verifyStartTime;

    /**
     * Cancelling the timer stops further countdown ticks, and clearing the handler drops any ticks
     * or results still queued, so nothing runs against the destroyed activity. A dialog left
     * showing would stay attached to a finished window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by name through ResourceUtil instead of
        // generated R constants.
        setContentView(ResourceUtil.getLayout(activityContext, "sso_activity_verify_old_phone"));
        // Must come before the views are used, because msisdn, read just below, is set here.
        initData();
        titleBar = (TitleBar) this.findViewById(ResourceUtil.getId(this, "sso_Verify_bind_phone_title_bar"));
        phoneNumberText = (TextView) this.findViewById(ResourceUtil.getId(this, "sso_change_phoneNum_Tv"));
        phoneEdit = (ClearEditText) this.findViewById(ResourceUtil.getId(this, "sso_change_phone_usernameEt"));
        verifyButton = (CircleButton) this.findViewById(ResourceUtil.getId(this, "sso_change_phone_Bt"));
        smsButton = (CircleButton) this.findViewById(ResourceUtil.getId(this, "sso_change_phone_getSmsBt"));
        phoneErrorText = (TextView) this.findViewById(ResourceUtil.getId(this, "sso_change_phone_usernameErrorTV"));
        smsErrorText = (TextView) this.findViewById(ResourceUtil.getId(this, "sso_change_phone_SmsCodeErrorTv"));
        messageErrorText = (TextView) this.findViewById(ResourceUtil.getId(this, "sso_change_phone_message_ErrorTv"));

        if (!TextUtils.isEmpty(msisdn)) {
            // Masks the middle digits for display: 13812345678 becomes 138****5678. replace throws
            // if msisdn has fewer than 3 characters; a value of 3 to 7 characters is masked to its
            // end.
            StringBuilder phone = new StringBuilder(msisdn);
            phone.replace(3, 7, "****");
            phoneNumberText.setText(phone.toString());
        }
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The verify button is usable only while the field holds at least one character;
                // the length check happens on click.
                hasPhoneInput = !TextUtils.isEmpty(s.toString());
                if (hasPhoneInput) {
                    verifyButton.setEnabled(true);
                } else {
                    verifyButton.setEnabled(false);
                }
            }
        });

        phoneEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input clears all three error labels. Returning false lets the field
                // still receive the touch for focus and cursor.
                showError(null, "");
                return false;
            }
        });

        // Both buttons share this activity's onClick, which tells them apart by view id.
        smsButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);

    }

    @Override
    protected final void initData() {
        this.appId = SdkConfig.getInstance().appId;
        this.appKey = SdkConfig.getInstance().appKey;
        // The handler holds only a weak reference to this activity, so posted messages do not keep
        // it alive.
        authnHelper = new AuthnHelper(this);
        handler = new VerifyHandler(this);
        msisdn = getIntent().getStringExtra("msisdn");
    }

    @Override
    public void onClick(View v) {
        // The id is resolved again on every click by resource name rather than compared with a
        // stored value.
        if (v.getId() == ResourceUtil.getId(activityContext, "sso_change_phone_getSmsBt")) {
            showError(null, "");
            if (StringUtil.isEmpty(msisdn)) {
                showError(phoneErrorText, "原手机号码格式不正确");
            } else if (!StringUtil.isValidPhone(msisdn)) {
                showError(phoneErrorText, "原手机号码格式不正确");
            } else {
                if (authnHelper != null) {
                    // Disabled until the request finishes: failure (what 19) re-enables it, and
                    // success hands control to the countdown.
                    smsButton.setEnabled(false);
                    // The "7" argument is passed through to AuthnHelper unchanged; its meaning is
                    // not defined in this class.
                    authnHelper.getSmsCode(appId, appKey, msisdn, "7", new TokenListener() {
                        @Override
                        public void onGetTokenComplete(JSONObject retObj) {
                            // A null result still sends a message: arg1 stays 0 and obj carries a
                            // fixed text, so the handler's default branch shows that text in an
                            // ErrorDialog.
                            if (retObj == null) {
                                Message msg = Message.obtain();
                                msg.what = 19;
                                msg.obj = new String("获取短信验证码失败");
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                                return;
                            }
                            int resultCode = retObj.optInt("resultCode", -1);
                            // 102000 is the only code treated as success; any other code,
                            // including -1 when "resultCode" is missing, is reported as a failure.
                            if (resultCode != 102000) {
                                Message msg = Message.obtain();//发送短信验证码接口失败
                                msg.what = 19;
                                msg.arg1 = resultCode;
                                msg.obj = getErrorMessage(resultCode, retObj);
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                                return;
                            } else {//获取短信验证码成功 开启倒计时，可以输入验证码
                                // A daemon timer fires at once and then every 1000 ms. It only
                                // reads countdown and picks a message, while the handler
                                // decrements and resets it on the main thread.
                                countdownTimer = new Timer(true);
                                countdownTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        //（60s）倒计时循环
                                        if (countdown > 0) {//向主线程发送倒计时消息，做更新按钮文字
                                            if (handler != null) {
                                                handler.sendEmptyMessage(17);
                                            }
                                        } else {//向主线程发送消息，停止倒计时（终止定时器），恢复按钮状态
                                            if (handler != null) {
                                                handler.sendEmptyMessage(18);
                                            }
                                        }
                                    }
                                }, 0, 1000);
                            }
                        }
                    });
                }
            }
        } else if (v.getId() == ResourceUtil.getId(activityContext, "sso_change_phone_Bt")) {
            // The start time is taken before validation, so rejected input is also reported with
            // the elapsed time.
            verifyStartTime = System.currentTimeMillis();
            showError(null, "");
            smsCode = phoneEdit.getText().toString();
            if (StringUtil.isEmpty(msisdn)) {
                showError(phoneErrorText, "原手机号码格式不正确");
            } else if (!StringUtil.isValidPhone(msisdn)) {
                showError(phoneErrorText, "原手机号码格式不正确");
            } else if (TextUtils.isEmpty(smsCode)) {//短信验证码为空
                showError(smsErrorText, "请输入正确的短信验证码");
                ActionReporter.reportAuth(msisdn, verifyStartTime, System.currentTimeMillis(), ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL, "请输入正确的短信验证码");
            } else if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {//短信验证码少于6位
                showError(smsErrorText, "请输入正确的短信验证码");
                phoneEdit.requestFocus();
                ActionReporter.reportAuth(msisdn, verifyStartTime, System.currentTimeMillis(), ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL, "请输入正确的短信验证码");
            } else {
                if (authnHelper != null) {
                    // The handler dismisses this dialog as soon as it receives any message, before
                    // it looks at what.
                    showLoadingDialog();
                    authnHelper.verifyOldPhone(appId, appKey, msisdn, smsCode, new TokenListener() {
                        @Override
                        public void onGetTokenComplete(JSONObject retObj) {
                            if (retObj == null) {
                                Message msg = Message.obtain();
                                msg.what = 21;
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                                ActionReporter.reportAuth(msisdn, verifyStartTime, System.currentTimeMillis(), ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL, "请输入正确的短信验证码");
                                return;
                            }
                            int resultCode = retObj.optInt("resultCode", -1);
                            // These four codes post what 21, which no handler case matches. The
                            // only visible effect is the dismissed loading dialog, and the failure
                            // is still reported.
                            if (resultCode == 102220
                                    || resultCode == 102221
                                    || resultCode == 102222
                                    || resultCode == 102102) {
                                Message msg = Message.obtain(); //发送验证短信验证码接口失败
                                msg.what = 21;
                                msg.obj = getErrorMessage(resultCode, retObj);
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                                ActionReporter.reportAuth(msisdn, verifyStartTime, System.currentTimeMillis(), ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL, String.valueOf(msg.obj));
                            } else if (resultCode != 102000) {
                                Message msg = Message.obtain(); //发送验证短信验证码接口失败
                                msg.what = 22;
                                msg.arg1 = resultCode;
                                msg.obj = getErrorMessage(resultCode, retObj);
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                                ActionReporter.reportAuth(msisdn, verifyStartTime, System.currentTimeMillis(), ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL, String.valueOf(msg.obj));
                                return;
                            } else {//验证短信验证码成功 去绑定新手机号码
                                Message msg = Message.obtain();
                                // On success the handler opens BindNewPhoneActivity with request
                                // code 100, and onActivityResult then handles its outcome.
                                msg.what = 20;
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                                ActionReporter.reportAuth(msisdn, verifyStartTime, System.currentTimeMillis(), ActionReporter.AuthResult.SUCCESS, ActionReporter.ActionResult.SUCCESS, "OK");
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Four codes get fixed Chinese texts; any other code uses the server's "resultString". That
     * gives an empty string when the key is absent and null when retObj is null. For example,
     * 103109 yields the SMS-code text, and 999 with {"resultString":"x"} yields "x".
     */
    static String getErrorMessage(int resultCode, JSONObject retObj) {
        String errorMessage = null;
        switch (resultCode) {
            case 103106:
                errorMessage = "请输入正确的手机号码";
                break;
            case 103108:
            case 103109:
                errorMessage = "请输入正确的短信验证码";
                break;
            case 103103:
                errorMessage = "   手机号码未注册";
                break;
            default:
                if (retObj != null) {
                    errorMessage = retObj.optString("resultString");
                }
        }
        return errorMessage;
    }

    /**
     * 显示不同错误信息，并清空其他错误信息
     */
    final void showError(TextView textView, String message) {
        // All three labels are cleared first, so at most one error is visible at a time; a null
        // textView only clears them.
        messageErrorText.setText("");
        phoneErrorText.setText("");
        smsErrorText.setText("");
        if (textView != null) {
            textView.setText(message);
        }
    }

    /**
     * Static so it holds no hidden reference to the activity; it reads the activity's
     * package-private fields through the weak reference instead.
     */
    static final class VerifyHandler extends Handler {
        private WeakReference<Context> contextRef = null;

        public VerifyHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public final void handleMessage(Message msg) {
            VerifyOldPhoneActivity verifyOldPhoneActivity = (VerifyOldPhoneActivity) contextRef.get();
            // If the activity has already been collected, the message is dropped.
            if (verifyOldPhoneActivity == null) return;
            try {
                int what = msg.what;
                // Runs for every message, including countdown ticks and codes no case handles.
                verifyOldPhoneActivity.dismissLoadingDialog();
                switch (what) {
                    case 17:
                        //倒计时中，更新按钮文字
                        if (verifyOldPhoneActivity.countdown == verifyOldPhoneActivity.countdownTotal) {
                            ToastHelper helper = new ToastHelper(verifyOldPhoneActivity, " 验证码已发送至您的手机，请注意查收");
                            helper.show(verifyOldPhoneActivity.phoneErrorText.getTop());
                        }
                        // Shows the value before the decrement: the first tick displays 60 and the
                        // last displays 1.
                        verifyOldPhoneActivity.smsButton.setText(String.format("%d秒后重新获取", verifyOldPhoneActivity.countdown));
                        verifyOldPhoneActivity.countdown--;
                        // Disabled again on each tick so the button stays off for the whole
                        // countdown.
                        verifyOldPhoneActivity.smsButton.setEnabled(false);
                        break;
                    case 18:
                        //停止倒计时（终止定时器），恢复按钮状态
                        if (verifyOldPhoneActivity.countdownTimer != null) {
                            verifyOldPhoneActivity.countdownTimer.cancel();
                            verifyOldPhoneActivity.countdownTimer = null;
                        }
                        // Resetting to 60 lets the next successful request start a full countdown
                        // with its toast.
                        verifyOldPhoneActivity.countdown = verifyOldPhoneActivity.countdownTotal;
                        verifyOldPhoneActivity.smsButton.setText(" 获取验证码");
                        verifyOldPhoneActivity.smsButton.setEnabled(true);
                        break;
                    case 19://获取短信验证码失败
                        // The arg1 codes match those in getErrorMessage: number errors go to the
                        // phone label, code errors to the SMS label, and anything else to a
                        // dialog.
                        if (msg.obj != null) {
                            switch (msg.arg1) {
                                case 103106:
                                    verifyOldPhoneActivity.showError(verifyOldPhoneActivity.phoneErrorText, msg.obj.toString());
                                    break;
                                case 103103://手机号码未注册
                                    verifyOldPhoneActivity.showError(verifyOldPhoneActivity.phoneErrorText, msg.obj.toString());
                                    break;
                                case 103108:
                                case 103109:
                                    verifyOldPhoneActivity.showError(verifyOldPhoneActivity.smsErrorText, msg.obj.toString());
                                    break;
                                default:
                                    verifyOldPhoneActivity.errorDialog = new ErrorDialog(verifyOldPhoneActivity.activityContext, msg.obj.toString());
                                    verifyOldPhoneActivity.errorDialog.show();
                                    break;
                            }
                        }
                        // Re-enabled whatever the error, so the user can request again without
                        // waiting for a countdown.
                        verifyOldPhoneActivity.smsButton.setEnabled(true);
                        break;
                    case 20:
                        //验证短信成功，去绑定新手机
                        Intent intent = new Intent();
                        intent.setClass(verifyOldPhoneActivity, BindNewPhoneActivity.class);
                        intent.putExtra("oldmsisdn", verifyOldPhoneActivity.msisdn);
                        // Request code 100 is the only one onActivityResult acts on.
                        verifyOldPhoneActivity.startActivityForResult(intent, 100);
                        break;
                    case 22:
                        //验证短信验证码失败
                        if (msg != null && msg.obj != null) {
                            switch (msg.arg1) {
                                case 103106:
                                    verifyOldPhoneActivity.showError(verifyOldPhoneActivity.phoneErrorText, msg.obj.toString());
                                    break;
                                case 103103://手机号码未注册
                                    verifyOldPhoneActivity.showError(verifyOldPhoneActivity.phoneErrorText, msg.obj.toString());
                                    break;
                                case 103108:
                                case 103109:
                                    verifyOldPhoneActivity.showError(verifyOldPhoneActivity.smsErrorText, msg.obj.toString());
                                    break;
                                default:
                                    verifyOldPhoneActivity.errorDialog = new ErrorDialog(verifyOldPhoneActivity.activityContext, msg.obj.toString());
                                    verifyOldPhoneActivity.errorDialog.show();
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception while updating views is logged and swallowed, so one bad message
                // does not end the looper.
                SdkLogger.error("VerifyOldPhoneActivity", e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves this activity open on the verify step.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Skipped when the activity is already finishing, so the result is not set
                    // twice.
                    if (!isFinishing()) {
                        String msisdn = "";
                        if (data != null) {
                            msisdn = data.getStringExtra("newbindphone");
                        }
                        // The new number is passed back only if it is non-empty and a valid phone
                        // number. The activity finishes either way, so an invalid number ends the
                        // flow without a result.
                        if (!TextUtils.isEmpty(msisdn) && StringUtil.isValidPhone(msisdn)) {
                            Intent intent = new Intent();
                            intent.putExtra("newbindphone", msisdn);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
