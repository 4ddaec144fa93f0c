/*
 * Runs an account upgrade screen where a user whose account name arrives in the launching intent
 * sets a new password and can then log in with it. initData reads shared settings from the
 * SdkConfig singleton and creates the handler, and onCreate wires the views. The upgrade button
 * checks the input and calls upgradeUser, and its listener turns each server reply into a Message
 * that UpgradeHandler handles on the looper it was created on. On success a dialog offers login
 * with the new password through getAccessTokenByCondition, and TokenThread parses the returned
 * token off that looper before posting SHOW_SUCCESS or SHOW_LOGINFAIL back. The handler, key
 * handling, title bar and lifecycle methods all write showLeaveToast, which decides whether
 * onPause shows a leave notice.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.lang.ref.WeakReference;

import pay.core.ErrorDialog;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.StringUtil;
import pay.core.UpgradeFailDialog;
import pay.core.UpgradeSuccessDialog;

import org.json.JSONObject;

/**
 * 帐号升级界面
 */
public class UpgradeUserActivity extends SsoBaseActivity{
    /**
     * One shared label for validation errors and the live password-strength hint; showError always
     * blanks it and turns it red before writing any new text.
     */
    TextView errorText;
    AuthnHelper authnHelper;
    TokenProcess tokenProcess;
    /**
     * Assigned only in initData from the "USER_NAME" intent extra; the upgrade button does nothing
     * unless it is a phone number or an email address.
     */
    String userName;
    /**
     * Set from the edit box each time the upgrade button is pressed; the success dialog's login
     * reuses this value, not whatever the box holds later.
     */
    String newPassword;
    CircleButton upgradeButton;
    PasswordEditText newPasswordEdit;
    // 通知外部升级结果
    private BoolCallBack loginCallback;
    private TextView userNameText;
    /**
     * Recomputed on every text change and used only to enable or disable the upgrade button.
     */
    boolean hasText = false;
    private TitleBar titleBar;
    /**
     * onResume sets this to true, while the back and home keys, the title-bar back button and both
     * login outcomes in the handler set it to false, so only other ways of leaving show the toast.
     */
    boolean showLeaveToast = true; //离开界面的提示
    /**
     * Copied from SdkConfig.isolated; once a login reply arrives, the loading dialog's
     * cancelability is reset to this value.
     */
    boolean loginFlag = false;
    /**
     * These three dialogs are kept in fields so that onDestroy can dismiss any that are still
     * showing.
     */
    private UpgradeFailDialog loadingDialog3 = null; // 失败提示
    private ErrorDialog tipDialog = null;
    private UpgradeSuccessDialog retryDialog = null; // 升级成功
    /**
     * 升级异常提示
     */
    private static final int SHOW_UPGRADE_ERROR = 20;
    /**
     * 升级成功
     */
    private static final int SHOW_UPGRADE_OK = 21;
    /**
     * 登录失败提示
     */
    private static final int SHOW_LOGINFAIL = 22;
    /**
     * 登录成功
     */
    private static final int SHOW_SUCCESS = 23;
    /**
     * UI处理消息的handler
     */
    UpgradeHandler handler = null;

    /**
     * Static nested class that holds the activity through a WeakReference, so queued messages
     * don't keep a finished screen alive. A collected activity makes handleMessage a no-op.
     * Handler's no-argument constructor binds to the looper of the thread that builds it, which is
     * the thread that runs initData.
     */
    static final class UpgradeHandler extends Handler
    {
        WeakReference<Context> activityRef = null;

        public UpgradeHandler(Context activity)
        {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Reads the message fields before the activity lookup, so every branch below uses
            // these local copies.
            int msgWhat = msg.what;
            Object msgObj = msg.obj;
            // The cast holds because the only construction, in initData, passes this activity.
            final UpgradeUserActivity activity = ((UpgradeUserActivity) activityRef.get());
            if (activity != null) {
                // Any exception while showing dialogs or finishing is logged here and never
                // reaches the looper.
                try {
                    switch (msgWhat)
                    {
                        // Posted once the token has been processed; closes the spinner and leaves
                        // without the toast.
                        case SHOW_SUCCESS: {
                            activity.showLeaveToast = false;
                            activity.dismissLoadingDialog();
                            activity.finish();
                            break;
                        }
                        // A null obj, as sent by TokenThread when tokenProcess is missing, or a
                        // testMode set by the cancel listener skips the error dialog, so a
                        // cancelled login just closes the screen. Any dialog that is shown is
                        // dismissed by onDestroy if still open.
                        case SHOW_LOGINFAIL:
                            activity.showLeaveToast = false;
                            activity.dismissLoadingDialog();
                            if (msgObj != null && !SdkConfig.getInstance().testMode) {
                                activity.tipDialog = new ErrorDialog(activity, msgObj.toString());
                                activity.tipDialog.show();
                            }
                            activity.finish();
                            break;
                        // Keeps the screen open. arg1 carries the server resultCode, which stays 0
                        // when the reply was null because Message.obtain clears it. The two codes
                        // below put the text inline under errorText. Every other code opens
                        // UpgradeFailDialog and leaves the message text unused. The outside
                        // callback gets false in all cases, even when obj is null.
                        case SHOW_UPGRADE_ERROR:
                            activity.dismissLoadingDialog();
                            if (msgObj != null) {
                                String message = msgObj.toString();
                                switch (msg.arg1) {
                                    case 103131: //密码过于简单
                                    case 103266 : //  密码格式错误
                                        activity.showError(activity.errorText, message);
                                        break;
                                    default:
                                        activity.loadingDialog3 = new UpgradeFailDialog(activity.activityContext);
                                        activity.loadingDialog3.show();
                                        break;
                                }
                            }
                            if (activity.loginCallback != null) {
                                activity.loginCallback.callback(false);
                            }
                            break;
                        // Clears any error and shows the success dialog, whose callback runs the
                        // login. loginCallback gets true as soon as the dialog appears, before any
                        // login is tried.
                        case SHOW_UPGRADE_OK: {
                            activity.dismissLoadingDialog();
                            activity.showError(null, ""); //消除错误
                            activity.retryDialog = new UpgradeSuccessDialog(activity);
                            activity.retryDialog.callback = new ICallBack() {
                                @Override
                                public void callback() { // 使用新密码登录
                                    // Checks again because newPassword is a field the button
                                    // handler can overwrite. The upgrade path only gets here with
                                    // a non-empty value.
                                    if (TextUtils.isEmpty(activity.newPassword)) {
                                        activity.showError(activity.errorText, "请输入登录密码");
                                    } else if (activity.authnHelper != null) {
                                        activity.showLoadingDialog();
                                        // The spinner cannot be cancelled while the token request
                                        // is pending. The listener below only fires after
                                        // onGetTokenComplete makes it cancelable again, and only
                                        // if loginFlag is true.
                                        activity.setDialogCancelable(false);
                                        activity.loadingDialog.setOnCancelListener(
                                                new android.content.DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(android.content.DialogInterface dialog) {
                                                        // Setting the shared testMode makes TokenThread skip
                                                        // its result and makes SHOW_LOGINFAIL finish with no
                                                        // dialog. For example, cancelling during token
                                                        // parsing leads to one silent finish. This class
                                                        // never sets the flag back to false.
                                                        SdkConfig.getInstance().testMode = true;
                                                        activity.tokenProcess.loginCancel(true); // 取消登录
                                                        Message msg = Message.obtain();
                                                        msg.what = SHOW_LOGINFAIL;
                                                        if (activity.handler != null) {
                                                            activity.handler.sendMessage(msg);
                                                        }
                                                    }
                                                });
                                        // Asks for a token with the account name and the newly set
                                        // password, and the other arguments are passed through
                                        // unchanged.
                                        activity.authnHelper.getAccessTokenByCondition(activity.appId, activity.appKey, 2, activity.userName,
                                                activity.newPassword, new TokenListener() {
                                            @Override
                                            public void onGetTokenComplete(JSONObject json) {
                                                // Puts back the configured cancelability before any
                                                // result handling, so the user can cancel while
                                                // TokenThread is still running.
                                                activity.setDialogCancelable(activity.loginFlag);
                                                if (json == null) {
                                                    Message msg = Message.obtain();
                                                    msg.what = SHOW_LOGINFAIL;
                                                    msg.obj = new String("登录失败");
                                                    activity.handler.sendMessage(msg);
                                                } else {
                                                    SdkLogger.debug("UpgradeUserActivity", "json : " + json.toString());
                                                    String token = null;
                                                    // A missing resultCode reads as -1, and any value
                                                    // other than 102000 counts as a failure whose server
                                                    // resultString is shown.
                                                    int ret = json.optInt("resultCode", -1);
                                                    if (ret != 102000) {
                                                        Message msg = Message.obtain();
                                                        msg.what = SHOW_LOGINFAIL;
                                                        msg.obj = json.optString("resultString");
                                                        if (activity.handler != null) {
                                                            activity.handler.sendMessage(msg);
                                                        }
                                                    } else {
                                                        // A missing token gives null and an empty one gives
                                                        // "". Both count as failure, so only a real token
                                                        // reaches TokenThread.
                                                        token = json.optString("token", null);
                                                        if (TextUtils.isEmpty(token)) {
                                                            Message msg = Message.obtain();
                                                            msg.what = SHOW_LOGINFAIL;
                                                            msg.obj = new String("token为空");
                                                            if (activity.handler != null) {
                                                                activity.handler.sendMessage(msg);
                                                            }
                                                        } else {
                                                            // Parsing runs on its own thread, and its outcome
                                                            // comes back only through the handler.
                                                            new TokenThread(activity, token).start();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            };
                            activity.retryDialog.show();
                            if (activity.loginCallback != null) {
                                activity.loginCallback.callback(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    SdkLogger.error("UpgradeUserActivity", e.getLocalizedMessage(), e);
                }
            }
        }
    }
    final void showError(TextView textView, String message) {
        errorText.setText("");
        errorText.setTextColor(Color.RED);
        if (textView != null) {
            textView.setText(message);
        }
    }
    /**
     * Worker thread that runs tokenProcess.parseToken off the handler's looper and reports back
     * with SHOW_SUCCESS or SHOW_LOGINFAIL. Like the handler, it holds the activity only weakly.
     */
    static final class TokenThread extends Thread {
        private WeakReference<Context> activityRef = null;
        private String token;
        public TokenThread(Context activity, String token) {
            super();
            activityRef = new WeakReference<Context>(activity);
            this.token = token;
        }

        @Override
        public void run() {
            // The activity may have been collected before the thread runs, and then nothing is
            // reported.
            final UpgradeUserActivity activity = ((UpgradeUserActivity) activityRef.get());
            if (activity == null) {
                return;
            }
            JSONObject json = null;
            if (activity.tokenProcess == null) {
                SdkLogger.debug("UpgradeUserActivity", "mTokenProcess is null");
                // Sends an empty message with a null obj, so the handler finishes without an error
                // dialog.
                activity.handler.sendEmptyMessage(SHOW_LOGINFAIL);
            } else {
                // Parsing happens here on the worker thread, not on the handler's looper.
                json = activity.tokenProcess.parseToken(token);
                // When the parse gives null or testMode is set, nothing is posted. In the testMode
                // case the cancel listener has already posted SHOW_LOGINFAIL.
                if (json != null && !SdkConfig.getInstance().testMode) {
                    SdkLogger.debug("UpgradeUserActivity", json.toString());
                    boolean result = json.optBoolean("result");
                    int errorCode = json.optInt("errorCode");
                    String errorString = json.optString("errorString");
                    // afterLogin gets the parsed result on both branches: before SHOW_SUCCESS on
                    // success, and after the failure message has been queued otherwise.
                    if (result) {
                        activity.tokenProcess.afterLogin(json);
                        if (activity.handler != null) {
                            activity.handler.sendEmptyMessage(SHOW_SUCCESS);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = SHOW_LOGINFAIL;
                        // An empty errorString falls back to a fixed failure text, so the handler
                        // always has something to show.
                        if (!TextUtils.isEmpty(errorString)) {
                            msg.obj = errorString;
                        } else {
                            msg.obj = new String("登录失败");
                        }
                        if (activity.handler != null) {
                            activity.handler.sendMessage(msg);
                        }
                        activity.tokenProcess.afterLogin(json);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name through ResourceUtil, so these names
        // must exist in the host app's resources.
        this.setContentView(ResourceUtil.getLayoutId(this, "sso_activity_upgradeuser"));
        titleBar = (TitleBar) findViewById(ResourceUtil.getViewId(this, "sso_upgrade_title_bar"));
        userNameText = (TextView) findViewById(ResourceUtil.getViewId(this, "sso_upgrade_user_tv"));
        newPasswordEdit = (PasswordEditText) findViewById(ResourceUtil.getViewId(this, "sso_upgrade_newpwd_edt"));
        errorText = (TextView) findViewById(ResourceUtil.getViewId(this, "sso_upgrade_newpwd_errtv"));
        upgradeButton = (CircleButton) findViewById(ResourceUtil.getViewId(this, "sso_upgrade_btn"));
        // 帐号
        if (!TextUtils.isEmpty(userName)) {
            userNameText.setText(userName);
        }
        // Stays disabled until afterTextChanged sees a non-empty password.
        upgradeButton.setEnabled(false);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving on purpose through the title bar should not trigger the toast in
                // onPause.
                showLeaveToast = false; // 不显示离开提示
                finish();
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPassword = newPasswordEdit.getText().toString(); // 新密码
                // An empty account only logs a warning and shows the user nothing.
                if (TextUtils.isEmpty(userName)) {
                    SdkLogger.warn("帐号为空");
                } else if (StringUtil.isPhoneNumber(userName) || StringUtil.isEmail(userName)) {
                    // An empty password and one rejected by isValidPassword show the same hint and
                    // give the box focus.
                    if (TextUtils.isEmpty(newPassword)) {
                        showError(errorText, "请输入6-16位数字、字母和特殊字符");
                        newPasswordEdit.requestFocus();
                    } else if (!StringUtil.isValidPassword(newPassword)) {
                        showError(errorText, "请输入6-16位数字、字母和特殊字符");
                        newPasswordEdit.requestFocus();
                    } else {
                        showError(null, ""); // 清除错误提示
                        // When authnHelper is null the click does nothing at all. initData is the
                        // only place that assigns it.
                        if (authnHelper != null) {
                            showLoadingDialog();
                            setDialogCancelable(false);
                            // The listener only builds and posts Messages, so all UI work happens
                            // in UpgradeHandler whatever thread it is called on.
                            authnHelper.upgradeUser(appId, appKey, userName, newPassword,
                                    new TokenListener() {
                                        @Override
                                        public void onGetTokenComplete(JSONObject json) {
                                            if (json == null) {
                                                Message msg = Message.obtain();
                                                msg.what = SHOW_UPGRADE_ERROR;
                                                msg.obj = new String("升级失败");
                                                if (handler != null) {
                                                    handler.sendMessage(msg);
                                                }
                                            } else {
                                                // A missing resultCode reads as -1, and only 102000
                                                // means the upgrade succeeded.
                                                int ret = json.optInt("resultCode", -1);
                                                if (ret != 102000) {
                                                    Message msg = Message.obtain();
                                                    msg.what = SHOW_UPGRADE_ERROR;
                                                    // The handler uses arg1 to choose between inline
                                                    // text and the failure dialog.
                                                    msg.arg1 = ret;
                                                    String errorMsg = "";
                                                    // Four known codes map to local text and every other
                                                    // code keeps errorMsg empty. For example, 103106
                                                    // gets the local phone-number text, while an
                                                    // unlisted code such as 999 falls through to the
                                                    // server's resultString below.
                                                    switch (ret) {
                                                        case 103106: // 手机号码格式错误
                                                            errorMsg = "请输入正确的手机号码";
                                                            break;
                                                        case 103103: // 未注册
                                                            errorMsg = "   手机号码未注册";
                                                            break;
                                                        case 103131: // 密码过于简单
                                                            errorMsg = " 您的密码过于简单";
                                                            break;
                                                        case 103266: // 密码格式错误
                                                            errorMsg = "请输入6-16位数字、字母和特殊字符";
                                                            break;
                                                    }
                                                    if (TextUtils.isEmpty(errorMsg)) {
                                                        msg.obj = json.optString("resultString");
                                                    } else {
                                                        msg.obj = errorMsg;
                                                    }
                                                    if (handler != null) {
                                                        handler.sendMessage(msg);
                                                    }
                                                } else {
                                                    // Success posts a message with no payload. The
                                                    // handler then shows the dialog that offers login.
                                                    Message msg = Message.obtain();
                                                    msg.what = SHOW_UPGRADE_OK;
                                                    if (handler != null) {
                                                        handler.sendMessage(msg);
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                } else {
                    SdkLogger.warn("帐号格式不正确");
                }
            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button; the full format check waits until the
                // click.
                hasText = (!TextUtils.isEmpty(s.toString())) ? true : false;
                if (hasText) {
                    upgradeButton.setEnabled(true); // 密码不为空时可以升级
                } else {
                    upgradeButton.setEnabled(false);
                }
                // Below six characters the hint is blank. From six on, getPasswordStrength values
                // 0, 1 and 2 map to weak, medium and strong in black, which sets them apart from
                // red errors. Any other value leaves the previous text, for example "abc12" shows
                // nothing and "abc123" shows whichever level the helper returns.
                if (s.toString().length() < 6) {
                    errorText.setText("");
                    errorText.setTextColor(Color.RED);
                } else {
                    int pwdtype = StringUtil.getPasswordStrength(s.toString());
                    if (pwdtype == 0) {
                        errorText.setText(" 密码强度：弱");
                        errorText.setTextColor(Color.BLACK);
                    } else if (pwdtype == 1) {
                        errorText.setText("密码强度：中");
                        errorText.setTextColor(Color.BLACK);
                    } else if (pwdtype == 2) {
                        errorText.setText("密码强度：强");
                        errorText.setTextColor(Color.BLACK);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Resets the flag on each return to the foreground, so a later pause caused by something
        // else, such as another app, shows the toast.
        showLeaveToast = true; // 显示离开提示
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event counts, because repeats have a non-zero repeat count. The key
        // still goes on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                && event.getRepeatCount() == 0) {
            showLeaveToast = false; // 不显示离开提示
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (showLeaveToast) {
            // Uses the application context so the toast is not tied to this activity's window.
            Toast.makeText(getApplicationContext(), "您已离开帐号升级界面", Toast.LENGTH_SHORT).show();
        }
        super.onPause();
    }

    /**
     * Empty override. All clicks go to the anonymous listeners set up in onCreate.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing, because the handler can call finish right after
        // showing an error dialog.
        if (loadingDialog3 != null && loadingDialog3.isShowing()) {
            loadingDialog3.dismiss();
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
    }

    @Override
    protected final void initData() {
        //  获取用户传递过来的值
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appKey;
        authnHelper = new AuthnHelper(this);
        handler = new UpgradeHandler(this);
        tokenProcess = SdkConfig.getInstance().tokenProcess;
        loginCallback = SdkConfig.getInstance().verifyCallback;
        loginFlag = SdkConfig.getInstance().isolated;
        userName = this.getIntent().getStringExtra("USER_NAME");
    }

    /**
     * Handles a login result the same way as TokenThread.run, including calling afterLogin on
     * failure. Unlike TokenThread, it does not check testMode, and a null json is reported with
     * its own error text.
     */
    @Override
    protected final void handleAsyncResult(JSONObject json) {
        if (json == null) {
            Message msg = Message.obtain();
            msg.what = SHOW_LOGINFAIL;
            msg.obj = new String("登录出错");
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } else {
            SdkLogger.debug("UpgradeUserActivity handleAsyncResult", json.toString());
            boolean result = json.optBoolean("result");
            int errorCode = json.optInt("errorCode");
            String errorString = json.optString("errorString");
            // A true result hands json to afterLogin and then closes the screen through
            // SHOW_SUCCESS.
            if (result) {
                tokenProcess.afterLogin(json);
                if (handler != null) {
                    handler.sendEmptyMessage(SHOW_SUCCESS);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = SHOW_LOGINFAIL;
                // An empty errorString falls back to a fixed failure text, so the handler always
                // has a message for its error dialog.
                if (!TextUtils.isEmpty(errorString)) {
                    msg.obj = errorString;
                } else {
                    msg.obj = new String("登录失败");
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                // afterLogin also gets the failed result, after the failure message has been
                // queued.
                tokenProcess.afterLogin(json);
            }
        }
    }
}
