/*
 * Shows the user's password-free payment setting and lets them switch it on or off or change its
 * limit. onCreate builds a signed QueryPayUserInfo with a fresh 20-character nonce and an
 * AES-encrypted passId, and posts it as "xml=…" to the free-limit query URL. HttpRequester reports
 * back to ResultHandler with what 1 (reply body), 9998 or 9999. The handler checks the echoed
 * nonce and the signature, then sets noPasswordEnabled, limitAmount and which rows are visible.
 * Touching the switch opens a password dialog; on success it sends a FreeLimitRequest of type "1"
 * (enable) or "2" (disable), and the flag flips only when that request succeeds.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.dialog.SlideSwitch;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import pay.core.AesCipher;
import pay.core.BeanMapper;
import pay.core.ConfigKeys;
import pay.core.ConfirmPasswordDialog;
import pay.core.ConfirmPasswordDialog.ConfirmPasswordCallback;
import pay.core.FreeLimitRequest;
import pay.core.FreeLimitRequest.FreeLimitListener;
import pay.core.HttpRequester;
import pay.core.LoadingDialog;
import pay.core.PayPreferences;
import pay.core.PayRequestException;
import pay.core.QueryPayUserInfo;
import pay.core.RandomUtil;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;
import pay.core.SignUtils;
import pay.core.XmlBuilder;

import org.xmlpull.v1.XmlPullParserException;

public class SetNoPasswordPayActivity extends BaseActivity implements OnClickListener
{
    /**
     * Turns the query reply into screen state. It is static and holds the activity only through a
     * WeakReference, so queued messages do not keep a finished activity alive; if the activity is
     * already gone, the message is dropped.
     */
    static final class ResultHandler extends Handler
    {
        private WeakReference<Context> contextRef = null;
        
        public ResultHandler(Context context)
        {
            super();
            // The caller must pass the activity itself, because handleMessage casts the referent
            // to SetNoPasswordPayActivity; onCreate passes this.context, which is the activity.
            contextRef = new WeakReference<Context>(context);
        }
        
        @Override
        public final void handleMessage(Message msg)
        {
            SetNoPasswordPayActivity activity =
                    (SetNoPasswordPayActivity) contextRef.get();
            if (activity == null) return;
            // The loading dialog shown in onCreate is closed before any branch, so it closes for a
            // reply, an error code or any other what value alike.
            activity.loadingDialog.dismiss();
            
            String responseString = null;
            // 正常回包
            switch (msg.what)
            {
                // what 1 carries the raw XML reply as a String in obj.
                case 1:
                    responseString = (String) msg.obj;
                    SdkLogger.debug("debug", responseString);
                    try
                    {
                        // Only a "200" code goes on to the nonce and signature checks; any other
                        // code skips them but still reaches the switch-visibility line below.
                        String code =
                                SignUtils.parseXml(responseString).get("code");
                        if ("200".equals(code))
                        {
                            Map<String, String> retParams =
                                    SignUtils.parseXml(responseString);
                            String nonce = retParams.get("nonce");
                            // The reply is accepted only if it echoes the nonce generated in
                            // onCreate and its signature verifies with the secondary key. If
                            // either check fails, the flag and rows keep their earlier values.
                            if (activity.nonce.equals(nonce)
                                    && SignUtils
                                            .verify(retParams,
                                                    ConfigKeys
                                                            .getSecondaryKey()))
                            {
                                
                                // 1-开通
                                if ("1".equals(retParams.get("type")))
                                {
                                    // Type "1" means password-free pay is on. Throughout both
                                    // activities the switch state is the inverse of
                                    // noPasswordEnabled: enabled gives setState(false), and
                                    // disabled gives setState(true).
                                    activity.noPasswordEnabled = true;
                                    if (activity.noPasswordEnabled)
                                    {
                                        activity.switchButton.setState(false);
                                    }
                                    else
                                    {
                                        activity.switchButton.setState(true);
                                    }
                                    // An "isInfinite" value of "true" maps to -1, the value the
                                    // amount switch and onNewIntent treat as unlimited. Otherwise
                                    // Integer.parseInt reads "limitAmount"; a missing or
                                    // non-numeric value throws NumberFormatException, which
                                    // neither catch below handles.
                                    if ("true".equals(retParams
                                            .get("isInfinite")))
                                    {// 无上限
                                        activity.limitAmount = -1;
                                    }
                                    else
                                    {
                                        activity.limitAmount =
                                                Integer.parseInt(retParams
                                                        .get("limitAmount"));
                                    }
                                    // Only 500, 1000, 5000, 10000 and -1 have label strings. Any
                                    // other value, for example 2000, leaves amountView's previous
                                    // text unchanged, although limitAmount still holds 2000 and is
                                    // what later requests send.
                                    switch (activity.limitAmount)
                                    {
                                        case 500:
                                            activity.amountView
                                                    .setText(ResourceUtil
                                                            .getString(
                                                                    activity,
                                                                    "no_password_pay_amount_500"));
                                            break;
                                        case 1000:
                                            activity.amountView
                                                    .setText(ResourceUtil
                                                            .getString(
                                                                    activity,
                                                                    "no_password_pay_amount_1000"));
                                            break;
                                        case 5000:
                                            activity.amountView
                                                    .setText(ResourceUtil
                                                            .getString(
                                                                    activity,
                                                                    "no_password_pay_amount_5000"));
                                            break;
                                        case 10000:
                                            activity.amountView
                                                    .setText(ResourceUtil
                                                            .getString(
                                                                    activity,
                                                                    "no_password_pay_amount_10000"));
                                            break;
                                        case -1:
                                            activity.amountView
                                                    .setText(ResourceUtil
                                                            .getString(
                                                                    activity,
                                                                    "no_password_pay_amount_unlimited"));
                                            break;
                                    }
                                    // The limit row and the divider are shown only while
                                    // password-free pay is on, together with hint tv3. The type
                                    // "2" branch hides both and shows tv1.
                                    activity.limitLayout
                                            .setVisibility(android.view.View.VISIBLE);
                                    activity.dividerLine
                                            .setVisibility(android.view.View.VISIBLE);
                                    activity.hintView
                                            .setText(ResourceUtil
                                                    .getString(activity,
                                                            "setnopasswordpay_tv3"));
                                }
                                else if ("2".equals(retParams.get("type")))
                                {
                                    // Type "2" means password-free pay is off. The switch is set
                                    // to true, the inverse of the flag.
                                    activity.noPasswordEnabled = false;
                                    if (activity.noPasswordEnabled)
                                    {
                                        activity.switchButton.setState(false);
                                    }
                                    else
                                    {
                                        activity.switchButton.setState(true);
                                    }
                                    activity.limitLayout
                                            .setVisibility(android.view.View.GONE);
                                    activity.dividerLine
                                            .setVisibility(android.view.View.GONE);
                                    activity.hintView
                                            .setText(ResourceUtil.getString(
                                                    activity,
                                                    "setnopasswordpay_tv1"));
                                }
                                activity.switchButton
                                        .setVisibility(android.view.View.VISIBLE);
                            }
                        }
                        // The switch was made INVISIBLE in onCreate, so this line reveals it after
                        // any parsed what-1 reply, even one that failed the code, nonce or
                        // signature check. A parse exception thrown earlier skips this line, and
                        // the switch then stays hidden.
                        activity.switchButton
                                .setVisibility(android.view.View.VISIBLE);
                    }
                    catch (XmlPullParserException e)
                    {
                        // XML and IO failures are only logged. No toast is shown and errorOccurred
                        // stays false.
                        SdkLogger.error("SetNoPasswordPayActivity",
                                e.getLocalizedMessage(),
                                e);
                    }
                    catch (IOException e)
                    {
                        SdkLogger.error("SetNoPasswordPayActivity",
                                e.getLocalizedMessage(),
                                e);
                    }
                    break;
                // what 9998 reveals the switch but sets errorOccurred. From then on the touch
                // listener consumes touches without opening the password dialog, so the setting
                // cannot be changed for the rest of this activity's life.
                case 9998:// 系统异常
                    activity.switchButton
                            .setVisibility(android.view.View.VISIBLE);
                    Toast.makeText(activity, ResourceUtil
                            .getString(activity, "system_error"),
                            Toast.LENGTH_SHORT).show();
                    activity.errorOccurred = true;
                    break;
                // what 9999 is handled like 9998; only the toast text differs.
                case 9999:// 网络异常
                    activity.switchButton
                            .setVisibility(android.view.View.VISIBLE);
                    Toast.makeText(activity,
                            ResourceUtil.getString(activity, "net_error"),
                            Toast.LENGTH_SHORT).show();
                    activity.errorOccurred = true;
                    break;
            }
        }
    }
    
    Context context;
    private ImageView titleBackButton;// 返回键
    private Button confirmButton;// 确认键
    private TextView titleView;// 设置标题栏
    private LinearLayout successLayout;// 开通成功后，中间布局
    RelativeLayout limitLayout;
    private TextView amountView;// 限额
    public SlideSwitch switchButton;
    private LoadingDialog loadingDialog;
    private Handler handler;
    /**
     * Generated in onCreate and sent with the query; ResultHandler rejects any reply that does not
     * echo this exact value.
     */
    private String nonce;
    String passId;
    TextView hintView;
    View dividerLine;
    ConfirmPasswordDialog passwordDialog;
    private final String payTypeMethod = "getUserPayType";// 免密状态接口名称
    /**
     * Boxed Boolean, unboxed by every ! and if test; it starts false until the query reply or a
     * successful FreeLimitRequest changes it.
     */
    Boolean noPasswordEnabled = false;// true开通 false未开通
    /**
     * Set only by the 9998 and 9999 handler branches, and never cleared.
     */
    Boolean errorOccurred = false;// true有系统错误、网络错误
    /**
     * Starts at 500 until the reply or onNewIntent replaces it; -1 stands for unlimited. It is
     * passed to FreeLimitRequest when enabling or disabling, and to the limit screen.
     */
    int limitAmount = 500;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 设置免密支付成功布局
        this.context = this;
        // Reuses the layout of SetPasswordSuccessActivity; the success section and the confirm
        // button, which this screen does not use, are hidden further down.
        setContentView(ResourceUtil.getLayout(context,
                "activity_set_password_success"));
        this.successLayout = (LinearLayout) findViewById(ResourceUtil.getId(
                context, "ll_set_password_success"));
        // 完成设置
        this.confirmButton =
                (Button) findViewById(ResourceUtil.getId(context, "btn_confirm"));
        // 标题栏
        this.titleView =
                (TextView) findViewById(ResourceUtil.getId(context,
                        "tv_title_name"));
        // 标题栏返回键
        this.titleBackButton =
                (ImageView) findViewById(ResourceUtil.getId(context,
                        "iv_title_back"));
        // 无密支付限额
        this.limitLayout =
                (RelativeLayout) findViewById(ResourceUtil.getId(context,
                        "rl_no_password_pay_limit"));
        // 无密支付限额
        this.amountView =
                (TextView) findViewById(ResourceUtil.getId(context,
                        "tv_no_password_pay_amount"));
        // 开通/关闭按钮
        this.switchButton =
                (SlideSwitch) findViewById(ResourceUtil.getId(this,
                        "switchbutton"));
        // 分割线
        this.dividerLine =
                findViewById(ResourceUtil.getId(this, "v_divider_line"));
        this.hintView =
                (TextView) findViewById(ResourceUtil.getId(context,
                        "tv_no_password_pay_hint"));
        // Shown before the query is sent and dismissed only by ResultHandler. If the request is
        // never sent because an exception is caught below, nothing here dismisses it.
        this.loadingDialog = new LoadingDialog(context);
        this.loadingDialog.show(ResourceUtil.getString(context,
                "app_progress_msg"));
        // If the "passId" extra is missing, passId.getBytes() below throws NullPointerException.
        // The generic catch only logs it, so no query is sent.
        passId = getIntent().getStringExtra("passId");
        this.handler = new ResultHandler(this.context);
        this.successLayout.setVisibility(View.GONE);
        this.confirmButton.setVisibility(View.GONE);
        try
        {
            QueryPayUserInfo info = new QueryPayUserInfo();
            info.setDigestAlg("MD5");
            
            // A new nonce is made for every query and stored, so the handler can match the reply
            // to this request.
            this.nonce = RandomUtil.randomString(20);
            info.setNonce(nonce);
            
            // The identity value sent is passId encrypted with the primary key in AES ECB mode, as
            // hex.
            info.setIDValue(AesCipher.encryptEcbHex(passId.getBytes(),
                    ConfigKeys.getPrimaryKey()));
            // The signature is computed over the bean's map after the nonce and IDValue have been
            // set, so it covers them. Any field changed after this line would not be covered by
            // the signature.
            info.setSign(SignUtils.sign(BeanMapper.toMap(info),
                    ConfigKeys.getSecondaryKey()));
            
            String url =
                    PayPreferences.getUrlHost(context) +
                            "/query/queryFreeLimit.do";
            SdkLogger.debug("SetNoPasswordPay", "send to " + url);
            String request = XmlBuilder.build(info);
            SdkLogger.debug("SetNoPasswordPay", request);
            // The XML is sent as a single form field named xml.
            request = "xml=" + request;
            // The reply comes back asynchronously through this.handler as a Message; the two
            // numeric arguments are passed unchanged to HttpRequester.
            HttpRequester.send(this.context, 1, request, url, 1, this.handler);
        }
        catch (PayRequestException e)
        {
            SdkLogger.error("SetNoPasswordPayActivity",
                    e.getLocalizedMessage(),
                    e);
        }
        catch (Exception e)
        {
            SdkLogger.error("SetNoPasswordPayActivity",
                    e.getLocalizedMessage(),
                    e);
        }
        this.titleView.setText(ResourceUtil.getString(context,
                "setnopasswordpay_title"));
        this.titleBackButton.setOnClickListener(this);
        // Hidden until a reply or an error message arrives, so the user cannot toggle before the
        // current state is known.
        this.switchButton.setVisibility(View.INVISIBLE);
        this.switchButton.setOnTouchListener(new OnTouchListener()
        {
            
            @Override
            public final boolean onTouch(View v, MotionEvent ev)
            {
                // ACTION_UP is always consumed, so the switch never acts on its own release. Other
                // non-DOWN events are consumed only after an error, so the switch's own handling
                // of them stops once errorOccurred is set.
                if (ev.getAction() == MotionEvent.ACTION_UP) { return true; }
                if (ev.getAction() != MotionEvent.ACTION_DOWN) { return errorOccurred; }
                // On ACTION_DOWN with no error, the password dialog opens, and false is returned
                // so the DOWN event also reaches the switch's own touch handling. After an error,
                // true is returned and nothing happens.
                if (!errorOccurred)
                {
                    passwordDialog =
                            new ConfirmPasswordDialog(context, passId,
                                    new ConfirmPasswordCallback()
                                    {
                                        
                                        @Override
                                        public final void onResult(
                                                boolean success)
                                        {
                                            // A failed or cancelled password check does nothing;
                                            // the flag and switch stay as they were.
                                            if (success)
                                            {
                                                // The current flag chooses the request: type "1" to
                                                // enable when off, type "2" to disable when on, both
                                                // with the current limitAmount.
                                                if (!noPasswordEnabled)
                                                {
                                                    // 开通
                                                    FreeLimitRequest request =
                                                            new FreeLimitRequest(
                                                                    context,
                                                                    passId,
                                                                    limitAmount,
                                                                    "1",
                                                                    new FreeLimitListener()
                                                                    {
                                                                        
                                                                        @Override
                                                                        public final void onSuccess()
                                                                        {
                                                                            // The flag is flipped rather than set from the type.
                                                                            // This is correct only because the type was chosen
                                                                            // from the same flag value when the request was
                                                                            // made. The switch is then set to the inverse, and
                                                                            // the rows follow the ResultHandler pattern.
                                                                            noPasswordEnabled =
                                                                                    !noPasswordEnabled;
                                                                            switchButton
                                                                                    .setState(!noPasswordEnabled);
                                                                            if (noPasswordEnabled)
                                                                            {
                                                                                limitLayout
                                                                                        .setVisibility(View.VISIBLE);
                                                                                hintView
                                                                                        .setText(ResourceUtil
                                                                                                .getString(context,
                                                                                                        "setnopasswordpay_tv3"));
                                                                                dividerLine
                                                                                        .setVisibility(View.VISIBLE);
                                                                            }
                                                                            else
                                                                            {
                                                                                limitLayout
                                                                                        .setVisibility(View.GONE);
                                                                                hintView
                                                                                        .setText(ResourceUtil
                                                                                                .getString(context,
                                                                                                        "setnopasswordpay_tv1"));
                                                                                dividerLine
                                                                                        .setVisibility(View.GONE);
                                                                            }
                                                                        }
                                                                        
                                                                        @Override
                                                                        public final void onFailure()
                                                                        {
                                                                            // A failed request shows a "signature check failed"
                                                                            // toast and leaves the flag and switch unchanged.
                                                                            Toast.makeText(context,
                                                                                    "验签失败",
                                                                                    Toast.LENGTH_SHORT)
                                                                                    .show();
                                                                        }
                                                                    });
                                                    request.send();
                                                }
                                                else
                                                {
                                                    // 关闭
                                                    FreeLimitRequest request =
                                                            new FreeLimitRequest(
                                                                    context,
                                                                    passId,
                                                                    limitAmount,
                                                                    "2",
                                                                    new FreeLimitListener()
                                                                    {
                                                                        
                                                                        @Override
                                                                        public final void onSuccess()
                                                                        {
                                                                            // Same flip-and-update logic as the enable branch;
                                                                            // after a successful disable the flag becomes false
                                                                            // and the rows are hidden.
                                                                            noPasswordEnabled =
                                                                                    !noPasswordEnabled;
                                                                            switchButton
                                                                                    .setState(!noPasswordEnabled);
                                                                            if (noPasswordEnabled)
                                                                            {
                                                                                limitLayout
                                                                                        .setVisibility(View.VISIBLE);
                                                                                hintView
                                                                                        .setText(ResourceUtil
                                                                                                .getString(context,
                                                                                                        "setnopasswordpay_tv3"));
                                                                                dividerLine
                                                                                        .setVisibility(View.VISIBLE);
                                                                            }
                                                                            else
                                                                            {
                                                                                limitLayout
                                                                                        .setVisibility(View.GONE);
                                                                                hintView
                                                                                        .setText(ResourceUtil
                                                                                                .getString(context,
                                                                                                        "setnopasswordpay_tv1"));
                                                                                dividerLine
                                                                                        .setVisibility(View.GONE);
                                                                            }
                                                                        }
                                                                        
                                                                        @Override
                                                                        public final void onFailure()
                                                                        {
                                                                            Toast.makeText(context,
                                                                                    "验签失败",
                                                                                    Toast.LENGTH_SHORT)
                                                                                    .show();
                                                                        }
                                                                    });
                                                    request.send();
                                                }
                                            }
                                        }
                                    });
                    // Makes the dialog window's background transparent.
                    passwordDialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                    passwordDialog.show();
                    return false;
                }
                return true;
            }
        });
        // Opens the limit screen with passId and the current limitAmount under the key
        // "limitamount".
        this.limitLayout.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public final void onClick(View v)
            {
                Intent intent =
                        new Intent(context, NoPasswordPayLimitActivity.class);
                intent.putExtra("passId",
                        getIntent().getStringExtra("passId"));
                intent.putExtra("limitamount", limitAmount);
                intent.putExtra("passId", passId);
                startActivity(intent);
            }
        });
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent carrying "limitamount" replaces limitAmount; without that extra it falls
        // back to 500. Only the label changes here; no request is sent and the switch is
        // untouched.
        limitAmount = intent.getIntExtra("limitamount", 500);
        SdkLogger.debug("SetNoPasswordPay", "limitamount = " + limitAmount);
        // Same value-to-label mapping as ResultHandler; any other value leaves the label
        // unchanged.
        switch (limitAmount)
        {
            case 500:
                amountView.setText(ResourceUtil.getString(context,
                        "no_password_pay_amount_500"));
                break;
            case 1000:
                amountView.setText(ResourceUtil.getString(context,
                        "no_password_pay_amount_1000"));
                break;
            case 5000:
                amountView.setText(ResourceUtil.getString(context,
                        "no_password_pay_amount_5000"));
                break;
            case 10000:
                amountView.setText(ResourceUtil.getString(context,
                        "no_password_pay_amount_10000"));
                break;
            case -1:
                amountView.setText(ResourceUtil.getString(context,
                        "no_password_pay_amount_unlimited"));
                break;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Dismisses a dialog that is still showing, so its window is not left attached after the
        // activity is destroyed.
        if (passwordDialog != null)
        {
            if (passwordDialog.isShowing())
            {
                passwordDialog.dismiss();
            }
        }

        if (handler != null)
        {
            // Drops queued query results, so ResultHandler does not run for a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the title back arrow is registered with this listener, so every other id is
        // ignored.
        if (v.getId() == ResourceUtil.getId(context, "iv_title_back"))
        {
            finish();
        }
    }
}
