/*
 * Picture-code verification step: it shows the order price and paying number and loads a captcha
 * image through MiguSdk.queryPicCode. It then passes the typed code, together with the image's
 * token, to the listener. Tapping the image requests a new one. The token from the last successful
 * query is kept in a field and must be present before submitting.
 */
package com.obletec.cmlearning.ui.migupayverify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.OrderInfo;
import com.obletec.cmlearning.util.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.MiguSdk;

public class MigupayPicVerifyFragment extends AbstractFragment implements View.OnClickListener {
    private MiguPayInterface listener;
    private TextView price;
    private TextView phoneNum;
    private EditText verification;
    private SimpleDraweeView verifyCode;
    private View pay;

    private String sdkSeq;
    private String feeRequestSeq;
    private OrderInfo orderInfo;

    private String token;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_pic_verify, null);

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onViewCreated has bound the views, and the listener must already be set.
        sdkSeq = listener.getSdkSeq();
        feeRequestSeq = listener.getFeeRequestSeq();
        orderInfo = listener.getOrderInfo();
        String orderFee = orderInfo.getOrderFee();
        if (!TextUtils.isEmpty(orderFee)) {
            // The order fee is divided by 100 for display, so "1500" shows as 15.0. A non-numeric
            // fee makes parseFloat throw NumberFormatException, and an empty fee shows "0".
            float price = Float.parseFloat(orderFee) / 100;
            this.price.setText(price + "");
        } else {
            this.price.setText("0");
        }
        this.phoneNum.setText("话费支付 " + orderInfo.getPayMsisdn());

        queryPicCode();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        price = (TextView) view.findViewById(R.id.tv_price);
        phoneNum = (TextView) view.findViewById(R.id.tv_phone_num);
        verification = (EditText) view.findViewById(R.id.et_verification);
        verifyCode = (SimpleDraweeView) view.findViewById(R.id.img_pic_code);
        verifyCode.setOnClickListener(this);

        pay = view.findViewById(R.id.btn_pay);
        pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == pay) {
            String code = verification.getText().toString();
            if (TextUtils.isEmpty(code)) {
                UIUtils.showShortToast("请输入图片验证码");
                return;
            }

            // An empty token means no picture query has succeeded yet, so there is nothing to
            // verify the code against.
            if (TextUtils.isEmpty(token)) {
                UIUtils.showShortToast("验证失败");
                return;
            }

            if (listener != null) {
                listener.onPicCodeInput(code, token);
            }
        } else if (v == verifyCode) {
            queryPicCode();
        }
    }

    private void queryPicCode() {
        // Clicks on the image are blocked until the callback returns, so a tap can start only one
        // query at a time.
        verifyCode.setClickable(false);
        MiguSdk.queryPicCode(mContext, "4", sdkSeq, feeRequestSeq, new CallBack.IPicCallBack() {
            @Override
            public void onResult(int resultCode, String orderId, String token, String path) {
                verifyCode.setClickable(true);

                // Result code 1 is success: the path is loaded into the image and the token is
                // stored. Otherwise the token argument carries the text shown to the user, and any
                // previous token stays in place.
                if (resultCode == 1) {
                    verifyCode.setImageURI(path);
                    MigupayPicVerifyFragment.this.token = token;
                } else {
                    UIUtils.showShortToast(token);
                }
            }
        });
    }


    public void setListener(MiguPayInterface listener) {
        this.listener = listener;
    }
}
