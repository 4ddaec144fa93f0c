/*
 * SMS-code verification step: it shows the order price and paying number, asks MiguSdk to send an
 * SMS code, and keeps the token it returns. It then passes the typed code and token to the
 * listener. A one-minute countdown on the get-code text blocks new requests until it runs out.
 * When a picture step follows, the pay button shows a next-step label instead.
 */
package com.obletec.cmlearning.ui.migupayverify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.OrderInfo;
import com.obletec.cmlearning.util.UIUtils;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.MiguSdk;

import java.util.Timer;
import java.util.TimerTask;

public class MigupaySmsVerifyFragment extends AbstractFragment implements View.OnClickListener {

    private MiguPayInterface listener;

    private TextView price;
    private TextView phoneNum;
    private EditText verification;
    private TextView verifyCode;
    private Button pay;

    private String sdkSeq;
    private String feeRequestSeq;
    private OrderInfo orderInfo;

    private String token;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_sms_verify, null);

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onViewCreated has already bound the views by now. The listener must be set before
        // attach, because it is used here without a null check.
        sdkSeq = listener.getSdkSeq();
        feeRequestSeq = listener.getFeeRequestSeq();
        orderInfo = listener.getOrderInfo();

        String orderFee = orderInfo.getOrderFee();
        if (!TextUtils.isEmpty(orderFee)) {
            // The fee is shown divided by 100, so "250" becomes 2.5; an empty fee shows "0".
            float price = Float.parseFloat(orderFee) / 100;
            this.price.setText(price + "");
        } else {
            this.price.setText("0");
        }
        this.phoneNum.setText("话费支付 " + orderInfo.getPayMsisdn());

        String policy = listener.getPolicy();
        // SMS code is followed by a picture code, so this is not the last step
        if (policy.equals("10")) {
            pay.setText("下一步");
        }
        // The first code is sent as soon as the step opens, which also starts the countdown.
        querySmsCode();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        price = (TextView) view.findViewById(R.id.tv_price);
        phoneNum = (TextView) view.findViewById(R.id.tv_phone_num);
        verification = (EditText) view.findViewById(R.id.et_verification);
        verifyCode = (TextView) view.findViewById(R.id.tv_get_verify_code);

        pay = (Button) view.findViewById(R.id.btn_pay);
        pay.setOnClickListener(this);
        verifyCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == pay) {
            String code = verification.getText().toString();
            if (TextUtils.isEmpty(code)) {
                UIUtils.showShortToast("请输入短信验证码");
                return;
            }

            // Only a successful SMS query sets the token, so an empty token means no code has been
            // sent for this order yet.
            if (TextUtils.isEmpty(token)) {
                UIUtils.showShortToast("验证失败");
                return;
            }

            if (listener != null) {
                listener.onSmsCodeInput(code, token);
            }
        } else if (v == verifyCode) {
            querySmsCode();
        }
    }

    private void querySmsCode() {
        // The countdown starts before the request, whatever its outcome. On success the callback's
        // msg is the token; on failure it is the text shown to the user.
        startCounterTimer();
        MiguSdk.querySmsCode(mContext, false, orderInfo.getPayMsisdn(), sdkSeq, feeRequestSeq,
                new CallBack.ISmsCallBack() {
                    @Override
                    public void onResult(int resultCode, String orderId, String msg) {
                        if (resultCode == 1) {
                            token = msg;
                        } else {
                            UIUtils.showShortToast(msg);
                        }
                    }
                });
    }

    private void startCounterTimer() {
        Timer timer = new Timer();
        // Ticks every 1000 ms, starting at once, and count is changed only inside the runnable
        // posted to the UI thread. Trace: the first tick sets count to 1 and shows 59, and tick 60
        // shows 0. Tick 61 pushes count past 60, restores the get-code text and colour, makes the
        // view clickable again and cancels this TimerTask.
        timer.schedule(new TimerTask() {
            private int count = 0;

            @Override
            public void run() {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {

                        count++;
                        if (count > 60) {
                            verifyCode.setTextColor(UIUtils.getColor(R.color.dark_gray));
                            verifyCode.setText(UIUtils.getString(R.string.get_verification_cdoe));
                            verifyCode.setClickable(true);
                            // Runnable has no cancel method, so this resolves to the enclosing
                            // TimerTask's cancel, and no further ticks run.
                            cancel();
                        } else {
                            verifyCode.setTextColor(UIUtils.getColor(R.color.light_gray));
                            verifyCode.setText(String.format(UIUtils.getString(R.string.reget_verify_code), (60 - count)));
                            verifyCode.setClickable(false);
                        }
                    }

                });
            }
        }, 0, 1 * 1000);
    }


    public void setListener(MiguPayInterface listener) {
        this.listener = listener;
    }
}
