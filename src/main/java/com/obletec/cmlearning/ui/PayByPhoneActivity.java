/*
 * Pays for an order by phone number and SMS verification code. Callers start it for a result with
 * the order and a subscribe token as extras; the screen prefills the phone number, and requesting
 * a code starts a 60-second countdown that blocks repeat requests. Submitting sends order number,
 * phone, token and code, and a successful reply returns RESULT_OK to the caller and closes the
 * screen.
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
 * 请求码必须大于 0
 *
 */
public class PayByPhoneActivity extends AbstractActivity {
    /**
     * Passed to startActivityForResult as the request code, so the caller's onActivityResult
     * receives this value as requestCode.
     */
    public static final int RESULT_CODE_PAY = 10000;
    ImageButton mIbtnBack;
    Button mBtnPay;
    EditText mEtPayPhone;
    TextView mTvPayAmount;
    EditText mEtVerifyCode;
    TextView mTvGetVerifyCode;

    OrderInfo mOrderInfo;
    String mSubscribeTokenId;

    /**
     * The extra keys must match the ones initExtra reads back.
     */
    public static void showPayActivity(Activity activity, OrderInfo orderInfo, String subscribeTokenId) {
        Intent intent = new Intent(activity, PayByPhoneActivity.class);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("subscribeTokenId", subscribeTokenId);
        activity.startActivityForResult(intent, RESULT_CODE_PAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initUI();
        // initExtra writes into views, so initUI has to run first to assign them.
        initExtra();
    }

    private void initExtra() {
        mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        mSubscribeTokenId = getIntent().getStringExtra("subscribeTokenId");
        mTvPayAmount.setText(mOrderInfo.getFormattedOrderFee());
        // TextUtils.isEmpty is true for null or "", so the account number is used whenever no
        // separate pay number is set.
        if(TextUtils.isEmpty(UserManager.getInstance().getUser().getPayMsisdn())){
            mEtPayPhone.setText(UserManager.getInstance().getUser().getMsisdn());
        }else {
            mEtPayPhone.setText(UserManager.getInstance().getUser().getPayMsisdn());
        }
        // Puts the cursor at the end of the prefilled number for editing.
        mEtPayPhone.setSelection(mEtPayPhone.getText().length());
    }

    private void initUI() {
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);
        mBtnPay = (Button) findViewById(R.id.btn_pay);
        mBtnPay.setOnClickListener(mOnClickListener);
        mEtPayPhone = (EditText) findViewById(R.id.et_pay_phone);
        mEtPayPhone.setOnClickListener(mOnClickListener);
        mTvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verification);
        mTvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        mTvGetVerifyCode.setOnClickListener(mOnClickListener);

    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIbtnBack) {
                finish();
            } else if (v == mBtnPay) {
                purchase();
            } else if (v == mTvGetVerifyCode){
                getPayVerifyCode();
            }
        }
    };

    /**
     * Shows a progress dialog until the reply arrives; on success it toasts, sets RESULT_OK and
     * finishes, and otherwise it shows the server message and keeps the screen open for another
     * try.
     */
    private void purchase() {
        showProgressDialog(R.string.paying);
        CMRequestManager.purchase(mOrderInfo.getOrderNo(),
                mEtPayPhone.getText().toString(), mSubscribeTokenId,
                mEtVerifyCode.getText().toString(), new CMCallback() {
                    @Override
                    public void onResponse(String strResult) {
                        // The reply text is parsed into a Result, whose ResultInfo decides success
                        // or failure.
                        Result result = (Result) GsonUtil.fromJson(strResult, new TypeToken<Result>() {
                        }.getType());
                        if (result.getResultInfo().isResultOK()) {
                            UIUtils.showShortToast(R.string.pay_success);
                            dismissProgressDialog();
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            UIUtils.showLongToast(result.getResultInfo().getResultMsg());
                            dismissProgressDialog();
                        }
                    }
                });
    }

    /**
     * Requests a code for the number currently typed; the countdown starts only after a successful
     * reply, so a failed request leaves the label clickable.
     */
    private void getPayVerifyCode() {
        showProgressDialog(R.string.getting_verify_code);
        CMRequestManager.getPayVerifyCode(mEtPayPhone.getText().toString(), new CMRequestManager.CMCommonCallback() {
            @Override
            public void onResult() {
                UIUtils.showShortToast(R.string.get_verify_code_success);
                dismissProgressDialog();
                startCounterTimer();
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                UIUtils.showLongToast(resultInfo.getResultMsg());
                dismissProgressDialog();
            }
        });
    }

    /**
     * Fires right away and then every 1000 ms, with each tick applied on the UI thread. Ticks 1 to
     * 60 show 60 minus count and block clicks, so the first tick shows 59 and the sixtieth shows
     * 0; tick 61 restores the label, makes it clickable again and calls cancel, which resolves to
     * the enclosing TimerTask and stops further runs.
     */
    private void startCounterTimer() {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            private int count = 0;
            @Override
            public void run() {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        count++;
                        if (count > 60) {
                            mTvGetVerifyCode.setTextColor(UIUtils.getColor(R.color.dark_gray));
                            mTvGetVerifyCode.setText(UIUtils.getString(R.string.get_verification_cdoe));
                            mTvGetVerifyCode.setClickable(true);
                            cancel();
                        } else {
                            mTvGetVerifyCode.setTextColor(UIUtils.getColor(R.color.light_gray));
                            mTvGetVerifyCode.setText(String.format(UIUtils.getString(R.string.reget_verify_code), 60 - count));
                            mTvGetVerifyCode.setClickable(false);
                        }
                    }
                });

            }
        };
        timer.schedule(timerTask, 0, 1000);
    }
}
