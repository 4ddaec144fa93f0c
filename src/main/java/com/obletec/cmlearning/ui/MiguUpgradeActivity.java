/*
 * Lets the current user set a new password to upgrade their account. The screen shows the user's
 * msisdn from UserManager and checks that both password fields are filled and equal. It then
 * passes password1 through AESUtil.encryptPassword to CMRequestManager.upgradeMiguAccount. On
 * success it clears UserManager's upgrade flag, posts a ProfileModifyEvent on the default EventBus
 * so subscribers such as MineFragment redraw, and closes. On a server error or network failure it
 * only hides the progress dialog and stays open, showing the server message in the error case.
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
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.event.ProfileModifyEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.AESUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * @description 咪咕账号升级
 */
public class MiguUpgradeActivity extends AbstractActivity {

    /**
     * Starts the screen with no extras, because everything it shows is read from UserManager.
     */
    public static void showMiguUpgradeActivity(Activity activity) {
        Intent intent = new Intent(activity, MiguUpgradeActivity.class);
        activity.startActivity(intent);
    }

    ImageButton mIbtnBack;
    Button mBtnUpgrade;
    TextView mTvUsername;
    EditText mEtPassword1, mEtPassword2;

    /**
     * Both buttons share this listener, which tells them apart by reference, so it can only match
     * after initUI has assigned the fields.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mIbtnBack) {
                finish();
            } else if (v == mBtnUpgrade) {
                upgrade();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migu_upgrade);
        initUI();
    }

    private void initUI() {
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mBtnUpgrade = (Button) findViewById(R.id.btn_upgrade);
        mBtnUpgrade.setOnClickListener(mOnClickListener);

        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mEtPassword1 = (EditText) findViewById(R.id.et_new_password1);
        mEtPassword2 = (EditText) findViewById(R.id.et_new_password2);

        // Precondition: UserManager must hold a user, since getMsisdn is called directly on
        // getUser().
        mTvUsername.setText(UserManager.getInstance().getUser().getMsisdn());
    }

    private void upgrade() {
        String password1 = mEtPassword1.getText().toString();
        String password2 = mEtPassword2.getText().toString();
        // Emptiness is checked before equality, so "abc" and "abd" pass the first test and get the
        // mismatch toast. A whitespace-only entry counts as non-empty. No request is sent unless
        // both checks pass.
        if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
            UIUtils.showShortToast("密码不能为空");
        } else if (!password1.equals(password2)) {
            UIUtils.showShortToast("密码填写不一致");
        } else {
            // Every callback branch below must dismiss this dialog, or it stays on screen.
            showProgressDialog("正在升级账号");
            CMRequestManager.upgradeMiguAccount(AESUtil.encryptPassword(password1), new CMRequestManager.CMCommonCallback() {
                @Override
                public void onResult() {
                    dismissProgressDialog();
                    // The flag is cleared before the event is posted, so code that reads it while
                    // handling the event already sees false.
                    UserManager.getInstance().setIsUpgrade(false);
                    ProfileModifyEvent event = new ProfileModifyEvent();
                    EventBus.getDefault().post(event);
                    UIUtils.showShortToast("账号升级成功");
                    finish();
                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                    dismissProgressDialog();
                    UIUtils.showLongToast(resultInfo.getResultMsg());
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // Runs the base callback's failure handling first, then hides the dialog; this
                    // branch adds no toast of its own.
                    super.onFailure(request, e);
                    dismissProgressDialog();
                }
            });
        }
    }

}
