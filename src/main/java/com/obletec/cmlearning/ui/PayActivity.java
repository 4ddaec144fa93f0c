/*
 * Takes an order and a subscribe token from the starting activity, fills in the paying phone
 * number, and lets the user request a verification code and then pay. When the server accepts a
 * code request, a 60-second countdown starts and keeps the code button disabled until it ends.
 * Paying sends the order number, phone, token and entered code through CMRequestManager.purchase.
 * On success the activity returns RESULT_OK to its caller and closes; otherwise it shows the
 * server message and stays open.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.OrderInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 支付
 */

public class PayActivity extends AbstractActivity {
    ImageButton mIbtnBack;
    Button mBtnPay;
    EditText mEtPayPhone;
    TextView mTvPayAmount;
    EditText mEtVerifyCode;

    OrderInfo mOrderInfo;
    TextView mTvGetVerifyCode;
    String mSubscribeTokenId;

    /**
     * Passed as the request code to startActivityForResult, so the caller can match the result by
     * this value.
     */
    public static final int RESULT_CODE_PAY = 10000;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mIbtnBack) {
                finish();
            } else if(v == mBtnPay) {
                purchase();  // 购买

            } else if(v == mTvGetVerifyCode) {
                getPayVerifyCode();
            }
        }
    };

    /**
     * The caller must be an Activity to receive the result; OrderInfo travels as a Serializable
     * extra and is read back in initExtra.
     */
    public static void showPayActivity(Activity context, OrderInfo orderInfo, String subscribeTokenId) {  // 显示支付页面
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("subscribeTokenId", subscribeTokenId);
        context.startActivityForResult(intent, RESULT_CODE_PAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // initUI has to run first, because initExtra writes into the views that initUI looks up.
        initUI();
        initExtra();
    }

    private void initExtra() {
        mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");  // 获取订单信息
        mSubscribeTokenId = getIntent().getStringExtra("subscribeTokenId");

        mTvPayAmount.setText(mOrderInfo.getFormattedOrderFee());

        // Uses the stored payment number when one is set, and otherwise falls back to the account
        // number.
        if(TextUtils.isEmpty(UserManager.getInstance().getUser().getPayMsisdn())) {
            mEtPayPhone.setText(UserManager.getInstance().getUser().getMsisdn());
        } else {
            mEtPayPhone.setText(UserManager.getInstance().getUser().getPayMsisdn());
        }
        // Puts the cursor at the end of the prefilled number.
        mEtPayPhone.setSelection(mEtPayPhone.getText().length());
    }

    private void initUI() {
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mBtnPay = (Button)findViewById(R.id.btn_pay);
        mBtnPay.setOnClickListener(mOnClickListener);

        mEtPayPhone = (EditText) findViewById(R.id.et_pay_phone);
        mEtPayPhone.setOnClickListener(mOnClickListener);

        mTvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);

        mEtVerifyCode = (EditText) findViewById(R.id.et_verification);
        mTvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        mTvGetVerifyCode.setOnClickListener(mOnClickListener);
    }

    private void purchase() {
        showProgressDialog(R.string.paying);  // 正在支付
        CMRequestManager.purchase(mOrderInfo.getOrderNo()  // 将已经得到的信息传入purchase中 设置对象发起请求
                , mEtPayPhone.getText().toString(), mSubscribeTokenId, mEtVerifyCode.getText().toString(), new CMCallback() {
                    @Override
                    public void onResponse(String strResult) {
                        // The raw response is parsed into Result, and its ResultInfo decides the
                        // branch; the progress dialog is closed in both branches.
                        Result.ResultInfo resultInfo = ((Result) GsonUtil.fromJson(strResult,
                                new TypeToken<Result>(){}.getType())).getResultInfo();
                        if(resultInfo.isResultOK()) {  // 支付成功
                            UIUtils.showShortToast(R.string.pay_success);
                            dismissProgressDialog();
                            // RESULT_OK tells the caller that started this with RESULT_CODE_PAY
                            // that the payment succeeded.
                            setResult(RESULT_OK);
                            finish();
                        } else { // 支付失败
                            UIUtils.showLongToast(resultInfo.getResultMsg());
                            dismissProgressDialog();
                        }
                    }
                });
    }

    private void getPayVerifyCode() {
        showProgressDialog(R.string.getting_verify_code);
        CMRequestManager.getPayVerifyCode(mEtPayPhone.getText().toString(), new CMRequestManager.CMCommonCallback() {
            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                UIUtils.showLongToast(resultInfo.getResultMsg());
                dismissProgressDialog();
            }

            @Override
            public void onResult() {
                UIUtils.showShortToast(R.string.get_verify_code_success);
                dismissProgressDialog();
                // The countdown starts only after the server accepts the code request, and it
                // disables the button.
                startCounterTimer();  // 启动计时器
            }
        });
    }

    private void startCounterTimer() {  // 验证码倒计时
        // First run is immediate, then one run every 1000 ms, each posting its update to the UI
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            private int count = 0;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {  // 每秒进行增加
                    @Override
                    public void run() {
                        // Example: on tick 1 count is 1 and the label shows 59; on tick 60 it
                        // shows 0; on tick 61 the button is re-enabled and cancel(), which is the
                        // enclosing TimerTask's, stops further runs.
                        count++;
                        if(count > 60) {
                            mTvGetVerifyCode.setTextColor(UIUtils.getColor(R.color.dark_gray));
                            mTvGetVerifyCode.setText(UIUtils.getString(R.string.get_verification_cdoe));
                            mTvGetVerifyCode.setClickable(true);
                            cancel();  // 取消计数器
                        } else {
                            mTvGetVerifyCode.setTextColor(UIUtils.getColor(R.color.light_gray));  // 灰色
                            mTvGetVerifyCode.setText(String.format(UIUtils.getString(R.string.reget_verify_code), 60 - count));  // count从0计
                            mTvGetVerifyCode.setClickable(false);
                        }
                    }
                });
            }
        }, 0, 1000);
    }
}
