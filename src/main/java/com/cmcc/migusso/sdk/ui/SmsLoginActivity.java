/*
 * Drives an SMS-code login screen: the user enters a phone number, asks for a one-time code,
 * enters it, and the screen trades the number and code for a token and then for a login result.
 * The view tree is built in code by setContentView, and setListener wires text watchers and
 * clicks. getSmsCode and onlogin check the input locally, then call the auth helper. Their JSON
 * callbacks turn failures into messages on a main-looper Handler, which shows the errors, runs the
 * resend countdown and dismisses the progress dialog. A successful token goes to the token
 * processor on a separate thread, and success sets RESULT_OK and finishes.
 */
package com.cmcc.migusso.sdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.util.EncUtil;
import com.cmcc.migusso.sdk.util.LogUtil;
import com.cmcc.migusso.sdk.util.ResUtil;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.CustomEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.dorlarex.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * State is split between the view fields built in setContentView and the request fields
 * (mUsername, mValidCode, app id and key) that getSmsCode and onlogin refresh from the inputs on
 * every click.
 */
public class SmsLoginActivity extends BaseActivity {
    private final static String TAG = "SmsLoginActivity";
    private final static float EDIT_MARGIN_LEFT = 17;
    private final static float MARGIN_LEFT = 17;
    private final static float MARGIN_TOP = 5;
    private final static float HEIGHT_SENDSMS_BTN = 33;
    /**
     * These constants are given to the two buttons through setId and are also the case labels in
     * onClick, so the two values must differ or one button would trigger the other's action.
     */
    private final static int getSmsCodeBtnId = R.dimen.abc_list_item_padding_horizontal_material;
    private final static int loginBtnId = R.dimen.abc_panel_menu_list_width;

    /**
     * Codes for mHandler's msg.what. Network callbacks and the countdown timer post them, so every
     * UI change they cause happens on the main looper.
     */
    private final static int GET_SMS_SUCCESS = 17;
    private final static int GET_SMS_TIMEOUT = 18;
    private final static int GET_SMS_ERROR = 19;
    private final static int LOGIN_ERROR = 20;

    private TitleBar titleBar;
    private CustomEditText usernameEt;
    private CustomEditText validCodeEt;
    private TextView userNameErrorTv;
    private TextView validCodeErrorTv;
    private TextView messageErrorTv;

    private CircleButton getValidCodeBtn;
    private CircleButton loginBtn;

    /**
     * Each text watcher updates one of these flags, and loginBtn is enabled only while both are
     * true.
     */
    private boolean userNotEmpty = false;
    private boolean validCodeNotEmpty = false;
    /**
     * CURRENT_LIFE counts down from LIFE_CIRCLE (60) during the resend lockout, and
     * GET_SMS_TIMEOUT resets it to LIFE_CIRCLE.
     */
    private int LIFE_CIRCLE = 60;
    private int CURRENT_LIFE = LIFE_CIRCLE;
    /**
     * Non-null only while a resend countdown is running. It is cancelled when the countdown ends,
     * when a new code is requested, and in onDestroy.
     */
    private Timer timer;

    private AuthnHelper mAuthnHelper;
    private TokenProcess mTokenProcess;
    private String mUsername;
    private String mValidCode;
    private String mAppid;
    private String mAppkey;

    /**
     * Bound to the main looper, not the creating thread, so messages sent from timer or network
     * threads still run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case GET_SMS_SUCCESS:
                    // The number is shown first and decremented after. With CURRENT_LIFE at 60 the
                    // button reads 60 seconds, then 59, and so on down to 1, after which the timer
                    // task sees 0 and posts GET_SMS_TIMEOUT.
                    getValidCodeBtn.setText("请(" + CURRENT_LIFE + ")秒后重试");
                    CURRENT_LIFE--;
                    getValidCodeBtn.setEnabled(false);
                    break;
                // Ends the lockout: stops the timer, restores the full count for the next request
                // and re-enables the button with its original label.
                case GET_SMS_TIMEOUT:
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    CURRENT_LIFE = LIFE_CIRCLE;
                    getValidCodeBtn.setText("获取短信验证码");
                    getValidCodeBtn.setEnabled(true);
                    break;
                // msg.arg1 is the server resultCode, or 0 when the response was null. It decides
                // which error view setSmartErrorMessage uses.
                case GET_SMS_ERROR:
                    if (msg.obj != null) {
                        setSmartErrorMessage(msg.arg1, msg.obj.toString());
                    }
                    break;

                // Same display as GET_SMS_ERROR, but it also closes the progress dialog that
                // onlogin opened before the token request.
                case LOGIN_ERROR:
                    if (msg.obj != null) {
                        setSmartErrorMessage(msg.arg1, msg.obj.toString());
                    }
                    dismissProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Clearing the helper makes getSmsCode and onlogin skip network calls if a click comes in
        // while the activity is being torn down.
        mAuthnHelper = null;
        // Dropping queued messages stops pending countdown ticks or error posts from touching
        // views after destroy. The timer is cancelled below so it posts no more.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void initParams() {
        // The app id is read first because loadUIPramasByAppid needs it before the other shared
        // settings are copied.
        mAppid = MiguUI.getInstance().getAppid();
        loadUIPramasByAppid(mAppid);
        mAppkey = MiguUI.getInstance().getAppkey();
        mAuthnHelper = MiguUI.getInstance().getAuthnHelper();
        mTokenProcess = MiguUI.getInstance().getTokenProcess();
        // The singleton's theme color replaces mThemeColor only when the inherited isFree flag is
        // set. Either way the value must be in place before setContentView passes it to the inputs
        // and buttons.
        if (isFree) {
            mThemeColor = MiguUI.getInstance().getThemeColor();
        }
    }

    @Override
    protected View setContentView() {
        // The whole screen is built in code, and the addView order at the end sets the vertical
        // order: title bar, phone input, its error text, code row, code error text, general error
        // text, login button.
        LinearLayout layoutRoot = new LinearLayout(mContext);
        layoutRoot.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams layoutRootParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutRoot.setLayoutParams(layoutRootParams);
        layoutRoot.setOrientation(LinearLayout.VERTICAL);

        titleBar = new TitleBar(mContext);
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 41));
        titleBar.setLayoutParams(titleBarParams);
        titleBar.setTitle("短信登录");
        titleBar.setUnderlineVisiable(true);

        usernameEt = new CustomEditText(mContext, mThemeColor);
        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted with ResUtil.dp2px. The top margin of MARGIN_TOP +
        // 35 (40 dp) leaves space under the title bar.
        userParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT),
                ResUtil.dp2px(mContext, MARGIN_TOP + 35), ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
        usernameEt.setLayoutParams(userParams);
        usernameEt.setHint("输入手机号");
        // The length filter stops input at 11 characters. The number input type means the soft
        // keyboard offers digits.
        usernameEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
        usernameEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        usernameEt.setHintTextColor(Color.parseColor("#a4a4a4"));
        usernameEt.setTextSize(15);

        userNameErrorTv = new TextView(mContext);
        LinearLayout.LayoutParams userNameErrorTvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        userNameErrorTvParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, 0, 0);
        userNameErrorTv.setLayoutParams(userNameErrorTvParams);
        userNameErrorTv.setTextSize(12f);
        userNameErrorTv.setTextColor(0xFFFF0000);
        // The error text views start empty but visible, so they keep their place in the layout and
        // setErrorMessage only has to change the text.
        userNameErrorTv.setVisibility(View.VISIBLE);

        RelativeLayout smsCodeRL = new RelativeLayout(mContext);
        LinearLayout.LayoutParams smsCodeRLParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, HEIGHT_SENDSMS_BTN));
        smsCodeRLParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT),
                ResUtil.dp2px(mContext, MARGIN_TOP + 5), ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
        smsCodeRL.setLayoutParams(smsCodeRLParams);

        // In the code row the input takes the left 150 dp and the send button is pinned to the
        // right edge, so both share the HEIGHT_SENDSMS_BTN row height.
        validCodeEt = new CustomEditText(mContext, mThemeColor);
        RelativeLayout.LayoutParams smsCodeEtParams = new RelativeLayout.LayoutParams(
                ResUtil.dp2px(mContext, 150), RelativeLayout.LayoutParams.MATCH_PARENT);
        smsCodeEtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        validCodeEt.setLayoutParams(smsCodeEtParams);
        validCodeEt.setHint("输入验证码");
        validCodeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter stops input at 6 characters. onlogin also rejects fewer than 6, so a
        // login request always carries exactly 6 characters.
        validCodeEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        validCodeEt.setHintTextColor(Color.parseColor("#a4a4a4"));
        validCodeEt.setTextSize(15);
        smsCodeRL.addView(validCodeEt);

        getValidCodeBtn = new CircleButton(mContext, mThemeColor);
        getValidCodeBtn.setId(getSmsCodeBtnId);
        RelativeLayout.LayoutParams getSmsCodeBtnParams = new RelativeLayout.LayoutParams(
                ResUtil.dp2px(mContext, 150), ResUtil.dp2px(mContext, HEIGHT_SENDSMS_BTN));
        getSmsCodeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        getValidCodeBtn.setLayoutParams(getSmsCodeBtnParams);
        getValidCodeBtn.setText("获取短信验证码");
        getValidCodeBtn.setGravity(Gravity.CENTER);
        getValidCodeBtn.setTextSize(15);
        smsCodeRL.addView(getValidCodeBtn);

        validCodeErrorTv = new TextView(mContext);
        LinearLayout.LayoutParams smsCodeErrorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        smsCodeErrorParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, 0, 0);
        validCodeErrorTv.setLayoutParams(smsCodeErrorParams);
        validCodeErrorTv.setTextSize(12f);
        validCodeErrorTv.setTextColor(0xFFFF0000);
        validCodeErrorTv.setVisibility(View.VISIBLE);
        validCodeErrorTv.setPadding(0, 0, 0, 0);

        messageErrorTv = new TextView(mContext);
        LinearLayout.LayoutParams messageTvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The large top margin (MARGIN_TOP + 65, i.e. 70 dp) puts the general error text in the
        // gap above the login button, which has no top margin of its own.
        messageTvParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT),
                ResUtil.dp2px(mContext, MARGIN_TOP + 65), ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
        messageErrorTv.setLayoutParams(messageTvParams);
        messageErrorTv.setTextSize(12f);
        messageErrorTv.setTextColor(0xFFFF0000);
        messageErrorTv.setGravity(Gravity.CENTER);
        messageErrorTv.setPadding(0, 0, 0, 0);

        loginBtn = new CircleButton(mContext, mThemeColor);
        loginBtn.setId(loginBtnId);
        LinearLayout.LayoutParams loginBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 45));
        loginBtnParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT),
                ResUtil.dp2px(mContext, 0), ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
        loginBtn.setLayoutParams(loginBtnParams);
        loginBtn.setTextSize(18);
        // The button starts disabled. Only the text watchers in setListener enable it, once both
        // inputs hold text.
        loginBtn.setEnabled(false);
        loginBtn.setText("登录");

        layoutRoot.addView(titleBar);

        layoutRoot.addView(usernameEt);
        layoutRoot.addView(userNameErrorTv);
        layoutRoot.addView(smsCodeRL);
        layoutRoot.addView(validCodeErrorTv);
        layoutRoot.addView(messageErrorTv);
        layoutRoot.addView(loginBtn);
        // A focusable root can hold focus itself instead of passing it to an edit field.
        layoutRoot.setFocusable(true);
        layoutRoot.setFocusableInTouchMode(true);
        return layoutRoot;
    }

    @Override
    protected void initView() {}

    @Override
    protected void setListener() {
        titleBar.setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        usernameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers run the same check after each edit, so clearing either field
                // disables login again straight away.
                if (TextUtils.isEmpty(s.toString())) {
                    userNotEmpty = false;
                } else {
                    userNotEmpty = true;
                }
                if (userNotEmpty && validCodeNotEmpty) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        validCodeEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    validCodeNotEmpty = false;
                } else {
                    validCodeNotEmpty = true;
                }
                if (userNotEmpty && validCodeNotEmpty) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        // Both buttons send clicks to this activity's onClick, which tells them apart by the ids
        // set in setContentView.
        getValidCodeBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case getSmsCodeBtnId:
                getSmsCode();
                break;
            case loginBtnId:
                onlogin();
                break;
        }
    }

    private void getSmsCode() {
        // Passing a null view clears all three error texts and sets none, so old errors go away
        // before the new check runs.
        setErrorMessage(null, "");
        mUsername = usernameEt.getText().toString();
        // The empty check and the format check give the same message. Only input that passes both
        // reaches the network call, and only while mAuthnHelper is set.
        if (EncUtil.isEmpty(mUsername)) {
            setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
        } else if (!EncUtil.isRightPhoneNum(mUsername)) {
            setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
        } else if (mAuthnHelper != null) {
            // The listener's callback only posts messages or starts a Timer, and UI updates happen
            // later in mHandler.
            mAuthnHelper.getSmsCode(mAppid, mAppkey, mUsername, "3",
                    new TokenListener() {
                        public void onGetTokenComplete(JSONObject jsonobj) {
                            if (jsonobj == null) {
                                Message msg = Message.obtain();
                                msg.what = GET_SMS_ERROR;
                                msg.obj = new String("获取短信验证码失败");
                                mHandler.sendMessage(msg);
                            } else {
                                // A missing resultCode reads as -1, so it takes the failure
                                // branch. Only 102000 starts the countdown.
                                int resultCode = jsonobj.optInt("resultCode", -1);
                                if (resultCode != 102000) {
                                    Message msg = Message.obtain();
                                    msg.what = GET_SMS_ERROR;
                                    msg.arg1 = resultCode;
                                    // A known code gets the local message. For any other code the
                                    // server's resultString is shown, which may be empty. For
                                    // example, 103108 maps to the local code-error text, while an
                                    // unlisted code such as 103999 passes the server text through.
                                    String resultString = getResultErrorString(resultCode);
                                    if (TextUtils.isEmpty(resultString)) {
                                        msg.obj =
                                                jsonobj.optString("resultString");
                                    } else {
                                        msg.obj = resultString;
                                    }

                                    mHandler.sendMessage(msg);
                                } else {
                                    // Countdown ticks once a second until the code can be requested again
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    // Cancelling the previous timer first keeps two countdowns
                                    // from running at once if a second success callback comes in.
                                    // The new Timer is a daemon, so it does not keep the process
                                    // alive.
                                    timer = new Timer(true);
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // The timer thread only reads CURRENT_LIFE. The
                                            // decrement and the reset both happen in mHandler on
                                            // the main thread.
                                            if (CURRENT_LIFE > 0) {
                                                mHandler.sendEmptyMessage(GET_SMS_SUCCESS);
                                            } else {
                                                mHandler.sendEmptyMessage(GET_SMS_TIMEOUT);
                                            }
                                        }

                                    }, 0, 1000);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Returns an empty string for codes not listed, and callers treat that as "use the server's
     * text".
     */
    private String getResultErrorString(int resultCode) {
        String resultString;
        switch (resultCode) {
            case 103103:
                resultString = "手机号码未注册";
                break;
            case 103106:
                resultString = "请输入正确的手机号码";
                break;
            case 103108: // 短信验证码错误
                resultString = "短信验证码错误";
                break;
            case 103109: // 短信验证码错误
                resultString = "短信验证码错误";
                break;
            default:
                resultString = "";
        }
        return resultString;
    }

    /**
     * Decides where an error appears: 103103 and 103106 go under the phone number field, and every
     * other code goes to the general message area. That includes arg1 0 from a null response,
     * which takes the default branch.
     */
    private void setSmartErrorMessage(int resultCode, String resultString) {
        switch (resultCode) {
            case 103103:
                setErrorMessage(userNameErrorTv, resultString);
                break;
            case 103106:
                setErrorMessage(userNameErrorTv, resultString);
                break;
            case 103108: // 短信验证码错误
                setErrorMessage(messageErrorTv, resultString);
                break;
            case 103109: // 短信验证码错误
                setErrorMessage(messageErrorTv, resultString);
                break;
            default:
                setErrorMessage(messageErrorTv, resultString);
        }
    }

    /**
     * All three error texts are cleared first, so at most one error shows at a time. A null
     * textView just clears them.
     */
    private void setErrorMessage(TextView textView, String content) {
        messageErrorTv.setText("");
        userNameErrorTv.setText("");
        validCodeErrorTv.setText("");
        if (textView != null) {
            textView.setText(content);
        }
    }

    private void onlogin() {
        // Checks run in a fixed order and stop at the first failure: empty phone number, bad phone
        // format, empty code, short code. Only input that passes every check opens the progress
        // dialog.
        setErrorMessage(null, "");
        mUsername = usernameEt.getText().toString();
        mValidCode = validCodeEt.getText().toString();
        if (EncUtil.isEmpty(mUsername)) {
            setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
        } else if (!EncUtil.isRightPhoneNum(mUsername)) {
            setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(mValidCode)) {
            setErrorMessage(messageErrorTv, "短信验证码错误");
        } else if (!TextUtils.isEmpty(mValidCode) && mValidCode.length() < 6) {
            setErrorMessage(messageErrorTv, "短信验证码错误");
            validCodeEt.requestFocus();
        } else if (mAuthnHelper != null) {
            // The dialog is opened before the request. Every failure path in
            // parseResponseFromGetToken posts LOGIN_ERROR, whose handler closes it, and the
            // success path closes it directly.
            showProgressDialog();
            mAuthnHelper.getAccessTokenByCondition(mAppid, mAppkey, 3,
                    mUsername, mValidCode, new TokenListener() {
                        public void onGetTokenComplete(JSONObject jsonobj) {
                            parseResponseFromGetToken(jsonobj);
                        }
                    });
        }
    }

    private void parseResponseFromGetToken(JSONObject json) {
        // Logs -1 when resultCode is missing, matching the default that the check below uses.
        Log.d(TAG, "resultCode : " + (json == null ? "null" : json.optInt("resultCode", -1)));
        if (json == null) {
            Message msg = Message.obtain();
            msg.what = LOGIN_ERROR;
            msg.obj = new String("登录失败");
            mHandler.sendMessage(msg);
        } else {
            // Only 102000 moves on to the token. Other codes are mapped just as for the SMS
            // request, with arg1 carrying the code so setSmartErrorMessage can pick the view.
            int resultCode = json.optInt("resultCode", -1);
            if (resultCode != 102000) {
                Message msg = Message.obtain();
                msg.what = LOGIN_ERROR;
                msg.arg1 = resultCode;
                String resultString = getResultErrorString(resultCode);
                if (TextUtils.isEmpty(resultString)) {
                    msg.obj = json.optString("resultString");
                } else {
                    msg.obj = resultString;
                }
                mHandler.sendMessage(msg);
            } else {
                // The null default makes a missing token and an empty one both take the "token is
                // empty" error branch.
                String token = json.optString("token", null);
                if (TextUtils.isEmpty(token)) {
                    Message msg = Message.obtain();
                    msg.what = LOGIN_ERROR;
                    msg.obj = new String("token为空");
                    mHandler.sendMessage(msg);
                } else {
                    // parseToken runs on a fresh thread, away from the callback's thread. Its
                    // failure results go back to the UI through mHandler.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // If mTokenProcess is null, a login error is posted so the progress
                            // dialog is dismissed. A null parsed result posts nothing: the host
                            // answers later through handleAsyncResult.
                            if (mTokenProcess == null) {
                                Log.d(TAG, "mTokenProcess is null");
                                mHandler.obtainMessage(LOGIN_ERROR, "登录失败").sendToTarget();
                            } else {
                                JSONObject resultJson = mTokenProcess.parseToken(token);
                                if (null != resultJson) {
                                    Log.d(TAG, resultJson.toString());
                                    // The "result" flag decides the outcome. The "errorString"
                                    // text is used only on failure, and then only if it is not
                                    // empty.
                                    boolean resultFlag = resultJson.optBoolean("result");
                                    resultJson.optInt("errorCode");
                                    String resutString = resultJson.optString("errorString");
                                    // On success the dialog is closed, afterLogin receives the
                                    // parsed result, and the activity returns RESULT_OK to its
                                    // caller before finishing.
                                    if (resultFlag) {
                                        dismissProgressDialog();
                                        mTokenProcess.afterLogin(resultJson);
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        // The failure is shown through LOGIN_ERROR with no arg1,
                                        // so it lands in the general message area. afterLogin
                                        // still receives the failed result after the message is
                                        // queued.
                                        Message msg = Message.obtain();
                                        msg.what = LOGIN_ERROR;
                                        if (!TextUtils.isEmpty(resutString)) {
                                            msg.obj = resutString;
                                        } else {
                                            msg.obj = new String("登录失败");
                                        }
                                        mHandler.sendMessage(msg);
                                        mTokenProcess.afterLogin(resultJson);
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Takes a parsed login result that reaches the activity later and handles success and failure
     * the same way as the worker-thread branch in parseResponseFromGetToken. It relies on
     * mTokenProcess being non-null.
     */
    protected void handleAsyncResult(JSONObject resultJson) {
        // This message keeps the default what of 0.
        if (null == resultJson) {
            Message msg = Message.obtain();
            msg.obj = new String("登录出错");
            mHandler.sendMessage(msg);
        } else {
            LogUtil.debug("SmsLoginActivity handleAsyncResult", resultJson.toString());
            boolean resultFlag = resultJson.optBoolean("result");
            resultJson.optInt("errorCode");
            String resutString = resultJson.optString("errorString");
            // As in the worker-thread path, success closes the dialog before afterLogin runs and
            // finishes with RESULT_OK, while failure posts LOGIN_ERROR first and then calls
            // afterLogin.
            if (resultFlag) {
                dismissProgressDialog();
                mTokenProcess.afterLogin(resultJson);
                setResult(RESULT_OK);
                finish();
            } else {
                Message msg = Message.obtain();
                msg.what = LOGIN_ERROR;
                if (!TextUtils.isEmpty(resutString)) {
                    msg.obj = resutString;
                } else {
                    msg.obj = new String("登录失败");
                }
                mHandler.sendMessage(msg);
                mTokenProcess.afterLogin(resultJson);
            }
        }
    }

}
