/*
 * Shown after a payment password has been set. It starts with password-free pay assumed on at 500,
 * without asking the server, and lets the user toggle it, change the limit, or leave. Every toggle
 * goes through verifyAndSwitch, which sends a FreeLimitRequest and flips noPasswordEnabled only
 * when the request succeeds. Leaving by confirm, the back arrow or the system back key runs
 * navigateAfterSetting. That method returns to PayTypeActivity when entrance_type is 1 and to
 * MyMiGuActivity otherwise.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.dialog.SlideSwitch;

import pay.core.FreeLimitRequest;
import pay.core.FreeLimitRequest.FreeLimitListener;
import pay.core.ResourceUtil;

public class SetPasswordSuccessActivity extends BaseActivity implements
        OnClickListener
{
    private Context context;
    // 无密支付限额布局
    private RelativeLayout limitLayout;
    private TextView titleView;// 标题
    private ImageView backButton;// 返回键
    private TextView amountView;// 限额
    private TextView hintView;
    private View marginView;
    private SlideSwitch switchButton;// 开关按钮
    private Button confirmButton;
    /**
     * The switch state is always the inverse of this flag, as in SetNoPasswordPayActivity.
     */
    boolean noPasswordEnabled;// 是否开通无密 true开通
    int limitAmount;// 限额
    /**
     * Read from the "entrance_type" extra, with -1 when absent. Only the value 1 sends the user
     * back to PayTypeActivity; it is also passed on to the limit screen.
     */
    private int entranceType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }
    
    /** 初始化 */
    private void initView()
    {
        this.context = this;
        setContentView(ResourceUtil.getLayout(context,
                "activity_set_password_success"));
        // The initial state is set locally, enabled with a limit of 500, with no server query.
        noPasswordEnabled = true;
        limitAmount = 500;
        entranceType = getIntent().getIntExtra("entrance_type", -1);
        // 标题栏
        this.titleView =
                (TextView) findViewById(ResourceUtil.getId(context,
                        "tv_title_name"));
        // 标题栏返回键
        this.backButton =
                (ImageView) findViewById(ResourceUtil.getId(context,
                        "iv_title_back"));
        // 分割线
        this.marginView =
                findViewById(ResourceUtil.getId(this,
                        "v_no_password_pay_margin"));
        this.switchButton =
                (SlideSwitch) findViewById(ResourceUtil.getId(this,
                        "switchbutton"));
        // 无密支付限额布局
        this.limitLayout =
                (RelativeLayout) findViewById(ResourceUtil.getId(context,
                        "rl_no_password_pay_limit"));
        // 无密支付限额
        this.amountView =
                (TextView) findViewById(ResourceUtil.getId(context,
                        "tv_no_password_pay_amount"));
        // 提示信息
        this.hintView =
                (TextView) findViewById(ResourceUtil.getId(context,
                        "tv_no_password_pay_hint"));
        // 完成设置
        this.confirmButton =
                (Button) findViewById(ResourceUtil.getId(context, "btn_confirm"));
        this.marginView.setVisibility(View.GONE);
        // 设置标题栏名称
        this.titleView.setText(ResourceUtil.getString(context,
                "setpassword_title"));
        // With noPasswordEnabled true this is setState(false), the "on" position under the inverse
        // convention.
        this.switchButton.setState(!noPasswordEnabled);
        // 设置提示信息
        this.hintView.setText(ResourceUtil
                .getString(this, "setnopasswordpay_tv3"));
        this.limitLayout.setVisibility(View.VISIBLE);
        this.amountView.setText(ResourceUtil.getString(this,
                "no_password_pay_amount_500"));
        
        this.switchButton.setOnTouchListener(new OnTouchListener()
        {
            
            @Override
            public final boolean onTouch(View v, MotionEvent ev)
            {
                // Only ACTION_DOWN sends a request; every other action is consumed, so one press
                // sends one request from this listener.
                if (ev.getAction() != MotionEvent.ACTION_DOWN) { return true; }
                
                // Enabling sends the current limitAmount, while disabling always sends 500,
                // whatever limit is set.
                if (!noPasswordEnabled)
                {
                    verifyAndSwitch(getIntent().getStringExtra("passId"),
                            limitAmount,
                            "1");
                }
                else
                {
                    verifyAndSwitch(getIntent().getStringExtra("passId"),
                            500,
                            "2");
                }
                
                // Returning false lets the DOWN event also reach the switch's own touch handling.
                return false;
            }
        });
        this.limitLayout.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.switchButton.setOnClickListener(this);
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The value, defaulting to 500, updates only the label. The server learns the new limit
        // only when a later enable request sends it.
        limitAmount = intent.getIntExtra("limitamount", 500);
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
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // The system back key leaves through the same navigation as confirm and the back arrow,
        // not through the default finish.
        navigateAfterSetting();
    }
    
    @Override
    public void onClick(View v)
    {
        if (v.getId() == ResourceUtil.getId(context, "btn_confirm")
                || v.getId() == ResourceUtil.getId(context, "iv_title_back"))
        {
            navigateAfterSetting();
        }
        else if (v.getId() == ResourceUtil.getId(context,
                "rl_no_password_pay_limit"))
        {
            Intent intent =
                    new Intent(context, NoPasswordPayLimitActivity.class);
            // Passes the entrance type and the current limit on to the limit screen.
            intent.putExtra("entrance_type", entranceType);
            intent.putExtra("passId",
                    getIntent().getStringExtra("passId"));
            intent.putExtra("limitamount", limitAmount);
            startActivity(intent);
        }
        else if (v.getId() == ResourceUtil.getId(context, "switchbutton"))
        {
            if (!noPasswordEnabled)
            {
                // Same choice as the touch listener: "1" with the current limit when off, "2" with
                // 500 when on.
                verifyAndSwitch(getIntent().getStringExtra("passId"),
                        limitAmount,
                        "1");
            }
            else
            {
                verifyAndSwitch(getIntent().getStringExtra("passId"),
                        500,
                        "2");
            }
        }
    }
    
    /**
     * The limitAmount parameter shadows the field and only sets what is sent. The field keeps its
     * value, and the flag is toggled only in onSuccess.
     */
    final void verifyAndSwitch(String passId, int limitAmount, String type)
    {
        FreeLimitRequest request =
                new FreeLimitRequest(context,
                        passId,
                        limitAmount,
                        type,
                        new FreeLimitListener()
                        {
                            
                            @Override
                            public final void onSuccess()
                            {
                                // Flips the flag rather than setting it from type. This is correct
                                // only while the flag still holds the value that chose the type
                                // when the request was sent.
                                noPasswordEnabled = !noPasswordEnabled;
                                switchButton.setState(!noPasswordEnabled);
                                if (noPasswordEnabled)
                                {
                                    limitLayout.setVisibility(View.VISIBLE);
                                    hintView.setText(ResourceUtil
                                            .getString(context,
                                                    "setnopasswordpay_tv3"));
                                }
                                else
                                {
                                    limitLayout.setVisibility(View.GONE);
                                    hintView.setText(ResourceUtil.getString(context,
                                            "setnopasswordpay_tv1"));
                                }
                            }
                            
                            @Override
                            public final void onFailure()
                            {
                                // A failed request shows a "signature check failed" toast and
                                // leaves every state unchanged.
                                Toast.makeText(context,
                                        "验签失败",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
        request.send();
    }
    
    private void navigateAfterSetting()
    {
        if (entranceType == 1)
        {
            // For entrance type 1, PayTypeActivity gets setresult=true and entrance_type=3. When
            // enabled it also gets paytype=false and the limit, for example limitamount=1000; when
            // disabled it gets limitamount=0 and paytype=true.
            Intent intent = new Intent(context, PayTypeActivity.class);
            // 设置标志位
            intent.putExtra("setresult", true);
            if (noPasswordEnabled)
            {
                intent.putExtra("paytype", false);
                intent.putExtra("limitamount", limitAmount);
            }
            else
            {
                intent.putExtra("limitamount", 0);
                intent.putExtra("paytype", true);
            }
            intent.putExtra("entrance_type", 3);
            // With CLEAR_TOP plus SINGLE_TOP, if PayTypeActivity is already in the task, the
            // activities above it are cleared and the existing instance receives these extras
            // through onNewIntent instead of being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
        else
        {
            // Any other entrance type, including a missing extra (-1), returns to MyMiGuActivity
            // with the same clear-top, single-top flags and no extras.
            Intent intent = new Intent(context, MyMiGuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
