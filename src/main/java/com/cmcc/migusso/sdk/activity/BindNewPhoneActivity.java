/*
 * Runs the screen that binds a new phone number to the account in place of the one passed in the
 * "oldmsisdn" extra. Clicking the get-code button validates the number and calls
 * AuthnHelper.getSmsCode. Clicking the submit button validates the number and SMS code and calls
 * AuthnHelper.bindNewPhone. Each network callback turns its JSON result into a Message for
 * MessageHandler, which updates the error labels, dialogs and activity result on the thread that
 * created it. A successful code request starts a one-second Timer whose CountdownTask posts tick
 * (17) and finish (18) messages, and the handler keeps the remainingSeconds counter.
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

import pay.core.ActionReporter;
import pay.core.ErrorDialog;
import pay.core.ReminderDialog;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.StringUtil;
import pay.core.ToastHelper;

import org.json.JSONObject;

/**
 * 绑定新的手机号码
 */
public class BindNewPhoneActivity extends SsoBaseActivity {

    /**
     * Length of the SMS resend countdown in seconds. The handler also compares remainingSeconds
     * against it to spot the first tick, which is the only tick that shows the "code sent" toast.
     */
    private int maxCountdown = 60;

    /**
     * Decremented by the handler on each tick message 17 and reset to maxCountdown on message 18.
     * CountdownTask reads it to choose between posting 17 and posting 18.
     */
    private int remainingSeconds = maxCountdown;

    /**
     * Kept in fields so onDestroy can dismiss whichever dialog is still showing when the activity
     * goes away.
     */
    private ReminderDialog successDialog = null;
    private ErrorDialog errorDialog = null;

    /**
     * Start time of a submit attempt, passed as the start argument to each
     * ActionReporter.reportAuth call for that attempt. It is set back to 0 after a successful
     * bind.
     */
    long submitTime;

    /**
     * Created only after a successful code request. Message 18 cancels it and sets it to null.
     */
    Timer timer;
    private TitleBar titleBar;

    private ClearEditText usernameEditText;
    private ClearEditText smsCodeEditText;

    CircleButton submitButton;

    private CircleButton getSmsButton;

    private TextView usernameErrorView;
    private TextView smsCodeErrorView;
    private TextView messageErrorView;

    /**
     * Number being replaced, read once in initData and passed unchanged to bindNewPhone.
     */
    private String oldMsisdn;

    /**
     * Reread from the input on every button click. The success handler reads this field to build
     * the result extra and the dialog text.
     */
    String newMsisdn;

    MessageHandler handler;

    private String appId2;
    private String appKey2;

    private AuthnHelper authnHelper;

    /**
     * Set by the two text watchers. Submit is enabled only while both are true, and phoneFilled
     * also decides whether a failed code request re-enables the get-code button.
     */
    boolean phoneFilled = false;
    boolean smsCodeFilled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call. initData runs here so authnHelper
        // and handler exist before any click can reach onClick.
        setContentView(ResourceUtil.getLayoutId(activityContext, "sso_activity_bind_new_phone"));
        initData();
        titleBar = (TitleBar) findViewById(ResourceUtil.getViewId(activityContext, "sso_bind_newphone_title_bar"));
        usernameEditText = (ClearEditText) findViewById(ResourceUtil.getViewId(activityContext, "sso_bind_newphone_usernameEt"));
        usernameErrorView = (TextView) findViewById(ResourceUtil.getViewId(activityContext, "sso_bind_newphone_usernameErrorTV"));
        smsCodeEditText = (ClearEditText) findViewById(ResourceUtil.getViewId(activityContext, "sso_bind_newphone_smsCodeEt"));
        getSmsButton = (CircleButton) findViewById(ResourceUtil.getViewId(activityContext, "sso_bind_newphone_getSmsBt"));
        smsCodeErrorView = (TextView) findViewById(ResourceUtil.getViewId(activityContext, "sso_bind_newphone_smsCodeErrorTV"));
        messageErrorView = (TextView) findViewById(ResourceUtil.getViewId(activityContext, "sso_bind_newphone_MessageErrorTV"));
        submitButton = (CircleButton) findViewById(ResourceUtil.getViewId(activityContext, "sso_bind_newphone_Bt"));

        // The back arrow only finishes the activity and leaves whatever result was last set.
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with a code already typed, clearing the phone field makes phoneFilled
                // false, so submit becomes disabled even though smsCodeFilled is still true.
                phoneFilled = !TextUtils.isEmpty(s.toString()); //手机号码不为空
                if (phoneFilled && smsCodeFilled) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        smsCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher, so the submit state always reflects both fields after
                // any edit.
                smsCodeFilled = !TextUtils.isEmpty(s.toString());
                if (phoneFilled && smsCodeFilled) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        // The activity itself handles both buttons, and onClick tells them apart by resource id.
        getSmsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected final void initData() {

        // The app credentials are read from the SdkConfig singleton once and reused for both the
        // code request and the bind request.
        appId2 = SdkConfig.getInstance().appId;
        appKey2 = SdkConfig.getInstance().appKey;
        authnHelper = new AuthnHelper(this);
        // The handler is built here on the thread running onCreate. That makes it the point where
        // callback results re-enter that thread.
        handler = new MessageHandler(this);
        oldMsisdn = getIntent().getStringExtra("oldmsisdn");
    }

    @Override
    protected void onDestroy() {

        // Dismissing before super.onDestroy stops a dialog from staying attached to the window of
        // an activity that is being destroyed.
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // The first branch requests an SMS code. The second submits the bind.
        if (v.getId() == ResourceUtil.getViewId(activityContext, "sso_bind_newphone_getSmsBt")) {
            // Passing a null view clears all three error labels and sets none.
            showError(null, "");
            newMsisdn = usernameEditText.getText().toString();
            //输入手机号码的验证
            if (StringUtil.isEmpty(newMsisdn)) {
                showError(usernameErrorView, "请输入正确的手机号码");
            } else if (!StringUtil.isPhoneNumber(newMsisdn)) {
                showError(usernameErrorView, "请输入正确的手机号码");
            } else {
                if (authnHelper != null) {
                    // Disabled at once to block repeat requests. It is re-enabled by message 18 at
                    // the end of the countdown, or by message 19 on failure if the phone field is
                    // non-empty.
                    getSmsButton.setEnabled(false);
                    TokenListener tl = new TokenListener() {
                        @Override
                        public void onGetTokenComplete(JSONObject object) {
                            // A null response posts 19 with arg1 left at 0. The handler's default
                            // branch therefore shows the generic failure text in an ErrorDialog.
                            if (object == null) {
                                Message message = Message.obtain();
                                message.what = 19;
                                message.obj = new String("获取短信验证码失败");
                                if (handler != null) {
                                    handler.sendMessage(message);
                                }
                            } else {
                                int resultCode = object.optInt("resultCode", -1);
                                // 102000 is treated as success. Any other code travels in arg1 so
                                // the handler can route its text to a label or a dialog.
                                if (resultCode != 102000) {
                                    Message message = Message.obtain();
                                    message.what = 19;
                                    message.arg1 = resultCode;
                                    message.obj = errorMessageFor(resultCode, object);
                                    if (handler != null) {
                                        handler.sendMessage(message);
                                    }
                                } else {
                                    // A daemon timer with delay 0 and period 1000 ms, so the first
                                    // tick arrives at once. Trace: 60 ticks post 17 while
                                    // remainingSeconds runs from 60 down to 1, then the next run
                                    // sees 0 and posts 18.
                                    timer = new Timer(true);
                                    timer.schedule(new CountdownTask(activityContext), 0, 1000);
                                }
                            }
                        }
                    };
                    // The response, or null, comes back through tl, which forwards it to the
                    // handler as a message or starts the countdown.
                    authnHelper.getSmsCode(appId2, appKey2, newMsisdn, "6", tl);
                }
            }
        } else if (v.getId() == ResourceUtil.getViewId(activityContext, "sso_bind_newphone_Bt")) {

            submitTime = System.currentTimeMillis();

            showError(null, "");
            newMsisdn = usernameEditText.getText().toString();
            final String smsCode = smsCodeEditText.getText().toString();
            //输入手机号码的验证
            if (StringUtil.isEmpty(newMsisdn)) {
                showError(usernameErrorView, "请输入正确的手机号码");
            } else if (!StringUtil.isPhoneNumber(newMsisdn)) {
                showError(usernameErrorView, "请输入正确的手机号码");
            } else if (TextUtils.isEmpty(smsCode)) {
                showError(smsCodeErrorView, "请输入正确的短信验证码");
                ActionReporter.reportAuth(newMsisdn, submitTime, System.currentTimeMillis(),
                        ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL, "请输入正确的短信验证码");
            } else if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {
                showError(smsCodeErrorView, "请输入正确的短信验证码");
                smsCodeEditText.requestFocus();
                ActionReporter.reportAuth(newMsisdn, submitTime, System.currentTimeMillis(),
                        ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL, "请输入正确的短信验证码");
            } else {
                if (authnHelper != null) {
                    // The handler dismisses this dialog at the start of every message it
                    // processes, including countdown ticks.
                    showLoadingDialog();
                    TokenListener tl = new TokenListener() {
                        @Override
                        public void onGetTokenComplete(JSONObject object) {
                            // A null response posts 22 without obj. The handler then only sets
                            // RESULT_CANCELED, and the labels stay cleared from the earlier
                            // showError call.
                            if (object == null) {
                                Message message = Message.obtain();
                                message.what = 22;
                                if (handler != null) {
                                    handler.sendMessage(message);
                                }

                                ActionReporter.reportAuth(newMsisdn, submitTime, System.currentTimeMillis(),
                                        ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL,
                                        "请输入正确的短信验证码");
                            } else {
                                int resultCode = object.optInt("resultCode", -1);
                                // These four codes go to message 22, which shows the text in the
                                // general message label. Every other non-success code goes to 21
                                // and is routed by code.
                                if (resultCode == 102220
                                        || resultCode == 102221
                                        || resultCode == 102222
                                        || resultCode == 102102) {

                                    Message message = Message.obtain();
                                    message.what = 22;
                                    String errorString = errorMessageFor(resultCode, object);
                                    message.obj = errorString;
                                    if (handler != null) {
                                        handler.sendMessage(message);
                                    }

                                    ActionReporter.reportAuth(newMsisdn, submitTime, System.currentTimeMillis(),
                                            ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL,
                                            errorString);
                                } else if (resultCode != 102000) {
                                    Message message = Message.obtain();
                                    message.what = 21;
                                    message.arg1 = resultCode;
                                    String errorString = errorMessageFor(resultCode, object);
                                    message.obj = errorString;
                                    if (handler != null) {
                                        handler.sendMessage(message);
                                    }

                                    ActionReporter.reportAuth(newMsisdn, submitTime, System.currentTimeMillis(),
                                            ActionReporter.AuthResult.FAIL, ActionReporter.ActionResult.FAIL,
                                            errorString);
                                } else {
                                    // Success posts 20, which sets RESULT_OK with the new number
                                    // and shows the confirmation dialog.
                                    Message message = Message.obtain();
                                    message.what = 20;
                                    if (handler != null) {
                                        handler.sendMessage(message);
                                    }

                                    ActionReporter.reportAuth(newMsisdn, submitTime, System.currentTimeMillis(),
                                            ActionReporter.AuthResult.SUCCESS, ActionReporter.ActionResult.SUCCESS,
                                            "OK");
                                    submitTime = 0L;
                                }
                            }
                        }
                    };
                    authnHelper.bindNewPhone(appId2, appKey2, oldMsisdn, newMsisdn, smsCode, tl);
                }
            }
        }
    }

    //获取错误描述
    static String errorMessageFor(int resultCode, JSONObject object) {
        String resultString;
        switch (resultCode) {
            case 103106:
                resultString = "请输入正确的手机号码";
                break;
            case 103103:
                resultString = "手机号码未注册";
                break;
            case 103142:
            case 103265:
                resultString = "该手机号码已被其他用户绑定";
                break;
            case 103108:
            case 103109:
                resultString = "请输入正确的短信验证码";
                break;
            default:
                if (object != null) {
                    resultString = object.optString("resultString");
                } else {
                    resultString = null;
                }
                break;
        }

        return resultString;
    }

    /**
     * Clears all three labels before setting one, so at most one error shows at a time.
     */
    private void showError(TextView errorView, String text) {
        messageErrorView.setText("");
        usernameErrorView.setText("");
        smsCodeErrorView.setText("");
        if (errorView != null) {
            errorView.setText(text);
        }
    }


    /**
     * Holds the activity weakly, so a pending message does not keep a destroyed activity alive.
     * The cast in handleMessage assumes the Context passed in is a BindNewPhoneActivity, which is
     * how initData builds it.
     */
    static final class MessageHandler extends Handler {
        WeakReference<Context> activityRef;

        public MessageHandler(Context activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public final void handleMessage(Message message) {

            BindNewPhoneActivity activity = (BindNewPhoneActivity) activityRef.get();
            // Once the activity has been collected, messages are dropped.
            if (null == activity) return;
            try {
                int what = message.what;
                String errorString;
                activity.dismissLoadingDialog();
                switch (what) {
                    case 19: // 获取短信验证码失败
                        if (message.obj != null) {
                            errorString = message.obj.toString();
                            // Codes about the number (103106, 103103, 103142, 103265) go to the
                            // phone label, and codes about the SMS code go to the code label. Any
                            // other code, including arg1 0 from a null response, opens an
                            // ErrorDialog stored for onDestroy.
                            switch (message.arg1) {
                                case 103106:
                                    activity.showError(activity.usernameErrorView, errorString);
                                    break;

                                case 103103:
                                    activity.showError(activity.usernameErrorView, errorString);
                                    break;
                                case 103142:
                                case 103265:
                                    activity.showError(activity.usernameErrorView, errorString);
                                    break;
                                case 103108:
                                case 103109:
                                    activity.showError(activity.smsCodeErrorView, errorString);
                                    break;
                                default:
                                    activity.errorDialog = new ErrorDialog(activity, errorString);
                                    activity.errorDialog.show();
                                    break;
                            }
                        }
                        // The button stays disabled if the user cleared the number while the
                        // request was pending.
                        if (activity.phoneFilled) {
                            activity.getSmsButton.setEnabled(true);
                        }
                        break;
                    case 20: // 绑定成功

                        // Only this branch attaches the "newbindphone" extra. The activity is not
                        // finished here, so the user leaves through the dialog or the back button.
                        Intent intent = new Intent();
                        intent.putExtra("newbindphone", activity.newMsisdn);
                        activity.setResult(RESULT_OK, intent);

                        activity.successDialog = new ReminderDialog(activity, "手机绑定成功",
                                String.format("手机号%s已绑定您的咪咕帐号，今后请使用该手机号登录。", activity.newMsisdn));
                        activity.successDialog.show();
                        break;
                    case 22: // 绑定失败，错误显示在页面上
                        // RESULT_CANCELED is set with no "newbindphone" extra, unlike the success
                        // branch.
                        activity.setResult(RESULT_CANCELED);
                        if (message.obj != null) {
                            activity.showError(activity.messageErrorView, message.obj.toString());
                        }
                        break;
                    case 21: // 绑定失败，按错误码显示
                        if (message.obj != null) {
                            errorString = message.obj.toString();
                            switch (message.arg1) {
                                case 103106:
                                    activity.showError(activity.usernameErrorView, errorString);
                                    break;

                                case 103103:
                                    activity.showError(activity.usernameErrorView, errorString);
                                    break;
                                case 103142:
                                case 103265:
                                    activity.showError(activity.usernameErrorView, errorString);
                                    break;
                                case 103108:
                                case 103109:
                                    activity.showError(activity.smsCodeErrorView, errorString);
                                    break;
                                default:
                                    activity.errorDialog = new ErrorDialog(activity, errorString);
                                    activity.errorDialog.show();
                                    break;
                            }
                        }
                        break;
                    case 17: // 倒计时更新
                        // True only on the first tick after a reset, so the toast appears once per
                        // countdown.
                        if (activity.remainingSeconds == activity.maxCountdown) {
                            ToastHelper toast = new ToastHelper(activity, " 验证码已发送至您的手机，请注意查收");
                            // The toast is placed using the top position of the phone error label.
                            toast.show(activity.usernameErrorView.getTop());
                        }
                        activity.getSmsButton.setText(String.format("%d秒后重新获取", activity.remainingSeconds));
                        activity.remainingSeconds--;
                        // Kept disabled on every tick for the whole countdown.
                        activity.getSmsButton.setEnabled(false);
                        break;
                    case 18: // 倒计时结束
                        if (activity.timer != null) {
                            // Cancelling stops further CountdownTask runs. Setting the field to
                            // null lets the next successful request create a fresh timer.
                            activity.timer.cancel();
                            activity.timer = null;
                        }
                        // Resetting to the maximum lets the next countdown start at 60 and show
                        // the toast again.
                        activity.remainingSeconds = activity.maxCountdown;
                        activity.getSmsButton.setText(" 获取验证码");
                        activity.getSmsButton.setEnabled(true);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception while handling a message is logged and swallowed, so the handler
                // keeps processing later messages.
                SdkLogger.error("BindNewPhoneActivity", e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Runs on the timer's background thread. It touches no views and only reads remainingSeconds
     * and posts messages, leaving all view updates and the decrement to MessageHandler.
     */
    final static class CountdownTask extends TimerTask {

        WeakReference<Context> activityRef = null;

        public CountdownTask(Context activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public final void run() {

            BindNewPhoneActivity activity = (BindNewPhoneActivity) activityRef.get();
            if (null == activity) return;
            // Posts 17 while seconds remain and 18 once the counter reaches 0. Each run re-checks
            // the counter because the decrement happens later, on the handler's thread.
            if ((activity.remainingSeconds) > 0) {
                if (activity.handler != null) {
                    activity.handler.sendEmptyMessage(17);
                }
            } else {
                if (activity.handler != null) {
                    activity.handler.sendEmptyMessage(18);
                }
            }
        }
    }
}
