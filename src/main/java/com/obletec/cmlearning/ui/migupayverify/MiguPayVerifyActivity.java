/*
 * Hosts the verification-and-payment flow for one order and chooses which steps to show from the
 * policy string. It swaps SMS-code, picture-code and pay fragments into one container and acts as
 * their MiguPayInterface. Fragments push entered codes and tokens back in, which decides the next
 * fragment, and they pull the order, policy and sequence strings out. The collected codes stay in
 * fields until MiguPayFragment asks for them through getVerifyInfo.
 */
package com.obletec.cmlearning.ui.migupayverify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.OrderInfo;
import com.obletec.cmlearning.event.LessonPurchaseEvent;
import com.obletec.cmlearning.util.RandomStringUtils;
import com.obletec.cmlearning.util.UIUtils;
import com.zendarel.sdk.api.VerifyInfo;

import de.greenrobot.event.EventBus;

public class MiguPayVerifyActivity extends AbstractActivity implements View.OnClickListener, MiguPayInterface {
    private static final String ORDER_INFO = "order_info";
    private static final String POLICY = "policy";

    private View back;

    private OrderInfo orderInfo;
    private String policy;
    private String smsCode;
    private String picCode;
    private String sdkSeq;
    private String smstoken;
    private String picToken;
    private String feeRequestSeq;


    /**
     * Entry point for the flow. OrderInfo travels as a Serializable extra and policy as a string,
     * and onCreate needs policy to be non-null because it calls equals on it.
     */
    public static void showActivity(Context context, OrderInfo orderInfo, String policy) {
        Intent intent = new Intent(context, MiguPayVerifyActivity.class);
        intent.putExtra(ORDER_INFO, orderInfo);
        intent.putExtra(POLICY, policy);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migu_pay_verify);

        orderInfo = (OrderInfo) getIntent().getSerializableExtra(ORDER_INFO);
        policy = getIntent().getStringExtra(POLICY);
        // Two 30-character random strings are generated once per activity instance. Every fragment
        // reads the same pair, so the code queries and the final payment share one sdkSeq and one
        // feeRequestSeq.
        sdkSeq = RandomStringUtils.getRandomString2(30);
        feeRequestSeq = RandomStringUtils.getRandomString2(30);

        back = findViewById(R.id.btn_back);
        back.setOnClickListener(this);

        // policy "8": SMS code, "2": picture code, "10": SMS code then picture code
        if (policy.equals("8")) {
            replaceSmsVerifyFragment();
        } else if (policy.equals("2")) {
            replacePicVerifyFragment();
        } else if (policy.equals("10")) {
            replaceSmsVerifyFragment();
        } else {
            replacePayFragment();
        }
    }

    /**
     * Each replace swaps out whatever currently sits in R.id.container. commitAllowingStateLoss
     * lets the swap go through even when it is triggered after state has been saved, such as from
     * an SDK callback.
     */
    private void replacePayFragment() {
        MiguPayFragment fragment = new MiguPayFragment();
        fragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void replacePicVerifyFragment() {
        MigupayPicVerifyFragment fragment = new MigupayPicVerifyFragment();
        fragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();

    }

    private void replaceSmsVerifyFragment() {
        MigupaySmsVerifyFragment fragment = new MigupaySmsVerifyFragment();
        fragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
            return;
        }
    }

    @Override
    public void onSmsCodeInput(String verificationCode, String token) {
        this.smsCode = verificationCode;
        this.smstoken = token;
        if (policy.equals("10")) {
            replacePicVerifyFragment();
        } else {
            replacePayFragment();
        }
    }

    @Override
    public void onPicCodeInput(String verificationCode, String token) {
        this.picCode = verificationCode;
        this.picToken = token;
        replacePayFragment();
    }

    @Override
    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    @Override
    public String getPolicy() {
        return policy;
    }

    @Override
    public VerifyInfo getVerifyInfo() {
        VerifyInfo info = new VerifyInfo();
        info.setFeeRequestSeq(feeRequestSeq);
        info.setSdkSeq(sdkSeq);
        if (policy.equals("8")) {
            info.setSmsCode(smsCode);
            info.setSmsToken(smstoken);
        } else if (policy.equals("2")) {
            info.setPicCode(picCode);
            info.setPicToken(picToken);
        } else if (policy.equals("10")) {
            info.setSmsCode(smsCode);
            info.setSmsToken(smstoken);
            info.setPicCode(picCode);
            info.setPicToken(picToken);
        } else {
            info = null;
        }
        return info;
    }

    @Override
    public String getSdkSeq() {
        return sdkSeq;
    }

    @Override
    public String getFeeRequestSeq() {
        return feeRequestSeq;
    }

    @Override
    public void onPaySuccess() {
        // Posts a LessonPurchaseEvent for the order's content id so EventBus subscribers can
        // react, then closes the flow.
        UIUtils.showShortToast("支付成功");
        LessonPurchaseEvent event =new LessonPurchaseEvent(orderInfo.getContentId(),null);
        EventBus.getDefault().post(event);
        finish();
    }
}
