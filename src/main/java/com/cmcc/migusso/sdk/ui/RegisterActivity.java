/*
 * Builds a phone-number registration form entirely in code and runs its flow: request an SMS code,
 * register with phone, code and password, then log in with the same credentials. Clicks reach
 * onClick, which dispatches to getSmsCode, registerUser or the protocol screen. Each network call
 * reports through a TokenListener callback that only posts a Message to mHandler, and
 * handleMessage makes every UI change on the main thread. A registration success triggers onLogin,
 * whose response is checked in parseResponseFromGetToken and whose token is parsed on a worker
 * thread before LOGIN_SUCCEED sets RESULT_OK and closes the screen. The five error TextViews are
 * shared state: setErrorMessage blanks them all before filling one, and any touch or edit in a
 * field clears them.
 */
package com.cmcc.migusso.sdk.ui;

import android.content.Intent;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
 * <p>
 * 功能描述: 注册页面
 * </p>
 */
public class RegisterActivity extends BaseActivity implements
        View.OnTouchListener, TextWatcher {

    private static final String TAG = "RegisterActivity";

    /**
     * 账户反馈信息显示区域
     */
    private CustomEditText userNameEdt;
    private TextView userNameErrorTv;
    /**
     * 短信反馈信息显示区域
     */
    private CustomEditText validCodeEdt;
    private TextView validCodeErrorTv;
    /**
     * Resource ids reused as view ids: setContentView assigns them to the two buttons and the
     * protocol link, and the switch in onClick uses them as case labels, so each must stay a
     * distinct constant.
     */
    private static final int getSmsCodeBtnId = R.dimen.abc_list_item_padding_horizontal_material;

    /**
     * 密码反馈信息显示区域
     */
    private CustomEditText newPwdEdt;
    private TextView newPwdErrorTv;
    private CustomEditText rePwdEdt;
    private TextView rePwdErrorTv;
    private static final int okBtnId = R.dimen.abc_panel_menu_list_width;
    private static final int userProtocolTvId = R.dimen.abc_search_view_preferred_width;

    /**
     * 消息反馈信息显示区域
     */
    private TextView messageErrorTv;

    // 定时获取短信验证码时间
    private Timer timer;
    /**
     * Countdown length, in ticks of the one-second timer started after a successful SMS request;
     * GET_SMS_TIMEOUT restores CURRENT_LIFE to this value.
     */
    private int LIFE_CIRCLE = 60;
    /**
     * Seconds left in the current countdown. handleMessage shows it and then decrements it on each
     * tick, while the timer thread reads it to choose between a tick and the timeout message.
     */
    private int CURRENT_LIFE = LIFE_CIRCLE;

    /**
     * Set in initParams and nulled in onDestroy; every network call checks it for null first and
     * silently does nothing without it.
     */
    private AuthnHelper mAuthnHelper;

    /**
     * Parses the login token and receives afterLogin. It is used from the worker thread in
     * parseResponseFromGetToken and from handleAsyncResult.
     */
    private TokenProcess mTokenProcess;

    /**
     * Height in dp of the SMS code row and of the button inside it.
     */
    private static final float HEIGHT_SENDSMS_BTN = 33;
    private static final String USER_TIPS = "您正在注册咪咕账号，注册成功后可以登录所有咪咕业务，包括咪咕音乐、动漫、阅读、游戏、视频。";
    /**
     * Margins in dp. Input rows use EDIT_MARGIN_LEFT on both sides, and each error line uses
     * MARGIN_LEFT as its left inset so its text lines up with the field above.
     */
    private static final float EDIT_MARGIN_LEFT = 17;

    private static final float MARGIN_LEFT = 17;
    private static final float MARGIN_TOP = 5;
    /**
     * The what codes for mHandler. Each one names the outcome reported by a callback or by the
     * timer, and handleMessage decides the UI reaction.
     */
    private static final int GET_SMS_SUCCESS = 17;
    private static final int GET_SMS_TIMEOUT = 18;
    private static final int GET_SMS_ERROR = 19;
    private static final int REGISTER_ERROR = 20;
    private static final int REGISTER_SUCCESS = 21;
    private static final int LOGIN_ERROR = 22;
    private static final int LOGIN_SUCCEED = 23;

    private TitleBar titleBar;

    private CircleButton getValidCodeBtn;
    private CircleButton okBtn;

    private TextView userProtocolTv;

    /**
     * Bound to the main looper, so messages posted from network callbacks, the countdown Timer
     * thread or the token worker thread are all handled on the UI thread, where views may be
     * changed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            // Sent by each timer tick while time remains, not by the SMS response itself; the
            // button stays disabled for the whole countdown.
            case GET_SMS_SUCCESS:
                // Worked example: with CURRENT_LIFE at 60, the first tick shows 60 and leaves 59.
                // After the sixtieth tick it is 0, so the next timer run posts GET_SMS_TIMEOUT
                // instead.
                getValidCodeBtn.setText("请(" + CURRENT_LIFE + ")秒后重试");
                CURRENT_LIFE--;
                getValidCodeBtn.setEnabled(false);
                break;

            case GET_SMS_TIMEOUT:
                // Cancels and drops the timer so no more ticks arrive, then resets the count so
                // the next successful request counts down from the full length again.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                CURRENT_LIFE = LIFE_CIRCLE;
                getValidCodeBtn.setText("获取短信验证码");
                getValidCodeBtn.setEnabled(true);
                break;

            case GET_SMS_ERROR:
                // A null SMS response leaves arg1 at 0. That value falls to the default branch of
                // setSmartErrorMessage, which shows the text in messageErrorTv.
                if (msg.obj != null) {
                    setSmartErrorMessage(msg.arg1, msg.obj.toString());
                }
                break;

            case REGISTER_ERROR:
                // registerUser showed a progress dialog, so a failure dismisses it before showing
                // the error.
                dismissProgressDialog();
                if (msg.obj != null) {
                    setSmartErrorMessage(msg.arg1, msg.obj.toString());
                }
                break;

            case REGISTER_SUCCESS:
                // Clears all error lines and starts the login with the credentials kept from
                // registerUser. The dialog is not dismissed here; onLogin shows it again for the
                // login wait.
                setErrorMessage(null, "");
                onLogin();
                break;

            case LOGIN_ERROR:
                // Every login failure closes the screen after writing the message. The empty
                // LOGIN_ERROR sent when mTokenProcess is missing carries no obj, so only finish
                // runs.
                dismissProgressDialog();
                if (msg.obj != null) {
                    setErrorMessage(messageErrorTv, msg.obj.toString());
                }
                finish();
                break;

            case LOGIN_SUCCEED:
                dismissProgressDialog();
                // RESULT_OK is set only here, so any other way out of the screen leaves the
                // activity's default result.
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    };

    /**
     * App credentials taken from MiguUI in initParams and passed with every AuthnHelper call.
     */
    private String mAppid;

    private String mAppkey;

    /**
     * Form values captured when registration is submitted; onLogin reuses mUsername and
     * mNewPassword after the account is created.
     */
    private String mNewPassword;

    private String mRePassword;

    /**
     * Also overwritten by getSmsCode, so it holds whichever phone number was submitted last.
     */
    private String mUsername;

    private String mValidCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Pulls the app id, key, AuthnHelper and TokenProcess from the MiguUI singleton. A null helper
     * later makes getSmsCode, registerUser and onLogin do nothing.
     */
    @Override
    protected void initParams() {
        mAppid = MiguUI.getInstance().getAppid();
        loadUIPramasByAppid(mAppid);
        mAppkey = MiguUI.getInstance().getAppkey();
        mAuthnHelper = MiguUI.getInstance().getAuthnHelper();
        mTokenProcess = MiguUI.getInstance().getTokenProcess();
        // The inherited theme color is replaced by the MiguUI one only when isFree is set. The
        // edit texts and buttons built in setContentView take whatever mThemeColor holds at that
        // time.
        if (isFree) {
            mThemeColor = MiguUI.getInstance().getThemeColor();
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the helper turns any later network call from this screen into a no-op. Removing
        // all handler messages drops results still queued from callbacks or timer ticks.
        mAuthnHelper = null;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Stops the countdown timer so it posts no further ticks.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Builds the whole view tree in code: a vertical root with the title bar above a ScrollView,
     * whose single vertical child holds the form rows in display order. Sizes go through
     * ResUtil.dp2px, so the numbers here are dp.
     */
    @Override
    protected View setContentView() {
        LinearLayout layoutRoot = new LinearLayout(mContext);
        layoutRoot.setBackgroundColor(Color.WHITE);
        layoutRoot.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layoutRoot.setOrientation(LinearLayout.VERTICAL);

        // 标题
        titleBar = new TitleBar(mContext);
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResUtil.dp2px(mContext, 41));
        titleBar.setLayoutParams(titleBarParams);
        titleBar.setTitle("注册");
        titleBar.setUnderlineVisiable(true);
        
        ScrollView scrollContent = new ScrollView(mContext);
        LinearLayout.LayoutParams scrollPramas = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
                );
        scrollContent.setLayoutParams(scrollPramas);
        scrollContent.setVerticalScrollBarEnabled(false);

        LinearLayout layoutContent = new LinearLayout(mContext);
        layoutContent.setBackgroundColor(Color.WHITE);
        layoutContent.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layoutContent.setOrientation(LinearLayout.VERTICAL);

        // 注册提示
        TextView userTipTv = new TextView(mContext);
        LinearLayout.LayoutParams userTipTvParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        userTipTvParams.setMargins(ResUtil.dp2px(mContext, 16),
                ResUtil.dp2px(mContext, 15), ResUtil.dp2px(mContext, 16), 0);
        userTipTv.setLayoutParams(userTipTvParams);
        userTipTv.setTextSize(14);
        userTipTv.setGravity(Gravity.LEFT);
        userTipTv.setPadding(0, 0, 0, 0);
        userTipTv.setText(USER_TIPS);
        userTipTv.setTextColor(0xff777777);

        // 注册用户 输入框
        userNameEdt = new CustomEditText(mContext, mThemeColor);
        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        userParams.setMargins(ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT),
                ResUtil.dp2px(mContext, 7),
                ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT), 0);
        userNameEdt.setLayoutParams(userParams);
        userNameEdt.setHint("输入手机号");
        // Eleven-digit cap with a number keypad; the actual format check is
        // EncUtil.isRightPhoneNum at submit time.
        userNameEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        userNameEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        userNameEdt.setHintTextColor(Color.parseColor("#a4a4a4"));
        userNameEdt.setTextSize(15);

        // 注册用户 错误反馈信息显示区域
        userNameErrorTv = new TextView(mContext);
        LinearLayout.LayoutParams userNameErrorTvParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        userNameErrorTvParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT),
                0, 0, 0);
        userNameErrorTv.setLayoutParams(userNameErrorTvParams);
        userNameErrorTv.setTextSize(12);
        userNameErrorTv.setTextColor(0xffff0000);
        // Error lines are visible from the start. setErrorMessage empties them rather than hiding
        // them.
        userNameErrorTv.setVisibility(View.VISIBLE);
        userNameErrorTv.setPadding(0, 0, 0, 0);

        // 短信验证码
        RelativeLayout smsCodeRL = new RelativeLayout(mContext);
        // Row holding the code field on the left and the fetch button pinned to the right, both
        // 150dp wide.
        LinearLayout.LayoutParams smsCodeRLParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResUtil.dp2px(mContext, HEIGHT_SENDSMS_BTN));
        smsCodeRLParams.setMargins(ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT),
                ResUtil.dp2px(mContext, MARGIN_TOP),
                ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT), 0);
        smsCodeRL.setLayoutParams(smsCodeRLParams);

        // 短信验证码输入框
        validCodeEdt = new CustomEditText(mContext, mThemeColor);
        RelativeLayout.LayoutParams smsCodeEtParams = new RelativeLayout.LayoutParams(
                ResUtil.dp2px(mContext, 150),
                ViewGroup.LayoutParams.MATCH_PARENT);
        smsCodeEtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        validCodeEdt.setLayoutParams(smsCodeEtParams);
        validCodeEdt.setHint("输入验证码");
        validCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Six-digit cap. registerUser rejects anything shorter, so a code must be exactly six
        // digits.
        validCodeEdt
                .setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        validCodeEdt.setHintTextColor(Color.parseColor("#a4a4a4"));
        validCodeEdt.setTextSize(15);
        smsCodeRL.addView(validCodeEdt);

        // 获取短信按钮
        getValidCodeBtn = new CircleButton(mContext, mThemeColor);
        // onClick switches on this id to call getSmsCode.
        getValidCodeBtn.setId(getSmsCodeBtnId);
        RelativeLayout.LayoutParams getSmsCodeBtnParams = new RelativeLayout.LayoutParams(
                ResUtil.dp2px(mContext, 150),
                ResUtil.dp2px(mContext, HEIGHT_SENDSMS_BTN));
        getSmsCodeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        getValidCodeBtn.setLayoutParams(getSmsCodeBtnParams);
        getValidCodeBtn.setText("获取短信验证码");
        getValidCodeBtn.setGravity(Gravity.CENTER);
        getValidCodeBtn.setTextSize(15);
        smsCodeRL.addView(getValidCodeBtn);

        // 短信验证码 错误反馈信息显示区域
        validCodeErrorTv = new TextView(mContext);
        LinearLayout.LayoutParams smsCodeErrorParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        smsCodeErrorParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0,
                0, 0);
        validCodeErrorTv.setLayoutParams(smsCodeErrorParams);
        validCodeErrorTv.setTextSize(12);
        validCodeErrorTv.setTextColor(0xffff0000);
        validCodeErrorTv.setVisibility(View.VISIBLE);
        validCodeErrorTv.setPadding(0, 0, 0, 0);

        // 新密码输入框
        newPwdEdt = new CustomEditText(mContext, mThemeColor);
        LinearLayout.LayoutParams newPwdEtParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        newPwdEtParams.setMargins(ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT),
                ResUtil.dp2px(mContext, 12),
                ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT), 0);
        newPwdEdt.setLayoutParams(newPwdEtParams);
        newPwdEdt.setHint("输入密码: 6至16位的数字、字母或字符");
        // The sixteen-character cap matches the upper bound in the hint. Any further rule is left
        // to EncUtil.isRightPwd at submit time.
        newPwdEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        newPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdEdt.setHintTextColor(Color.parseColor("#a4a4a4"));
        newPwdEdt.setTextSize(15);

        // 新密码 错误反馈信息显示区域
        newPwdErrorTv = new TextView(mContext);
        LinearLayout.LayoutParams newPwdErrorTvParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        newPwdErrorTvParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0,
                0, 0);
        newPwdErrorTv.setLayoutParams(newPwdErrorTvParams);
        newPwdErrorTv.setTextSize(12);
        newPwdErrorTv.setTextColor(0xffff0000);
        newPwdErrorTv.setVisibility(View.VISIBLE);
        newPwdErrorTv.setPadding(0, 0, 0, 0);

        // 确认密码输入框
        rePwdEdt = new CustomEditText(mContext, mThemeColor);
        LinearLayout.LayoutParams rePwdEtParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rePwdEtParams.setMargins(ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT),
                ResUtil.dp2px(mContext, MARGIN_TOP),
                ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT), 0);
        rePwdEdt.setLayoutParams(rePwdEtParams);
        rePwdEdt.setHint("重复输入密码：两次输入密码必须一致");
        rePwdEdt.setHintTextColor(Color.parseColor("#a4a4a4"));
        rePwdEdt.setTextSize(15);
        rePwdEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        rePwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // 重复输入密码 错误反馈信息显示区域
        rePwdErrorTv = new TextView(mContext);
        LinearLayout.LayoutParams rePwdErrorTvParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rePwdErrorTvParams
                .setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, 0, 0);
        rePwdErrorTv.setLayoutParams(rePwdErrorTvParams);
        rePwdErrorTv.setTextSize(12);
        rePwdErrorTv.setTextColor(0xffff0000);
        rePwdErrorTv.setVisibility(View.VISIBLE);
        rePwdErrorTv.setPadding(0, 0, 0, 0);

        // 错误反馈信息显示区域
        messageErrorTv = new TextView(mContext);
        LinearLayout.LayoutParams messageErrTvParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        messageErrorTv.setLayoutParams(messageErrTvParams);
        messageErrorTv.setTextSize(12);
        messageErrorTv.setGravity(Gravity.CENTER);
        messageErrorTv.setTextColor(0xffff0000);
        messageErrorTv.setVisibility(View.VISIBLE);
        messageErrorTv.setPadding(0, 0, 0, 0);
        // Starts hidden. It becomes visible the first time setErrorMessage targets it and then
        // stays visible with empty text.
        messageErrorTv.setVisibility(View.GONE);

        // 确定按钮
        okBtn = new CircleButton(mContext, mThemeColor);
        // onClick switches on this id to submit the whole form through registerUser.
        okBtn.setId(okBtnId);
        LinearLayout.LayoutParams okBtnParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResUtil.dp2px(mContext, 45));
        okBtnParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT),
                ResUtil.dp2px(mContext, 1),
                ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
        okBtn.setLayoutParams(okBtnParams);
        okBtn.setText("立即注册并登录");
        okBtn.setTextSize(18);

        //使用咪咕账号协议
        LinearLayout userProtocolLL = new LinearLayout(mContext);
        // Row placing the reminder text and the protocol link side by side, centered horizontally
        // under the submit button.
        LinearLayout.LayoutParams  userProtocolLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        userProtocolLLParams.topMargin = ResUtil.dp2px(mContext, 13);
        userProtocolLLParams.gravity = Gravity.CENTER_HORIZONTAL;
        userProtocolLL.setLayoutParams(userProtocolLLParams);
        userProtocolLL.setOrientation(LinearLayout.HORIZONTAL);

        TextView remindTv = new TextView(mContext);
        LinearLayout.LayoutParams remindTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        remindTv.setLayoutParams(remindTvParams);
        remindTv.setText("注册并登录代表阅读并接受");
        remindTv.setTextColor(0xffa4a4a4);
        remindTv.setTextSize(15);
        userProtocolLL.addView(remindTv);

        // 用户服务协议内容
        userProtocolTv = new TextView(mContext);
        // Tapping this link opens UserProtocolActivity through onClick.
        userProtocolTv.setId(userProtocolTvId);
        LinearLayout.LayoutParams userProtocolTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        userProtocolTv.setLayoutParams(userProtocolTvParams);
        userProtocolTv.setText("《使用协议》");
        userProtocolTv.setTextColor(Color.BLUE);
        userProtocolTv.setTextSize(15);
        userProtocolLL.addView(userProtocolTv);

        // Each error line is added right after its input, so messages appear under the field they
        // concern. messageErrorTv sits above the submit button for errors tied to no field.
        layoutContent.addView(userTipTv);
        layoutContent.addView(userNameEdt);
        layoutContent.addView(userNameErrorTv);
        layoutContent.addView(smsCodeRL);
        layoutContent.addView(validCodeErrorTv);
        layoutContent.addView(newPwdEdt);
        layoutContent.addView(newPwdErrorTv);
        layoutContent.addView(rePwdEdt);
        layoutContent.addView(rePwdErrorTv);
        layoutContent.addView(messageErrorTv);
        layoutContent.addView(okBtn);
        layoutContent.addView(userProtocolLL);
        layoutContent.setFocusable(true);
        layoutContent.setFocusableInTouchMode(true);
        
        scrollContent.addView(layoutContent);
        layoutRoot.addView(titleBar);
        layoutRoot.addView(scrollContent);
        return layoutRoot;
    }

    /**
     * Empty because setContentView already creates and configures every view.
     */
    @Override
    protected void initView() {

    }

    /**
     * Clears stale error text each time the screen returns to the foreground, for example after
     * the protocol screen closes.
     */
    @Override
    protected void onResume() {
        setErrorMessage(null, "");
        super.onResume();
    }

    /**
     * The activity itself is the click, touch and text listener for all four fields, so any tap or
     * keystroke in a field wipes the error lines.
     */
    @Override
    protected void setListener() {
        titleBar.setLeftImageListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getValidCodeBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        userProtocolTv.setOnClickListener(this);
        userNameEdt.setOnTouchListener(this);
        validCodeEdt.setOnTouchListener(this);
        newPwdEdt.setOnTouchListener(this);
        rePwdEdt.setOnTouchListener(this);
        userNameEdt.addTextChangedListener(this);
        validCodeEdt.addTextChangedListener(this);
        newPwdEdt.addTextChangedListener(this);
        rePwdEdt.addTextChangedListener(this);
    }

    /**
     * Errors are cleared before dispatching, so only the result of the current action shows; ids
     * without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        setErrorMessage(null, "");
        switch (v.getId()) {

        case getSmsCodeBtnId:
            getSmsCode();
            break;

        case okBtnId:
            registerUser();
            break;

        case userProtocolTvId:
            Intent intent = new Intent(this, UserProtocolActivity.class);
            startActivity(intent);
            break;
        }

    }

    /**
     * Clears all five error lines, then writes content into textView and makes it visible; passing
     * null only clears. It never hides a view, and at most one message shows at a time.
     */
    private void setErrorMessage(TextView textView, String content) {
        messageErrorTv.setText("");
        userNameErrorTv.setText("");
        validCodeErrorTv.setText("");
        newPwdErrorTv.setText("");
        rePwdErrorTv.setText("");
        if (textView != null) {
            textView.setText(content);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates the phone number locally, then asks AuthnHelper to send a code. Empty and
     * malformed numbers get the same message, and focus returns to the phone field.
     */
    private void getSmsCode() {
        mUsername = userNameEdt.getText().toString();
        if (EncUtil.isEmpty(mUsername)) {
            setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
            userNameEdt.requestFocus();
        } else if (!EncUtil.isRightPhoneNum(mUsername)) {
            setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
            userNameEdt.requestFocus();
        } else {
            setErrorMessage(null, "");
            // With no helper, for example after onDestroy, the click does nothing and shows no
            // error.
            if (mAuthnHelper != null) {
                mAuthnHelper.getSmsCode(mAppid, mAppkey, mUsername, "1",
                        new TokenListener() {

                            @Override
                            public void onGetTokenComplete(
                                    final JSONObject jsonobj) {
                                // The callback only builds Messages and posts them, so it changes
                                // no views from whatever thread AuthnHelper calls it on.
                                if (jsonobj == null) { // 空
                                    Message msg = Message.obtain();
                                    msg.what = GET_SMS_ERROR;
                                    msg.obj = new String("获取短信验证码失败");
                                    mHandler.sendMessage(msg);
                                } else {
                                    // A missing resultCode reads as -1 and counts as a failure;
                                    // only 102000 is treated as success.
                                    int resultCode = jsonobj.optInt(
                                            "resultCode", -1);
                                    if (resultCode != 102000) {
                                        Message msg = Message.obtain();
                                        msg.what = GET_SMS_ERROR;
                                        msg.arg1 = resultCode;
                                        // The local text for a known code wins over the server's
                                        // resultString. For an unknown code, getResultErrorString
                                        // returns an empty string and the server text is used
                                        // instead; optString gives an empty string if that key is
                                        // absent too.
                                        String resultString = getResultErrorString(resultCode);
                                        if(TextUtils.isEmpty(resultString)){
                                        	msg.obj = jsonobj
                                                .optString("resultString");
                                        }else{
                                        	msg.obj = resultString;
                                        }
                                        mHandler.sendMessage(msg);
                                    } else { // 成功
                                        // Cancels any countdown still running before starting a
                                        // new one, so two timers never tick at once.
                                        if (timer != null) {
                                            timer.cancel();
                                        }
                                        // Daemon timer that fires immediately and then every 1000
                                        // ms on its own thread. Each run posts a tick while
                                        // CURRENT_LIFE is above zero and posts the timeout message
                                        // once it reaches zero.
                                        timer = new Timer(true);
                                        timer.schedule(new TimerTask() {

                                            @Override
                                            public void run() {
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
    }

    /**
     * Reads all four fields and checks them in the order phone, code, password, confirmation. The
     * first failure writes one message under that field and focuses it; only a fully valid form is
     * sent to AuthnHelper.registerUser.
     */
    private void registerUser() {
        mUsername = userNameEdt.getText().toString();
        mValidCode = validCodeEdt.getText().toString();
        mNewPassword = newPwdEdt.getText().toString();
        mRePassword = rePwdEdt.getText().toString();
        if (TextUtils.isEmpty(mUsername)) {
            setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
            userNameEdt.requestFocus();
        } else if (!EncUtil.isRightPhoneNum(mUsername)) {
            setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
            userNameEdt.requestFocus();
        } else if (TextUtils.isEmpty(mValidCode)) {
            setErrorMessage(validCodeErrorTv, "短信验证码输入有误");
            validCodeEdt.requestFocus();
        } else if (!TextUtils.isEmpty(mValidCode) && mValidCode.length() < 6) {
            setErrorMessage(validCodeErrorTv, "短信验证码输入有误");
            validCodeEdt.requestFocus();
        } else if (TextUtils.isEmpty(mNewPassword)) {
            setErrorMessage(newPwdErrorTv, "密码格式有误，请输入6至16位的数字、字母或字符");
            newPwdEdt.requestFocus();
        } else if (!EncUtil.isRightPwd(mNewPassword)) {
            setErrorMessage(newPwdErrorTv, "密码格式有误，请输入6至16位的数字、字母或字符");
            newPwdEdt.requestFocus();
        } else if (TextUtils.isEmpty(mRePassword)) {
            setErrorMessage(rePwdErrorTv, "两次密码输入不一致");
            rePwdEdt.requestFocus();
        } else if (!mNewPassword.equals(mRePassword)) {
            setErrorMessage(rePwdErrorTv, "两次密码输入不一致");
            newPwdEdt.requestFocus();
        } else {
            setErrorMessage(null, "");
            if (mAuthnHelper != null) {
                // The dialog stays up through a successful registration and the following login.
                // handleMessage dismisses it on REGISTER_ERROR, LOGIN_ERROR and LOGIN_SUCCEED.
                showProgressDialog();
                mAuthnHelper.registerUser(mAppid, mAppkey, mUsername,
                        mNewPassword, mValidCode, new TokenListener() {

                            @Override
                            public void onGetTokenComplete(JSONObject json) {
                                if (json == null) { // 空
                                    Message msg = Message.obtain();
                                    msg.what = REGISTER_ERROR;
                                    msg.obj = new String("抱歉，注册失败");
                                    mHandler.sendMessage(msg);
                                } else {
                                    int resultCode = json.optInt("resultCode",
                                            -1);
                                    // Same code handling as in getSmsCode: the text comes from
                                    // getResultErrorString when it knows the code and from the
                                    // server otherwise. arg1 carries the code so
                                    // setSmartErrorMessage can pick the field.
                                    if (resultCode != 102000) { // 错误
                                        Message msg = Message.obtain();
                                        msg.what = REGISTER_ERROR;
                                        msg.arg1 = resultCode;
                                        String resultString = getResultErrorString(resultCode);
                                        if(TextUtils.isEmpty(resultString)){
                                        	msg.obj = json
                                                .optString("resultString");
                                        }else{
                                        	msg.obj = resultString;
                                        }
                                        mHandler.sendMessage(msg);
                                    } else {
                                        mHandler.sendEmptyMessage(REGISTER_SUCCESS);
                                    }
                                }
                            }
                        });
            }
        }
    }
    
    /**
     * Maps server result codes to local messages; the case list must stay the same as in
     * setSmartErrorMessage, which decides where each text appears. Unknown codes return an empty
     * string, which tells callers to fall back to the server's text.
     */
    private String getResultErrorString(int resultCode){
        String resultString = null;
        switch (resultCode) {
        case 103131:
            resultString = "您的密码过于简单";
            break;
        case 103106:
            resultString = "请输入正确的手机号码";
            break;
        case 103266:
            resultString = "密码格式有误，请输入6至16位的数字、字母或字符";
            break;
        case 103108:
        case 103109:
            resultString = "短信验证码输入有误";
            break;
        case 103265:
            resultString = "该手机号码已注册";
            break;
        default:
            resultString = "";
            break;
        }
        return resultString;
    }
    
    /**
     * Shows resultString under the field a code concerns: password codes under the password, phone
     * codes under the phone number, code errors under the SMS code, anything else in the general
     * line. Example: 103265 goes to userNameErrorTv, while 0 or -1 goes to messageErrorTv.
     */
    private void setSmartErrorMessage(int resultCode, String resultString){
        switch (resultCode) {
        case 103131:
            setErrorMessage(newPwdErrorTv, resultString);
            break;
        case 103106:
            setErrorMessage(userNameErrorTv, resultString);
            break;
        case 103266:
            setErrorMessage(newPwdErrorTv, resultString);
            break;
        case 103108:
        case 103109:
            setErrorMessage(validCodeErrorTv, resultString);
            break;
        case 103265:
            setErrorMessage(userNameErrorTv, resultString);
            break;
        default:
            setErrorMessage(messageErrorTv, resultString);
            break;
        }
    }

    /**
     * Logs in with the phone number and password kept from registerUser, which already validated
     * them, so these checks only guard the stored values. The response is handed to
     * parseResponseFromGetToken.
     */
    private void onLogin() {
        if (TextUtils.isEmpty(mUsername)) {
            setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
        } else if (!EncUtil.isRightPhoneNum(mUsername)) {
            setErrorMessage(userNameErrorTv, "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(mNewPassword)) {
            setErrorMessage(newPwdErrorTv, "请输入登录密码");
        } else {
            if (mAuthnHelper != null) {
                showProgressDialog();
                mAuthnHelper.getAccessTokenByCondition(mAppid, mAppkey, 2,
                        mUsername, mNewPassword, new TokenListener() {

                            @Override
                            public void onGetTokenComplete(JSONObject jsonobj) {
                                parseResponseFromGetToken(jsonobj);
                            }
                        });
            }
        }
    }

    /**
     * Turns the login response into a LOGIN_ERROR message or, when a non-empty token arrives,
     * parses the token on a new thread. Every outcome that reaches the UI goes through mHandler.
     */
    private void parseResponseFromGetToken(JSONObject json) {
        // 只记录结果码，不记录含 token 的完整响应
        Log.d(TAG, "resultCode : " + (json == null ? "null" : String.valueOf(json.optInt("resultCode", -1))));
        if (json == null) { // 空
            Message msg = Message.obtain();
            msg.what = LOGIN_ERROR;
            msg.obj = new String("登录失败");
            mHandler.sendMessage(msg);
        } else {
            int resultCode = json.optInt("resultCode", -1);
            // Unlike registration, login errors show the server's resultString directly, without
            // getResultErrorString.
            if (resultCode != 102000) { // 错误
                Message msg = Message.obtain();
                msg.what = LOGIN_ERROR;
                msg.obj = json.optString("resultString");
                mHandler.sendMessage(msg);
            } else {
                // optString with a null fallback returns null when the key is absent, and
                // TextUtils.isEmpty covers both that case and an empty token.
                final String token = json.optString("token", null);
                if (TextUtils.isEmpty(token)) {
                    Message msg = Message.obtain();
                    msg.what = LOGIN_ERROR;
                    msg.obj = new String("token为空");
                    mHandler.sendMessage(msg);
                } else {
                    // parseToken runs on a new thread, which reports back only by posting to
                    // mHandler.
                    new Thread() {

                        @Override
                        public void run() {
                            if (mTokenProcess == null) {
                                Log.d(TAG, "mTokenProcess is null");
                                // This LOGIN_ERROR carries no text, so the screen just closes.
                                mHandler.sendEmptyMessage(LOGIN_ERROR);
                            } else {
                                JSONObject resultJson = mTokenProcess
                                        .parseToken(token);
                                if (resultJson != null) {
                                    Log.d(TAG, resultJson.toString());
                                    boolean resultFlag = resultJson
                                            .optBoolean("result");
                                    resultJson.optInt("errorCode");
                                    String resutString = resultJson
                                            .optString("errorString");
                                    // afterLogin receives the parsed result in both branches: on
                                    // success before LOGIN_SUCCEED is posted, and on failure after
                                    // the error message is posted.
                                    if (resultFlag) {
                                        mTokenProcess.afterLogin(resultJson);
                                        mHandler.sendEmptyMessage(LOGIN_SUCCEED);
                                    } else {

                                        Message msg = Message.obtain();
                                        msg.what = LOGIN_ERROR;
                                        // Prefers the parser's errorString and falls back to a
                                        // fixed login-failure text when it is empty.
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

                    }.start();

                }

            }
        }
    }

    /**
     * Applies the same result rules as the worker thread in parseResponseFromGetToken to the
     * result passed into this BaseActivity override. A null result becomes a LOGIN_ERROR with its
     * own text.
     */
    @Override
    protected void handleAsyncResult(JSONObject resultJson) {
        if (resultJson == null) {
            Message msg = Message.obtain();
            msg.what = LOGIN_ERROR;
            msg.obj = new String("登录出错");
            mHandler.sendMessage(msg);
        } else {
            LogUtil.debug("RegisterActivity handleAsyncResult", resultJson
                    .toString());
            boolean resultFlag = resultJson.optBoolean("result");
            resultJson.optInt("errorCode");
            String resutString = resultJson.optString("errorString");
            if (resultFlag) {
                mTokenProcess.afterLogin(resultJson);
                mHandler.sendEmptyMessage(LOGIN_SUCCEED);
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

    /**
     * Returning false leaves the event to the field's own handling, so focusing and cursor
     * placement still work after the errors are cleared.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        setErrorMessage(null, "");
        return false;
    }

    /**
     * The other two TextWatcher callbacks are empty; only afterTextChanged acts.
     */
    @Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/**
	 * Any edit in any of the four fields clears every error line, so a message lasts only until
	 * the input changes.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		setErrorMessage(null, "");
	}
}
