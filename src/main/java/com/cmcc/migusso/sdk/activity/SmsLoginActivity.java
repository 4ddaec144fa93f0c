/*
 * Runs a sign-in screen that takes a phone number and an SMS code. Two text watchers enable the
 * login button only while both fields have text, and the get-code button only while the number
 * field has text and no countdown is running. onClick checks the input and calls AuthnHelper. Its
 * callbacks and a one-second Timer report countdown ticks and errors by posting numbered messages
 * (17 tick, 18 countdown end, 19 code error, 20 login error) to ResultHandler, which updates the
 * views. A returned token is parsed on TokenParseThread by the shared TokenProcess, and a true
 * result finishes the activity with RESULT_OK.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import pay.core.ActionReporter;
import pay.core.NetworkUtil2;
import pay.core.ErrorDialog;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.StringUtil;

import org.json.JSONObject;

/**
 * 该类主要是通过手机验证码登录
 */
public class SmsLoginActivity extends SsoBaseActivity implements
        View.OnTouchListener {

    private TitleBar titleBar;
    ClearEditText usernameEdit;
    private ClearEditText smsCodeEdit;
    CircleButton getSmsButton;
    CircleButton loginButton;
    private TextView usernameErrorText;
    private TextView smsCodeErrorText;

    // 输入框是否非空
    boolean phoneValid = false;
    boolean smsCodeValid = false;

    /**
     * Holds the error dialog that ResultHandler created most recently; each new error replaces the
     * reference, and onDestroy dismisses only the dialog still referenced here.
     */
    private ErrorDialog mEditErrorDialog = null;

    // 倒计时计数器
    int maxCounter = 60;
    /**
     * counter stays at maxCounter until a countdown starts; the username watcher and ResultHandler
     * case 18 compare the two to decide whether the get-code button may be enabled.
     */
    int counter = maxCounter;
    /**
     * Read from the input on each button tap; package-visible so TokenParseThread can pass it to
     * ActionReporter.
     */
    String phoneNumber;
    private String smsCode;

    // onPause 时是否提示“您已离开登录界面”
    boolean exitFlag = true;

    // 登录请求返回后，登录对话框是否可取消
    boolean autoLoginFlag = false;

    /**
     * Set to null in onDestroy; both button branches check it, so a tap after that sends no
     * request.
     */
    private AuthnHelper authnHelper;
    TokenProcess tokenProcess;
    /**
     * Created in initData, which the base onCreate calls before this class inflates its layout; it
     * holds the activity only weakly.
     */
    ResultHandler resultHandler;

    /**
     * Set at each login tap and passed as the start time to every auth and login report for that
     * attempt; TokenParseThread resets it to 0 after a failed parse.
     */
    long login_start_time;
    /**
     * Daemon timer that drives the resend countdown; it is replaced on each successful code
     * request and cancelled by ResultHandler case 18 or by onDestroy.
     */
    Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "sso_activity_smslogin"));
        // Shows the soft keyboard whenever this window gets input focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        titleBar = (TitleBar) findViewById(ResourceUtil.getViewId(this, "sso_smslogin_title_bar"));
        usernameEdit = (ClearEditText) findViewById(ResourceUtil.getViewId(this, "sso_smslogin_username_edt"));
        smsCodeEdit = (ClearEditText) findViewById(ResourceUtil.getViewId(this, "sso_smslogin_smscode_edt"));
        getSmsButton = (CircleButton) findViewById(ResourceUtil.getViewId(this, "sso_smsmlogin_getsms_btn"));
        loginButton = (CircleButton) findViewById(ResourceUtil.getViewId(this, "sso_smsmlogin_login_btn"));
        usernameErrorText = (TextView) findViewById(ResourceUtil.getViewId(this, "sso_smslogin_username_errtv"));
        smsCodeErrorText = (TextView) findViewById(ResourceUtil.getViewId(this, "sso_smslogin_smscode_errtv"));

        // Both buttons start disabled; the text watchers enable them once their fields have text.
        getSmsButton.setEnabled(false);
        loginButton.setEnabled(false);

        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and clears exitFlag before finishing, so onPause does not
                // show the leaving toast for this intended exit.
                InputMethodManager m = (InputMethodManager) getSystemService("input_method");
                if (m.isActive()) {
                    m.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
                }
                exitFlag = false;
                finish();
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Any edit clears both inline error messages.
                showError(null, "");
                phoneValid = !TextUtils.isEmpty(s.toString());
                // During a countdown, for example with counter at 42, typing leaves the button
                // disabled, so only ResultHandler case 18 can turn it back on.
                if (phoneValid && counter == maxCounter) {
                    getSmsButton.setEnabled(true);
                } else {
                    getSmsButton.setEnabled(false);
                }
                if (phoneValid && smsCodeValid) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                showError(null, "");
                smsCodeValid = !TextUtils.isEmpty(s.toString());
                if (phoneValid && smsCodeValid) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        // The activity itself handles clicks on both buttons (onClick) and touches on both fields
        // (onTouch).
        getSmsButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        usernameEdit.setOnTouchListener(this);
        smsCodeEdit.setOnTouchListener(this);
    }

    @Override
    protected void onResume() {
        // Turns the toast back on each time the screen returns to the foreground, since back, home
        // and a finished login turn it off.
        exitFlag = true;
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a key press counts; a repeat from a held key (getRepeatCount
        // above 0) leaves exitFlag unchanged.
        if ((KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_HOME == keyCode) && event.getRepeatCount() == 0) {
            exitFlag = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // A pause while exitFlag is still true, for example when another app comes to the front,
        // shows the toast saying the user has left the login screen.
        if (exitFlag) {
            Toast.makeText(getApplicationContext(), "您已离开登录界面", Toast.LENGTH_SHORT).show();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the helper null, later taps skip their requests. Removing pending messages and
        // cancelling the timer stops queued ticks or errors from reaching the destroyed screen.
        authnHelper = null;
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mEditErrorDialog != null && mEditErrorDialog.isShowing()) {
            mEditErrorDialog.dismiss();
        }
    }

    @Override
    protected final void initData() {
        // Runs inside SsoBaseActivity.onCreate, before setContentView and before activityContext
        // is set, so it must not touch views. If appId or appKey is empty here, the base class can
        // fill them from saved state afterwards.
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appKey;
        authnHelper = new AuthnHelper(this);
        resultHandler = new ResultHandler(this);
        tokenProcess = SdkConfig.getInstance().tokenProcess;
        // Decides whether the loading dialog becomes cancelable once a login response arrives.
        autoLoginFlag = SdkConfig.getInstance().isolated;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching either field clears the inline errors; returning false lets the field still
        // handle the touch for focus and cursor.
        showError(null, "");
        return false;
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by resource name on every tap and compared with the clicked
        // view's id.
        if (v.getId() == ResourceUtil.getViewId(this, "sso_smsmlogin_getsms_btn")) {
            // When NetworkUtil2.isRapidCall returns true, the tap does nothing.
            if (!NetworkUtil2.isRapidCall()) {
                showError(null, "");
                phoneNumber = usernameEdit.getText().toString();
                // An empty number and a malformed number both get the same inline message under
                // the number field, and no request is sent.
                if (StringUtil.isEmpty(phoneNumber)) {
                    showError(usernameErrorText, "请输入正确的手机号码");
                } else if (!StringUtil.isPhoneNumber(phoneNumber)) {
                    showError(usernameErrorText, "请输入正确的手机号码");
                } else {
                    if (authnHelper != null) {
                        // Disabled before the request so it cannot be tapped twice. ResultHandler
                        // case 19 enables it again after a failure; after a success the countdown
                        // keeps it disabled.
                        getSmsButton.setEnabled(false);
                        authnHelper.getSmsCode(appId, appKey, phoneNumber, "3", new TokenListener() {
                            @Override
                            public void onGetTokenComplete(JSONObject json) {
                                // A null response is posted as a code error with arg1 left at 0,
                                // which ResultHandler shows through its default dialog branch.
                                if (json == null) {
                                    Message msg = Message.obtain();
                                    // 19: 获取验证码出错
                                    msg.what = 19;
                                    msg.obj = new String("获取短信验证码失败");
                                    if (resultHandler != null) {
                                        resultHandler.sendMessage(msg);
                                    }
                                } else {
                                    int result = json.optInt("resultCode", -1);
                                    // 102000 is the only result code treated as success, here and
                                    // in the login callback.
                                    if (result == 102000) {
                                        // A new Timer is created on every successful request; a
                                        // timer still running is cancelled first, so only one
                                        // counts down at a time.
                                        if (mTimer != null) {
                                            mTimer.cancel();
                                        }
                                        mTimer = new Timer(true);
                                        // Fires at once and then every 1000 ms, and each tick only
                                        // posts a message. ResultHandler shows counter and then
                                        // decrements it, so the first tick shows 60 and leaves 59.
                                        // Once counter reaches 0, the next tick posts 18, which
                                        // stops the timer and sets counter back to 60.
                                        mTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                if (counter > 0) {
                                                    if (resultHandler != null) {
                                                        // 17: 倒计时
                                                        resultHandler.sendEmptyMessage(17);
                                                    }
                                                } else {
                                                    if (resultHandler != null) {
                                                        // 18: 倒计时结束
                                                        resultHandler.sendEmptyMessage(18);
                                                    }
                                                }
                                            }
                                        }, 0, 1000);
                                    } else {
                                        Message msg = Message.obtain();
                                        msg.what = 19;
                                        msg.arg1 = result;
                                        // Known codes get local text; other codes fall back to the
                                        // server's resultString. For example, 102101 maps to an
                                        // empty string, so resultString is posted, but
                                        // ResultHandler then shows its own network text for that
                                        // code.
                                        String s = getErrorMessage(result);
                                        if (TextUtils.isEmpty(s)) {
                                            msg.obj = json.optString("resultString");
                                        } else {
                                            msg.obj = s;
                                        }
                                        if (resultHandler != null) {
                                            resultHandler.sendMessage(msg);
                                        }
                                    }

                                }
                            }
                        });
                    }

                }
            }
        } else if (v.getId() == ResourceUtil.getViewId(this, "sso_smsmlogin_login_btn")) {
            // Start time of this attempt, used by every report below.
            login_start_time = System.currentTimeMillis();
            // 隐藏所有的错误提示
            showError(null, "");
            phoneNumber = usernameEdit.getText().toString();
            smsCode = smsCodeEdit.getText().toString();

            // The checks stop at the first failure, in this order: empty number, malformed number,
            // empty code, and code shorter than 6 characters. A 5-digit code, for example, is
            // rejected locally and reported as a failed auth without any network call. Number
            // failures are not reported.
            if (StringUtil.isEmpty(phoneNumber)) {
                showError(usernameErrorText, "请输入正确的手机号码");
            } else if (!StringUtil.isPhoneNumber(phoneNumber)) {
                showError(usernameErrorText, "请输入正确的手机号码");
            } else if (TextUtils.isEmpty(smsCode)) {
                showError(smsCodeErrorText, "短信验证码错误");
                ActionReporter.reportAuth(phoneNumber, login_start_time, System.currentTimeMillis(),
                        ActionReporter.AuthResult.FAIL,
                        ActionReporter.ActionResult.FAIL, "短信验证码输入有误");
            } else if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {
                showError(smsCodeErrorText, "短信验证码错误");
                smsCodeEdit.requestFocus();
                ActionReporter.reportAuth(phoneNumber, login_start_time, System.currentTimeMillis(),
                        ActionReporter.AuthResult.FAIL,
                        ActionReporter.ActionResult.FAIL, "短信验证码输入有误");
            } else if (authnHelper != null) {
                // If a loading dialog already exists, it keeps its earlier text, since the base
                // class builds a dialog only when there is none.
                showLoadingDialogWithMessage("登录中");
                // 登录请求期间对话框不可取消
                setDialogCancelable(false);
                // Cancelling sets SdkConfig.testMode, which makes TokenParseThread drop a parse
                // result that arrives later, and tells TokenProcess that the login was cancelled.
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SdkConfig.getInstance().testMode = true;
                        tokenProcess.loginCancel(true);
                    }
                });
                authnHelper.getAccessTokenByCondition(appId, appKey, 3, phoneNumber, smsCode, new TokenListener() {

                    @Override
                    public void onGetTokenComplete(JSONObject json) {
                        // Once any response arrives, whether the dialog can be cancelled follows
                        // the isolated setting read in initData.
                        setDialogCancelable(autoLoginFlag);
                        if (json == null) {
                            Message msg = Message.obtain();
                            // 20: 登录出错
                            msg.what = 20;
                            msg.obj = new String("登录失败");
                            if (resultHandler != null) {
                                resultHandler.sendMessage(msg);
                            }
                            ActionReporter.reportAuth(
                                    phoneNumber,
                                    login_start_time,
                                    System.currentTimeMillis(),
                                    ActionReporter.AuthResult.FAIL,
                                    ActionReporter.ActionResult.FAIL, "登录失败");
                        } else {
                            int result = json.optInt("resultCode", -1);
                            // 响应中含有 token，只记录结果码
                            SdkLogger.debug("SmsLoginActivity", "resultCode : " + result);
                            // A non-success code gets its text in the same way as the code
                            // request, and the posted text is also sent as the reason of a failed
                            // auth report.
                            if (result != 102000) {
                                Message msg = Message.obtain();
                                msg.what = 20;
                                msg.arg1 = result;
                                String s = getErrorMessage(result);
                                if (TextUtils.isEmpty(s)) {
                                    msg.obj = json.optString("resultString");
                                } else {
                                    msg.obj = s;
                                }
                                if (resultHandler != null) {
                                    resultHandler.sendMessage(msg);
                                }
                                ActionReporter.reportAuth(
                                        phoneNumber,
                                        login_start_time,
                                        System.currentTimeMillis(),
                                        ActionReporter.AuthResult.FAIL,
                                        ActionReporter.ActionResult.FAIL,
                                        String.valueOf(msg.obj));
                            } else {
                                // A success code without a token is posted as a login error.
                                String token = json.optString("token", null);
                                if (TextUtils.isEmpty(token)) {
                                    Message msg = Message.obtain();
                                    msg.what = 20;
                                    msg.obj = new String("token为空");
                                    if (resultHandler != null) {
                                        resultHandler.sendMessage(msg);
                                    }
                                } else {
                                    // Parsing runs off the main thread; the thread holds the
                                    // activity weakly and completes the login itself.
                                    new TokenParseThread(SmsLoginActivity.this,
                                            token).start();
                                }
                            }
                        }
                        // Sent for every response, whether null, failed or successful, after the
                        // reports made in each branch.
                        ActionReporter.reportLogin(phoneNumber, ActionReporter.LoginType.SMSLOGIN,
                                ActionReporter.ActionTypes.DEFAULT, login_start_time, System.currentTimeMillis(), json);
                    }
                });

            }
        }

    }
    
    /**
     * Posts the generic login failure (what 20, arg1 0); TokenParseThread calls it when no
     * TokenProcess is set.
     */
    private void postLoginFailure() {
        Message msg = Message.obtain();
        msg.what = 20;
        msg.obj = new String("登录失败");
        if (resultHandler != null) {
            resultHandler.sendMessage(msg);
        }
    }

    /**
     * Any other code returns the empty string, which callers read as "use the server's
     * resultString". For example, 103109 returns the SMS-code error text and 102220 returns empty.
     */
    private static String getErrorMessage(int resultCode) {
    	String errorMessage = "";
    	switch (resultCode) {
    	case 103103:
    		errorMessage = "   手机号码未注册";
    		break;
    	case 103106:
    		errorMessage = "请输入正确的手机号码";
    		break;
    	case 103108:
    	case 103109:
    		errorMessage = "短信验证码错误";
    		break;
    	default:
    		break;
    	}
    	return errorMessage;
    }

    /**
     * Clears both inline error views first, so at most one error shows at a time; passing a null
     * view only clears them.
     */
    final void showError(TextView textView, String text) {
        usernameErrorText.setText("");
        smsCodeErrorText.setText("");
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Called through dispatchAsyncResult in the base class. A true result ends the screen the same
     * way TokenParseThread does. A false result posts errorString, or a generic text when it is
     * empty, as a login error. Both paths pass the json to TokenProcess.afterLogin.
     */
    @Override
    protected final void handleAsyncResult(JSONObject json) {
        // This message is a login error, so it is shown and the loading dialog is dismissed.
        if (json == null) {
            Message msg = Message.obtain();
            msg.what = 20;
            msg.obj = new String("登录出错");
            if (resultHandler != null) {
                resultHandler.sendMessage(msg);
            }
        } else {
            SdkLogger.debug("SmsLoginActivity handleAsyncResult", json.toString());
            // A missing result key reads as false and takes the failure branch.
            boolean result = json.optBoolean("result");
            String errorString = json.optString("errorString");
            if (result) {
                exitFlag = false;
                dismissLoadingDialog();
                tokenProcess.afterLogin(json);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Message msg = Message.obtain();
                msg.what = 20;
                if (!TextUtils.isEmpty(errorString)) {
                    msg.obj = errorString;
                } else {
                    msg.obj = new String("登录失败");
                }
                if (resultHandler != null) {
                    resultHandler.sendMessage(msg);
                }
                tokenProcess.afterLogin(json);
            }

        }
    }

    /**
     * Parses the login token away from the main thread. It holds the activity through a
     * WeakReference so it does not keep a closed screen alive; if the activity is already gone,
     * run does nothing.
     */
    static final class TokenParseThread extends Thread {

        WeakReference<Context> mContext = null;
        String token = null;

        public TokenParseThread(Context context, String token) {
            super();
            mContext = new WeakReference<Context>(context);
            this.token = token;
        }

        @Override
        public final void run() {
            SmsLoginActivity mActivity = (SmsLoginActivity) mContext.get();
            if (mActivity != null) {
                if (mActivity.tokenProcess == null) {
                    SdkLogger.debug("SmsLoginActivity", "mTokenProcess is null");
                    mActivity.postLoginFailure();
                } else {
                    JSONObject json = mActivity.tokenProcess.parseToken(token);
                    // A null parse result, or testMode set by cancelling the dialog, ends the
                    // thread without posting or reporting anything.
                    if (json != null && !SdkConfig.getInstance().testMode) {
                        SdkLogger.debug("SmsLoginActivity", json.toString());
                        boolean result = json.optBoolean("result");
                        String errorString = json.optString("errorString");
                        if (result) {
                            mActivity.exitFlag = false;
                            mActivity.dismissLoadingDialog();
                            mActivity.tokenProcess.afterLogin(json);
                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                            ActionReporter.reportAuth(mActivity.phoneNumber,
                                    mActivity.login_start_time,
                                    System.currentTimeMillis(),
                                    ActionReporter.AuthResult.SUCCESS,
                                    ActionReporter.ActionResult.SUCCESS,
                                    "OK");
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 20;
                            if (!TextUtils.isEmpty(errorString)) {
                                msg.obj = errorString;
                            } else {
                                msg.obj = new String("登录失败");
                            }
                            if (mActivity.resultHandler != null) {
                                mActivity.resultHandler.sendMessage(msg);
                            }
                            mActivity.tokenProcess.afterLogin(json);
                            ActionReporter.reportAuth(
                                    mActivity.phoneNumber,
                                    mActivity.login_start_time,
                                    System.currentTimeMillis(),
                                    ActionReporter.AuthResult.FAIL,
                                    ActionReporter.ActionResult.FAIL,
                                    String.valueOf(msg.obj));
                            // Reset after a failed parse; the next login tap sets a new start
                            // time.
                            mActivity.login_start_time = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates it, which is the main thread in initData, so
     * the view updates posted by callbacks and the timer run there.
     */
    static final class ResultHandler extends Handler {

        WeakReference<Context> mContext = null;

        public ResultHandler(Context context) {
            super();
            mContext = new WeakReference<Context>(context);
        }

        @Override
        public final void handleMessage(Message msg) {
            SmsLoginActivity mActivity = (SmsLoginActivity) mContext.get();
            // The activity is held weakly; a message that arrives after it is collected is
            // ignored.
            if (mActivity != null && !mActivity.isFinishing()) {
                try {
                    // arg1 carries the server result code, or 0 when the sender set none.
                    switch (msg.what) {
                    case 18:
                        if (mActivity.mTimer != null) {
                            mActivity.mTimer.cancel();
                            mActivity.mTimer = null;
                        }
                        // Setting counter back to maxCounter marks the countdown as finished,
                        // which lets the username watcher enable the button again.
                        mActivity.counter = mActivity.maxCounter;
                        mActivity.getSmsButton.setText(" 获取验证码");
                        if (mActivity.phoneValid) {
                            mActivity.getSmsButton.setEnabled(true);
                        }
                        break;
                    case 17:
                        // Shows the value before decrementing it, so the label counts from 60 down
                        // to 1.
                        mActivity.getSmsButton.setText(String.format("%d秒后重新获取", mActivity.counter));
                        mActivity.counter -= 1;
                        mActivity.getSmsButton.setEnabled(false);
                        break;
                    case 19:
                        // Network codes get a fixed dialog text whatever the content is. Codes for
                        // an unregistered or invalid number show inline under the number field.
                        // SMS-code errors and all other codes open a dialog with the posted text.
                        // A null obj skips all of these.
                        if (msg.obj != null) {
                            String content = msg.obj.toString();
                            switch (msg.arg1) {
                            case 102102:
                            case 102220:
                            case 102221:
                            case 102222:
                                mActivity.mEditErrorDialog = new ErrorDialog(mActivity.activityContext, "网络忙，请稍后再试~");
                                mActivity.mEditErrorDialog.show();
                                break;
                            case 102101:
                                mActivity.mEditErrorDialog = new ErrorDialog(mActivity.activityContext, "网络异常，请稍后重试~");
                                mActivity.mEditErrorDialog.show();
                                break;
                            case 103103:
                                mActivity.showError(mActivity.usernameErrorText, content);
                                break;
                            case 103106:
                                mActivity.showError(mActivity.usernameErrorText, content);
                                break;
                            case 103108:
                            case 103109:
                                mActivity.mEditErrorDialog = new ErrorDialog(mActivity.activityContext, content);
                                mActivity.mEditErrorDialog.show();
                                break;
                            default:
                                mActivity.mEditErrorDialog = new ErrorDialog(mActivity, content);
                                mActivity.mEditErrorDialog.show();
                                break;
                            }
                        }
                        // After any code error, the button is enabled again as long as the number
                        // field has text.
                        if (mActivity.phoneValid) {
                            mActivity.getSmsButton.setEnabled(true);
                        }
                        break;
                    case 20:
                        if (msg.obj != null) {
                            String content = msg.obj.toString();
                            switch (msg.arg1) {
                            case 102102:
                            case 102220:
                            case 102221:
                            case 102222:
                                mActivity.mEditErrorDialog = new ErrorDialog(mActivity.activityContext, "网络忙，请稍后再试~");
                                mActivity.mEditErrorDialog.show();
                                break;
                            case 102101:
                                mActivity.mEditErrorDialog = new ErrorDialog(mActivity.activityContext, "网络异常，请稍后重试~");
                                mActivity.mEditErrorDialog.show();
                                break;
                            case 103103:
                                mActivity.showError(mActivity.usernameErrorText, content);
                                break;
                            case 103106:
                                mActivity.showError(mActivity.usernameErrorText, content);
                                break;
                            case 103108:
                            case 103109:
                                mActivity.mEditErrorDialog = new ErrorDialog(mActivity.activityContext, content);
                                mActivity.mEditErrorDialog.show();
                                break;
                            default:
                                mActivity.mEditErrorDialog = new ErrorDialog(mActivity, content);
                                mActivity.mEditErrorDialog.show();
                                break;
                            }
                        }
                        // Every login error ends by dismissing the loading dialog, whichever
                        // branch ran above.
                        mActivity.dismissLoadingDialog();
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    // Any exception while updating the views is logged and swallowed, so one bad
                    // message does not stop the handler.
                    SdkLogger.error("SmsLoginActivity", e.getLocalizedMessage(), e);
                }
            }
        }
    }
}
