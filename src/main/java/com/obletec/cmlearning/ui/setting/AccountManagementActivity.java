/*
 * Shows the user's payment phone binding and links to binding, password change and unbinding.
 * onResume reads the bound number from the UserManager user every time the screen comes to the
 * front, so a number bound in BindPayActivity appears on return. All clicks share one listener
 * that dispatches by view identity. Unbinding goes through a confirmation dialog and a server
 * request, and on success the UI thread clears the cached number and hides the unbind button.
 */
package com.obletec.cmlearning.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.login.ModifyPasswordActivity;

public class AccountManagementActivity extends AbstractActivity {
    ImageButton mIbtnBack;
    TextView mTvPayPhone;
    Button mBtnUnbind;
    LinearLayout mLLytBindPay;
    LinearLayout mLLytPasswordSetting;

    /**
     * Starts this screen from any activity; no extras are passed.
     */
    public static void showAccountManagementActivity(Activity activity) {
        Intent intent = new Intent(activity, AccountManagementActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so the text and the unbind button
        // follow changes made on other screens; an empty or null number counts as unbound.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getPayMsisdn())) {
            mTvPayPhone.setText(getString(R.string.pay_phone_) + UserManager.getInstance().getUser().getPayMsisdn());
            mBtnUnbind.setVisibility(View.VISIBLE);
        } else {
            mTvPayPhone.setText(R.string.set_pay_phone);
            mBtnUnbind.setVisibility(View.GONE);
        }
    }

    private void initUI() {
        mTvPayPhone = (TextView)findViewById(R.id.tv_pay_phone);

        mLLytBindPay = (LinearLayout)findViewById(R.id.llyt_bind_pay);
        mLLytBindPay.setOnClickListener(mOnClickListener);
        mLLytPasswordSetting = (LinearLayout)findViewById(R.id.llyt_password_setting);
        mLLytPasswordSetting.setOnClickListener(mOnClickListener);
        mIbtnBack = (ImageButton)findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);
        mBtnUnbind = (Button)findViewById(R.id.btn_unbind);
        mBtnUnbind.setOnClickListener(mOnClickListener);
    }

    /**
     * The field initialiser runs before onCreate, so the listener already exists when initUI
     * attaches it to the four views.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mLLytBindPay) {
                // The bind row opens the bind screen only while no number is bound; with a number
                // bound the tap does nothing, and unbinding goes through the button.
                if (TextUtils.isEmpty(UserManager.getInstance().getUser().getPayMsisdn())) {
                    BindPayActivity.showBindPayActivity(mContext);
                }
            } else if (v == mLLytPasswordSetting) {
                ModifyPasswordActivity.showModifyPasswordActivity(mContext);
            } else if (v == mIbtnBack) {
                finish();
            } else if (v == mBtnUnbind) {
                showUnbindPayPhoneDialog();
            }
        }
    };

    private void showUnbindPayPhoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_unbind_pay_phone);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbindPayPhone();
            }
        });

        // A null listener on cancel just dismisses the dialog and sends no request.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void unbindPayPhone() {
        CMRequestManager.unbindPayPhone(new CMRequestManager.CMCommonCallback() {
            @Override
            public void onResult() {
                // The callback touches views, so its changes are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the cached number keeps later onResume calls and bind-row
                        // clicks consistent with the unbound state.
                        UserManager.getInstance().getUser().setPayMsisdn(null);
                        mTvPayPhone.setText(R.string.set_pay_phone);
                        mBtnUnbind.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {

            }
        });
    }
}
