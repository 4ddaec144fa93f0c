/*
 * Second step of changing the pay password: the user types the new password twice into two grid
 * fields, and a set-password request is sent only after both entries are complete and equal. Each
 * field's listener writes its text into passwordSetInit or passwordSetSecond. The listener
 * re-checks the pair when that field reaches its maximum length, and any edit disables the confirm
 * button again. The confirm click sends a SetPasswordRequest for the passId extra. Its outcome
 * opens a dialog whose callback routes to the pay-type screen, password management or back to step
 * one, finishing this activity in each case.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pay.core.ResourceUtil;
import pay.core.SetPasswordRequest;
import com.cmcc.migupaysdk.widget.SetPassWordResultDialog;
import com.jungly.gridpasswordview.GridPasswordView;

public class ModifyPasswordStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivTitleBack;
    private Context context;
    private TextView tv_title;
    private TextView tvSetPayPasswordOne;
    private TextView tvSetPayPasswordTwo;
    private GridPasswordView gridPasswordViewOne;
    private GridPasswordView gridPasswordViewTwo;
    private TextView tvSetPayPasswordHintOne;
    private TextView tvSetPayPasswordHintTwo;
    private Button btnConfirm;
    private SetPassWordResultDialog dialog;
    /**
     * Both strings start empty rather than null, so the equals("") tests in onMaxLength can run
     * before a field has ever been filled.
     */
    private String passwordSetInit = "";
    private String passwordSetSecond = "";
    /**
     * Read from the passId extra in initData; it stays null if the extra is absent and is passed
     * unchanged to SetPasswordRequest.
     */
    private String passid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        // The layout is looked up by name through ResourceUtil, as are every view, string and
        // color below, so these names must match the resources.
        setContentView(ResourceUtil.getLayoutId(context, "activity_modify_forget_password_step_two"));
        // initData only reads an intent extra, so it can run before the views exist; initView must
        // come after setContentView because it finds its views in that layout.
        initData();
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        tv_title.setText(ResourceUtil.getStringId(context, "modify_passwordsteptwo_title"));
        ivTitleBack = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        ivTitleBack.setOnClickListener(this);
        tvSetPayPasswordOne = (TextView) findViewById(ResourceUtil.getId(context, "tv_set_pay_password_one"));
        tvSetPayPasswordTwo = (TextView) findViewById(ResourceUtil.getId(context, "tv_set_pay_password_two"));
        gridPasswordViewOne = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view"));
        gridPasswordViewTwo = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view_copy"));
        tvSetPayPasswordHintOne = (TextView) findViewById(ResourceUtil.getId(context, "tv_set_password_one_hint"));
        tvSetPayPasswordHintTwo = (TextView) findViewById(ResourceUtil.getId(context, "tv_set_password_two_hint"));
        btnConfirm = (Button) findViewById(ResourceUtil.getId(context, "btn_confirm"));
        // Stays disabled until checkPassword finds two equal, fully entered passwords.
        btnConfirm.setEnabled(false);
        // Listeners are attached only after every view is found, because onChanged and
        // checkPassword touch the hint views and the confirm button.
        setPasswordEvent();
        tvSetPayPasswordOne.setText(ResourceUtil.getStringId(context, "modify_passwordsteptwo_tvone"));
        tvSetPayPasswordTwo.setText(ResourceUtil.getStringId(context, "modify_passwordsteptwo_tvtwo"));
        btnConfirm.setOnClickListener(this);
    }

    private void initData() {
        passid = getIntent().getStringExtra("passId");
    }

    private void setPasswordEvent() {
        gridPasswordViewOne.setOnPasswordChangedListener(new MyOnPasswordChangedListener(1));
        gridPasswordViewTwo.setOnPasswordChangedListener(new MyOnPasswordChangedListener(2));
    }

    /**
     * One instance per grid field: current 1 means the first field and any other value the second,
     * which decides the shared string it writes and the hint it updates.
     */
    class MyOnPasswordChangedListener implements GridPasswordView.OnPasswordChangedListener {

        private int current;

        public MyOnPasswordChangedListener(int current) {
            this.current = current;
        }

        /**
         * Fires on each edit: it stores the partial text, shows that field's grey guidance hint
         * and disables confirm, so a pair that matched before must be completed again to re-enable
         * it.
         */
        @Override
        public void onChanged(String psw) {
            if (current == 1) {
                passwordSetInit = psw;
                tvSetPayPasswordHintOne.setVisibility(View.VISIBLE);
                tvSetPayPasswordHintOne.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "grey_line")));
                tvSetPayPasswordHintOne.setText(ResourceUtil.getStringId(context, "modify_passwordsteptwo_hinttwo"));
            } else {
                passwordSetSecond = psw;
                tvSetPayPasswordHintTwo.setVisibility(View.VISIBLE);
                tvSetPayPasswordHintTwo.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "grey_line")));
                tvSetPayPasswordHintTwo.setText(ResourceUtil.getStringId(context, "modify_passwordsteptwo_hinitthree"));
            }
            btnConfirm.setEnabled(false);
        }

        /**
         * Completing a field only triggers a comparison when the other field already holds text;
         * for example, filling field one while field two is empty just stores the value.
         */
        @Override
        public void onMaxLength(String psw) {
            if (current == 1) {
                passwordSetInit = psw;//第一个置过去
                if (!passwordSetSecond.equals(""))//第二个有值才行判断
                    checkPassword(tvSetPayPasswordHintOne, tvSetPayPasswordHintTwo);
            } else {
                passwordSetSecond = psw;//另一个置过去
                if (!passwordSetInit.equals(""))//第一个有值才行判断
                    checkPassword(tvSetPayPasswordHintTwo, tvSetPayPasswordHintOne);
            }
        }

        /**
         * editPw is the field just completed and fixedPw the other one. Both shared strings are
         * compared, so the argument order only decides which hint shows the mismatch error. On a
         * match, both hints are hidden, confirm is enabled and the soft keyboard is toggled.
         */
        private void checkPassword(TextView editPw, TextView fixedPw) {
            if (!passwordSetSecond.equals(passwordSetInit)) {
                editPw.setVisibility(View.VISIBLE);
                editPw.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "error")));
                editPw.setText(ResourceUtil.getStringId(context, "modify_passwordsteptwo_hintone"));
                btnConfirm.setEnabled(false);
            } else {
                editPw.setVisibility(View.INVISIBLE);
                fixedPw.setVisibility(View.INVISIBLE);
                btnConfirm.setEnabled(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//切换软键盘
            }
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it; routing happens only when the dialog
     * calls back.
     */
    public void showDialog(boolean isSuccess) {
        dialog = new SetPassWordResultDialog(context, isSuccess, true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setcallback(new SetPassWordResultDialog.CallBackInterface() {
            @Override
            public void callBackResult(boolean isSuccess) {
                // entrance_type 1 sends the result to the pay-type screen. Any other value,
                // including a missing extra read as -1, goes to password management on success or
                // back to step one on failure.
                if (getIntent().getIntExtra("entrance_type", -1) == 1) {
                    gotoPayTypeActivity(isSuccess);
                } else {
                    if (isSuccess) {
                        gotoPayPasswordManageActivity();
                    } else {
                        gotoModifyPasswordStepOneActivity();
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void gotoPayTypeActivity(boolean isSuccess) {
        Intent intent = new Intent(context, PayTypeActivity.class);
        intent.putExtra("setresult", isSuccess);
        // This path sends entrance_type 2 and the result in setresult; the first-time set flow in
        // SetPassWordActivity sends 3.
        intent.putExtra("entrance_type", 2);
        startIntent(intent);
    }

    private void gotoPayPasswordManageActivity() {
        Intent intent = new Intent(context, PayPasswordManageActivity.class);
        // passId and phoneNo are copied from this activity's own intent, so the next screen works
        // on the same account.
        intent.putExtra("passId", getIntent().getStringExtra("passId"));
        intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
        startIntent(intent);
    }

    private void gotoModifyPasswordStepOneActivity() {
        Intent intent = new Intent(context, ModifyPasswordStepOneActivity.class);
        intent.putExtra("passId", getIntent().getStringExtra("passId"));
        intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
        startIntent(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target, closing the activities
     * above it and passing the intent to its onNewIntent; finish() then removes this screen too.
     * setFlags replaces any earlier flags before addFlags adds the second.
     */
    private void startIntent(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The two ids differ, so at most one of these branches runs for a click.
        if (v.getId() == (ResourceUtil.getId(context, "iv_title_back"))) {
            finish();
        }
        if (v.getId() == ResourceUtil.getId(context, "btn_confirm")) {
            // passwordSetSecond is sent; confirm is only enabled while it equals passwordSetInit.
            // The callbacks just open the result dialog with the outcome.
            SetPasswordRequest setPayPassWordUtil = new SetPasswordRequest(context, passid, passwordSetSecond, new SetPasswordRequest.PasswordListener() {
                @Override
                public void onSuccess() {
                    showDialog(true);
                }

                @Override
                public void onFailure() {
                    showDialog(false);
                }
            });
            setPayPassWordUtil.send();
        }
    }

}
