/*
 * Shows the price of one content item and runs its purchase through whichever of three payment
 * options is selected. The content comes in through intent extras; initExtra, initUI and initOrder
 * fill the screen, and the purchase button calls getTradeInfo, which branches on the selected
 * option. The Alipay branch fetches trade info and calls PayTask. The phone-bill branch submits an
 * order and passes it to queryPolicy, which opens MiguPayVerifyActivity. The third branch fetches
 * trade info and starts ConfirmPay. Successful payments are posted as LessonPurchaseEvent on
 * EventBus, and this screen closes on any such event.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.OrderInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.constants.Constants;
import com.obletec.cmlearning.event.LessonPurchaseEvent;
import com.obletec.cmlearning.event.MiguPayEvent;
import com.obletec.cmlearning.event.MiguUniPayEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.migupayverify.MiguPayVerifyActivity;
import com.obletec.cmlearning.ui.setting.BindPayActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import pay.core.PayResult;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 购买课程
 */
public class PurchaseLessonActivity extends AbstractActivity {

    public static final int RESULT_CODE_PURCHASE_LESSON = 10000;
    
    /**
     * Packs the two beans under the keys "contentInfo" and "lessonInfo", which initExtra reads
     * back with getSerializableExtra, so both must be Serializable.
     */
    public static void showPurchaseLessonActivity(Activity activity, ContentInfo contentInfo, LessonInfo lessonInfo) {
        Intent intent = new Intent(activity, PurchaseLessonActivity.class);
        intent.putExtra("contentInfo", contentInfo);
        intent.putExtra("lessonInfo", lessonInfo);
        activity.startActivity(intent);
    }

    ImageButton mIbtnBack;
    ImageView mIvLogo;
    TextView mTvLessonName;
    TextView mTvLessonPriceTop;
    TextView mTvLessonPriceBottom;
    TextView mTvPayByAlipay;
    TextView mTvPayByPhone;
    TextView mTvPayByHe;
    Button mBtnPurchase;

    ContentInfo mContentInfo;
    LessonInfo mLessonInfo;

    /**
     * Points at whichever of the three option views is currently selected; the click listener
     * keeps exactly one of them selected by moving the selection through this field.
     */
    TextView mTvPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_lesson);

        // Registered before any request starts so the payment events below can reach this screen;
        // it is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Order matters: initOrder reads mContentInfo from initExtra and writes into views looked
        // up by initUI.
        initExtra();
        initUI();
        initOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Only code "200" is handled; any other code is ignored without a message. On success the
     * result is set, the screen closes, and the content id is broadcast so other listeners learn
     * of the purchase.
     */
    public void onEventMainThread(MiguPayEvent event) {
        if ("200".equals(event.getCode())) { // 支付成功
            setResult(RESULT_OK);
            finish();

            LessonPurchaseEvent e = new LessonPurchaseEvent(mContentInfo.getContentId(), null);
            EventBus.getDefault().post(e);
        }
    }
    
    /**
     * Any LessonPurchaseEvent closes this screen, whatever content id it carries and whoever
     * posted it, including the ones posted here.
     */
    public void onEventMainThread(LessonPurchaseEvent event) {
        finish();
    }
    
    /**
     * Success broadcasts the purchase and closes the screen; failure keeps it open and shows the
     * event's message.
     */
    public void onEventMainThread(MiguUniPayEvent event) {
        if (event.isPurchaseSucccess()) {
            LessonPurchaseEvent lessonPurchaseEvent = new LessonPurchaseEvent(mContentInfo.getContentId(), null);
            EventBus.getDefault().post(lessonPurchaseEvent);
            finish();
        } else {
            UIUtils.showLongToast(event.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initOrder() {
        CMImageLoadUtil.displayImage(mContentInfo.getSmallLogoUrl(), mIvLogo);
        mTvLessonName.setText(mContentInfo.getContentName());
        // The same formatted fee fills both price views; getContentExtInfo must not return null
        // here.
        mTvLessonPriceTop.setText(mContentInfo.getContentExtInfo().getFormattedInfoFee());
        mTvLessonPriceBottom.setText(mContentInfo.getContentExtInfo().getFormattedInfoFee());
    }

    private void initExtra() {
        mContentInfo = (ContentInfo) getIntent().getSerializableExtra("contentInfo");
        mLessonInfo = (LessonInfo) getIntent().getSerializableExtra("lessonInfo");
    }

    /**
     * The back button, the purchase button and the three option views share one listener, which
     * tells them apart by identity. The logo, name and price views get no listener.
     */
    private void initUI() {
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mBtnPurchase = (Button) findViewById(R.id.btn_purchase);
        mBtnPurchase.setOnClickListener(mOnClickListener);

        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mTvLessonName = (TextView) findViewById(R.id.tv_lesson_name);
        mTvLessonPriceTop = (TextView) findViewById(R.id.tv_price_top);
        mTvLessonPriceBottom = (TextView) findViewById(R.id.tv_price_bottom);

        mTvPayByPhone = (TextView) findViewById(R.id.tv_pay_by_phone);
        mTvPayByPhone.setOnClickListener(mOnClickListener);

        mTvPayByAlipay = (TextView) findViewById(R.id.tv_pay_by_alipay);
        mTvPayByAlipay.setOnClickListener(mOnClickListener);
        
        mTvPayByHe = (TextView) findViewById(R.id.tv_pay_by_he);
        mTvPayByHe.setOnClickListener(mOnClickListener);

        // Phone billing is the default option, so the purchase button works before the user picks
        // one.
        mTvPay = mTvPayByPhone;

        mTvPay.setSelected(true);
    }

    private void getTradeInfo() {
        // The progress dialog shown here is dismissed by each branch's callbacks. In the
        // phone-bill branch a successful order keeps it open until the MiguSdk callback in
        // queryPolicy closes it.
        showProgressDialog("正在生成订单");

        if (mTvPayByAlipay.isSelected()) { // 支付宝

            // Requests trade info with pay type "ALIPAY"; the response is expected to hold a
            // resultInfo object and, on success, a tradeInfo object.
            CMRequestManager.getTradeInfo(mContentInfo.getContentId(), null, "ALIPAY", new CMCallback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    super.onFailure(request, e);
                    dismissProgressDialog();
                }

                @Override
                public void onResponse(String strResult) {
                    dismissProgressDialog();
                    try {
                        JSONObject json = new JSONObject(strResult);
                        JSONObject resultInfo = json.optJSONObject("resultInfo");
                        // When resultInfo is absent nothing happens, and the screen stays as it
                        // was.
                        if (resultInfo != null) {
                            Result.ResultInfo result = (Result.ResultInfo) GsonUtil.fromJson(resultInfo.toString(), Result.ResultInfo.class);
                            if (result.isResultOK()) {
                                JSONObject tradeInfo = json.optJSONObject("tradeInfo");
                                if (tradeInfo != null) {
                                    // optString returns an empty string when orderInfo is missing,
                                    // and that string is still passed on to PayTask.
                                    final String payInfo = tradeInfo.optString("orderInfo");
                                    PayTask alipay = new PayTask(mContext);

                                    // The string that pay returns is wrapped in PayResult so that
                                    // its status and memo can be read.
                                    PayResult payResult = new PayResult(alipay.pay(payInfo, true));

                                    String resultStatus = payResult.getResultStatus();

                                    // Only status "9000" counts as paid; every other status shows
                                    // the memo as a toast and leaves the screen open.
                                    if ("9000".equals(resultStatus)) { // 支付成功

                                        setResult(RESULT_OK);
                                        finish();

                                        LessonPurchaseEvent event = new LessonPurchaseEvent(mContentInfo.getContentId(), null);
                                        EventBus.getDefault().post(event);

                                    } else {
                                        UIUtils.showLongToast(payResult.getMemo());
                                    }
                                }
                            } else {
                                UIUtils.showLongToast(result.getResultMsg());
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } else if (mTvPayByPhone.isSelected()) { // 话费支付

            // Submits an order for the content; a successful order goes on to the MiguSdk policy
            // query without dismissing the progress dialog.
            CMRequestManager.submitOrder(mContentInfo.getContentId(), null, new CMRequestManager.SubmitOrderCallback() {

                @Override
                public void onResult(String subscribeTokenId, OrderInfo orderInfo) {
                    queryPolicy(orderInfo);
                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                    // Result code "21016" shows a dialog offering to open BindPayActivity; any
                    // other code shows the server message as a toast. The dialog is dismissed in
                    // both cases.
                    if (resultInfo.getResultCode().equals("21016")) {
                        // 绑定手机
                        runOnUiThreadWithStateCheck(new Runnable() {

                            @Override
                            public void run() {
                                DialogUtil.showDialog(
                                        mContext,
                                        R.string.sorry,
                                        R.string.bind_pay_phone_intr,
                                        R.string.goto_bind,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                BindPayActivity.showBindPayActivity(mContext);
                                            }
                                        }, R.string.cancel, null);
                            }
                        });
                    } else {
                        UIUtils.showLongToast(resultInfo.getResultMsg());
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    super.onFailure(request, e);
                    dismissProgressDialog();
                }
            });
        } else if (mTvPayByHe.isSelected()) { // 咪咕支付
            
            // Same request shape as the Alipay branch but with pay type "MIGUPAY"; the order
            // string is handed to ConfirmPay together with Constants.MIGU_PAY_URL.
            CMRequestManager.getTradeInfo(mContentInfo.getContentId(), null, "MIGUPAY", new CMCallback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    super.onFailure(request, e);
                    dismissProgressDialog();
                }

                @Override
                public void onResponse(String strResult) {
                    dismissProgressDialog();
                    try {
                        JSONObject json = new JSONObject(strResult);
                        JSONObject resultInfo = json.optJSONObject("resultInfo");
                        if (resultInfo != null) {
                            Result.ResultInfo result = (Result.ResultInfo) GsonUtil.fromJson(resultInfo.toString(), Result.ResultInfo.class);
                            if (result.isResultOK()) {
                                JSONObject tradeInfo = json.optJSONObject("tradeInfo");
                                if (tradeInfo != null) {
                                    // Unlike optString, getString throws JSONException when
                                    // orderInfo is absent, which ends up in the catch below.
                                    final String orderInfo = tradeInfo.getString("orderInfo");
                                    // An empty order string is dropped with no message.
                                    if (!TextUtils.isEmpty(orderInfo)) {
                                        runOnUiThreadWithStateCheck(new Runnable() {

                                            @Override
                                            public void run() {
                                                ConfirmPay confirmPay = new ConfirmPay(mContext, Constants.MIGU_PAY_URL, orderInfo, true);
                                                confirmPay.goToPay();
                                            }
                                        });

                                    }
                                }
                            } else {
                                UIUtils.showLongToast(result.getResultMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Builds the outer CommonInfo and the inner PayInfo from the same order number and fee, then
     * asks MiguSdk for the payment policy. The content id is the order prefix joined to the
     * content id, so prefix "P" and id "123" give "P123". The callback closes the progress dialog
     * left open by getTradeInfo.
     */
    private void queryPolicy(final OrderInfo orderInfo) {
        // 设置外层参数
        CommonInfo commonInfo = new CommonInfo();
        commonInfo.setOrderId(orderInfo.getOrderNo());
        commonInfo.setPrice(orderInfo.getOrderFee());
        commonInfo.setTel(orderInfo.getPayMsisdn());
        commonInfo.setcType("2");

        // 设置内层参数
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId(orderInfo.getOrderNo());
        payInfo.setPrice(orderInfo.getOrderFee());
        payInfo.setChannelId(orderInfo.getChannelId());
        payInfo.setCpId(orderInfo.getMcpId());
        payInfo.setVasType("2");
        payInfo.setSpCode("698041");
        payInfo.setContentId(orderInfo.getPrefix() + orderInfo.getContentId());
        MiguSdk.queryPolicy(mContext, commonInfo, new PayInfo[] { payInfo }, new CallBack.IPolicyCallback() {

            @Override
            public void onResult(final int resultCode, final String statusCode,
                    final String message, final boolean isRedFlagOpen) {
                        dismissProgressDialog();
                        // Only resultCode 1 together with statusCode "0" goes on to the
                        // verification screen, which receives the order and the returned message;
                        // any other result shows the message as a short toast.
                        if (resultCode == 1 && statusCode.equals("0")) {
                            MiguPayVerifyActivity.showActivity(mContext, orderInfo, message);
                        } else {
                            UIUtils.showShortToast(message);
                        }
                    }
        });
    }

    /**
     * Created as a field initializer, so it already exists when onCreate calls initUI and attaches
     * it to the views.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mIbtnBack) {
                finish();
            } else if (v == mBtnPurchase) { // 获取订单信息
                getTradeInfo();
            } else if (v == mTvPayByAlipay) { // 支付宝
                // Moving the selection clears the old view, repoints mTvPay and selects the new
                // one; clicking the option that is already selected just selects it again.
                mTvPay.setSelected(false);
                mTvPay = mTvPayByAlipay;
                mTvPay.setSelected(true);
            } else if (v == mTvPayByPhone) { // 话费
                mTvPay.setSelected(false);
                mTvPay = mTvPayByPhone;
                mTvPay.setSelected(true);
            } else if (v == mTvPayByHe) {
                mTvPay.setSelected(false);
                mTvPay = mTvPayByHe;
                mTvPay.setSelected(true);
            }
        }
    };
}
