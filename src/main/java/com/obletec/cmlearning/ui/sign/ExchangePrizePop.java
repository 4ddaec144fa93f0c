/*
 * Shows a full-screen popup where the user enters a phone number and an SMS verification code to
 * redeem one prize, identified by the exchange code passed in. The get-code button requests a code
 * and then locks itself for a 60-second countdown. The get-prize button sends the phone, the code
 * and the exchange code; on success it posts an ExchangePrizeEvent carrying that exchange code and
 * closes the popup. Text watchers on both fields keep the get-prize button's look and clickability
 * in step with whether both fields are filled. One Handler, created in the constructor, routes
 * dismissals and countdown ticks onto the constructing thread, and show(root) must be called to
 * display the popup.
 */
package com.obletec.cmlearning.ui.sign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.event.ExchangePrizeEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ExchangePrizePop {
    private Activity mContext;
    private PopupWindow popupWindow;
    private EditText etPhone, etVerifyCode ;
    private TextView tvGetVerifyCode, tvGetPrize ;
    /**
     * Bound to the looper of the thread that runs the constructor, so anything posted to it runs
     * there; request callbacks and Timer ticks use it to touch views.
     */
    private Handler handler ;
    private String exchangeCode ;
    private ProgressDialog mProgressDialog;

    @SuppressLint("InflateParams")
    public ExchangePrizePop(Activity context, String exchangeCode) {
        this.mContext = context;
        this.exchangeCode = exchangeCode ;
        this.handler = new Handler();
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_exchange_prize, null);

        View imClose = view.findViewById(R.id.im_close);
        imClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden for both fields because either may hold focus when the
                // close button is tapped.
                UIUtils.hideInputMethod(etPhone);
                UIUtils.hideInputMethod(etVerifyCode);
                popupWindow.dismiss();
            }
        });

        // Taps on the dimmed area around the dialog close it the same way as the close button.
        view.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideInputMethod(etPhone);
                UIUtils.hideInputMethod(etVerifyCode);
                popupWindow.dismiss();
            }
        });

        // An empty listener makes the content area clickable, so taps inside the dialog are
        // consumed there instead of falling through to the bg view and dismissing the popup.
        view.findViewById(R.id.view_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        etPhone = (EditText) view.findViewById(R.id.et_phone);
        etVerifyCode = (EditText) view.findViewById(R.id.et_verify_code);
        tvGetVerifyCode = (TextView) view.findViewById(R.id.tv_get_verify_code);
        tvGetPrize = (TextView) view.findViewById(R.id.tv_get_prize);

        // Each edit in either field re-evaluates the get-prize button through refreshButton.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshButton();
            }
        });

        etVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshButton();
            }
        });

        tvGetPrize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields are rejected with a toast before any request or progress dialog, so
                // a request always carries a non-empty phone and code.
                final String phone = etPhone.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    UIUtils.showShortToast(R.string.username_error);
                }else{
                    String verifyCode = etVerifyCode.getText().toString() ;
                    if(TextUtils.isEmpty(verifyCode)){
                        UIUtils.showShortToast(R.string.verify_code_error);
                    }else{
                        showProgressDialog(R.string.exchanging_prize);
                        CMRequestManager.exchangePrizes(phone, verifyCode, ExchangePrizePop.this.exchangeCode, new CMRequestManager.CMCommonCallback(){

                            @Override
                            public void onResult() {
                                // The event carries this popup's exchange code; MyPrizeActivity
                                // uses it to mark the matching prize as claimed.
                                EventBus.getDefault().post(new ExchangePrizeEvent(exchangeCode));
                                UIUtils.showShortToast(R.string.exchanged_success);
                                dismissProgressDialog();
                                // Dismissal is posted to handler so the popup closes on the
                                // handler's thread even if this callback runs on another one.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupWindow.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onResultError(Result.ResultInfo resultInfo) {
                                // On a server-side error the popup stays open with the entered
                                // values, so the user can correct them and retry.
                                UIUtils.showLongToast(resultInfo.getResultMsg());
                                dismissProgressDialog();
                            }
                        });
                    }
                }
            }
        });

        tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = etPhone.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    UIUtils.showShortToast(R.string.username_error);
                }else{
                    showProgressDialog(R.string.getting_verify_code);
                    CMRequestManager.getExchangePrizeVerifyCode(phone, new CMRequestManager.CMCommonCallback(){

                        @Override
                        public void onResult() {
                            // The countdown starts only once the server has accepted the request,
                            // so a failed request leaves the button usable.
                            startCounterTimer();
                            UIUtils.showShortToast(String.format(mContext.getString(R.string.verify_code_send_hint), phone));
                            dismissProgressDialog();
                        }

                        @Override
                        public void onResultError(Result.ResultInfo resultInfo) {
                            UIUtils.showLongToast(resultInfo.getResultMsg());
                            dismissProgressDialog();
                        }

                        // Besides the inherited failure handling, the progress dialog is closed so
                        // it does not stay up after a network error.
                        @Override
                        public void onFailure(Request request, IOException e) {
                            super.onFailure(request, e);
                            dismissProgressDialog();
                        }
                    });
                }
            }
        });

        // Focusable is true so the EditTexts can take keyboard input; the window fills the screen
        // so the bg view covers the whole activity.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.ios_style_popup_animation);
        // A background drawable is set together with outside-touchable, which older PopupWindow
        // versions need before touches outside or Back will close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // ADJUST_PAN shifts the popup up when the keyboard opens, so the focused field stays
        // visible.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // One dialog is reused for both requests; showProgressDialog only changes its message.
        mProgressDialog = new ProgressDialog(context);
    }

    /**
     * Posted through handler so it can be called from request callbacks; the isShowing check makes
     * a second call harmless.
     */
    protected void dismissProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * A new Timer ticks every 1000 ms, starting at once, and each tick is posted to handler, where
     * count is advanced. Tick 1 shows 59 and tick 60 shows 0; tick 61 restores the green,
     * clickable button and cancels the task, so the button stays locked for about 60 seconds.
     */
    private void startCounterTimer(){
        new Timer().schedule(new TimerTask() {
            private int count = 0 ;

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        count++ ;
                        if(count > 60){
                            tvGetVerifyCode.setText(UIUtils.getString(R.string.get_verification_cdoe));
                            tvGetVerifyCode.setClickable(true);
                            tvGetVerifyCode.setBackgroundResource(R.drawable.bg_round_rectangle_green2);
                            // This cancel belongs to the enclosing TimerTask and stops further
                            // ticks.
                            cancel();
                        }else{
                            tvGetVerifyCode.setText(String.format(UIUtils.getString(R.string.reget_verify_code), (60-count)));
                            tvGetVerifyCode.setClickable(false);
                            tvGetVerifyCode.setBackgroundResource(R.drawable.bg_round_rectangle_gray);
                        }
                    }
                });
            }

        }, 0, 1000);
    }

    /**
     * The dialog is cancelable, so Back hides it without stopping the request; show is skipped
     * when the dialog is already visible, so a repeated call just updates the message.
     */
    private void showProgressDialog(int msgId){
        mProgressDialog.setMessage(mContext.getResources().getString(msgId));
        mProgressDialog.setCancelable(true);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * The get-prize button is green and clickable only when both the phone and the code are
     * non-empty; if either is empty it turns gray and unclickable. The click handler still checks
     * both fields itself.
     */
    private void refreshButton() {
        int len = etPhone.getText().length() ;
        if(len <= 0){
            tvGetPrize.setClickable(false);
            tvGetPrize.setBackgroundResource(R.drawable.bg_round_rectangle_gray);
        }else{
            int len2 = etVerifyCode.getText().length();
            if(len2 <= 0){
                tvGetPrize.setClickable(false);
                tvGetPrize.setBackgroundResource(R.drawable.bg_round_rectangle_gray);
            }else{
                tvGetPrize.setClickable(true);
                tvGetPrize.setBackgroundResource(R.drawable.bg_round_rectangle_green2);
            }
        }
    }


    /**
     * Dims the whole activity window to half opacity while the popup is shown; the dismiss
     * listener restores full opacity however the popup is closed.
     */
    public void show(View root) {
        LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = 0.5f;
        mContext.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                LayoutParams lp = mContext.getWindow().getAttributes();
                lp.alpha = 1f;
                mContext.getWindow().setAttributes(lp);
            }
        });
        // The keyboard is opened for the phone field after 500 ms, which gives the popup time to
        // appear and take focus first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.showInputMethod(etPhone);
            }
        }, 500);
    }
}
