/*
 * Screen for setting a first pay password, optionally turning on password-free payment at the same
 * time. Two numeric grid fields store their text in passwordOne and passwordTwo. Any edit disables
 * confirm, and completing a field compares it with the other, enabling confirm only on a match.
 * Confirm sends a SetPasswordRequest. On success it may send a FreeLimitRequest, depending on
 * paytype, before showing the success dialog; on failure it shows an error dialog and resets the
 * form. Dialog callbacks go to the pay-type screen when entrance_type is 1.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import pay.core.FreeLimitRequest;
import pay.core.ResourceUtil;
import pay.core.SetPasswordRequest;
import com.cmcc.migupaysdk.widget.SetPassWordResultDialog;
import com.cmcc.migupaysdk.widget.SetPassWordResultDialog.CallBackInterface;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.GridPasswordView.OnPasswordChangedListener;
import com.jungly.gridpasswordview.PasswordType;

public class SetPassWordActivity extends BaseActivity implements OnClickListener {

    private ImageView ivTitleBack;
    private Context context;
    private TextView tv_title;
    private TextView tv_account;
    private CheckBox checkBox;
    private GridPasswordView gridPasswordViewOne;
    private GridPasswordView gridPasswordViewTwo;
    private TextView tvSetPasswordOne;
    private TextView tvSetPasswordTwo;
    private Button btnConfirm;
    /**
     * Empty strings, not null, mark a field that was never filled, so the equals tests in
     * onMaxLength are valid from the start.
     */
    private String passwordOne = "";
    private String passwordTwo = "";
    private String passid;
    private SetPassWordResultDialog dialog1, dialog2;
    /**
     * 1: enable password-free payment  2: do not enable it
     */
    private int paytype = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        setContentView(ResourceUtil.getLayoutId(context, "activity_password_set"));
        initData();
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        tv_title.setText(ResourceUtil.getStringId(context, "setpassword_title"));
        ivTitleBack = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        ivTitleBack.setOnClickListener(this);
        tv_account = (TextView) findViewById(ResourceUtil.getId(context, "tv_account"));
        // The phoneNo extra is appended to the account label; if the extra is missing, string
        // concatenation appends the text "null".
        tv_account.setText(getString(ResourceUtil.getStringId(context, "modify_passwordstepone_zhanghao"))+getIntent().getStringExtra("phoneNo"));
        checkBox = (CheckBox) findViewById(ResourceUtil.getId(context, "checkbox"));
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The box is read directly instead of arg1; both give the new checked state.
				if (checkBox.isChecked()) {
					paytype = 1;
				} else {
					paytype = 2;
				}
			}

        });
        gridPasswordViewOne = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view"));
        // Both fields accept digits only and draw their dividers in the theme color.
        gridPasswordViewOne.setPasswordType(PasswordType.NUMBER);
        gridPasswordViewOne.setDividerDrawable(new ColorDrawable(getResources().getColor(ResourceUtil.getColorId(context, "main_theme_color"))));
        gridPasswordViewTwo = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view_copy"));
        gridPasswordViewTwo.setPasswordType(PasswordType.NUMBER);
        gridPasswordViewTwo.setDividerDrawable(new ColorDrawable(getResources().getColor(ResourceUtil.getColorId(context, "main_theme_color"))));
        tvSetPasswordOne = (TextView) findViewById(ResourceUtil.getId(context, "tv_set_password_one_hint"));
        tvSetPasswordTwo = (TextView) findViewById(ResourceUtil.getId(context, "tv_set_password_two_hint"));
        btnConfirm = (Button) findViewById(ResourceUtil.getId(context, "confirm"));
        // Only a matching pair in onMaxLength enables it, and every onChanged disables it again.
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setPasswordAndSetNoPay();
            }
        });
        setPasswordEvent();
    }

    private void initData() {
        passid = getIntent().getStringExtra("passId");
    }

    public void setPasswordAndSetNoPay() {
        // passwordTwo is sent; confirm is enabled only while it equals passwordOne.
        SetPasswordRequest setPayPassWordUtil = new SetPasswordRequest(context, passid, passwordTwo, new SetPasswordRequest.PasswordListener() {
            @Override
            public void onSuccess() {
                // Password-free payment is requested only after the password was set. The success
                // dialog is shown at once whatever that second request returns.
                if (paytype==1) {
                    openFreePwdPay();
                }
                showDialog1();
            }

            @Override
            public void onFailure() {
                showDialog2();
            }
        });
        setPayPassWordUtil.send();
    }

    /**
     * 开通免密缴费功能
     */
    private void openFreePwdPay() {
        // "1" is passed as the open flag, with the first limit of 500. Both callbacks are empty, so a failure here never
        // reaches the user.
        FreeLimitRequest freePwdPayUtil = new FreeLimitRequest(context, passid, 500, "1", new FreeLimitRequest.FreeLimitListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {
            }
        });
        freePwdPayUtil.send();
    }

    /**
     * The two password listeners mirror each other, differing only in the string they write and
     * the hint that shows a mismatch.
     */
    private void setPasswordEvent() {
        gridPasswordViewOne.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                System.out.print("");
            }
        });
        gridPasswordViewOne.setOnPasswordChangedListener(new OnPasswordChangedListener() {
            // Compares only when the second field is non-empty. A mismatch puts the error on the
            // first hint; a match hides both hints, enables confirm and toggles the keyboard.
            @Override
            public void onMaxLength(String realPassword) {
                passwordOne = realPassword;
                if (!passwordTwo.equals("")) {
                    if (!passwordTwo.equals(passwordOne)) {
                        tvSetPasswordOne.setVisibility(View.VISIBLE);
                        tvSetPasswordOne.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "error")));
                        tvSetPasswordOne.setText(ResourceUtil.getStringId(context, "modify_passwordsteptwo_hintone"));
                        btnConfirm.setEnabled(false);
                    } else {
                        tvSetPasswordOne.setVisibility(View.INVISIBLE);
                        tvSetPasswordTwo.setVisibility(View.INVISIBLE);
                        btnConfirm.setEnabled(true);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//切换软键盘
                    }
                }
            }

            // Each edit stores the partial text, shows the grey guidance hint and disables confirm
            // until the pair is completed and matched again.
            @Override
            public void onChanged(String psw) {
                passwordOne = psw;
                tvSetPasswordOne.setVisibility(View.VISIBLE);
                tvSetPasswordOne.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "grey_line")));
                tvSetPasswordOne.setText(ResourceUtil.getStringId(context, "modify_passwordsteptwo_hinttwo"));
                btnConfirm.setEnabled(false);
            }
        });
        gridPasswordViewTwo.setOnPasswordChangedListener(new OnPasswordChangedListener() {

            // The same check from the second field's side. For example, if field one holds a full
            // entry and field two is completed with different digits, hint two turns into the
            // error and confirm stays off.
            @Override
            public void onMaxLength(String realPassword) {
                passwordTwo = realPassword;
                if (!passwordOne.equals("")) {
                    if (!passwordTwo.equals(passwordOne)) {
                        tvSetPasswordTwo.setVisibility(View.VISIBLE);
                        tvSetPasswordTwo.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "error")));
                        tvSetPasswordTwo.setText(ResourceUtil.getStringId(context, "modify_passwordsteptwo_hintone"));
                        btnConfirm.setEnabled(false);
                    } else {
                        tvSetPasswordOne.setVisibility(View.INVISIBLE);
                        tvSetPasswordTwo.setVisibility(View.INVISIBLE);
                        btnConfirm.setEnabled(true);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//切换软键盘
                    }
                }
            }

            // Mirrors the first field's onChanged, with the second field's own guidance text.
            @Override
            public void onChanged(String psw) {
                passwordTwo = psw;
                tvSetPasswordTwo.setVisibility(View.VISIBLE);
                tvSetPasswordTwo.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "grey_line")));
                tvSetPasswordTwo.setText(ResourceUtil.getStringId(context, "modify_passwordsteptwo_hinitthree"));
                btnConfirm.setEnabled(false);
            }
        });
    }

    /**
     * Success dialog; its callback ignores isSuccess and routes only on entrance_type.
     */
    public void showDialog1() {

        dialog1 = new SetPassWordResultDialog(context, true, false);
        dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog1.setcallback(new CallBackInterface() {
            @Override
            public void callBackResult(boolean isSuccess) {
                if (getIntent().getIntExtra("entrance_type", -1) == 1) {
                    Intent intent = new Intent(context, PayTypeActivity.class);
                    intent.putExtra("setresult", true);
                    if(checkBox.isChecked()){
						intent.putExtra("paytype", false);
                    }else{
						intent.putExtra("paytype", true);
                    }
                    // This path sends entrance_type 3, while the modify flow in
                    // ModifyPasswordStepTwoActivity sends 2.
                    intent.putExtra("entrance_type", 3);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing PayTypeActivity and closes the
                    // screens above it, and finish() removes this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other entrance_type, including a missing extra read as -1, opens this
                    // activity with the same flags.
                    Intent intent = new Intent(context, MyMiGuActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();

    }
    /**
     * Failure dialog: only entrance_type 1 leaves the screen; otherwise the callback does nothing,
     * and the user stays here with the form reset below.
     */
    public void showDialog2() {
        dialog2 = new SetPassWordResultDialog(context, false, false);
        dialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog2.setcallback(new CallBackInterface() {
            @Override
            public void callBackResult(boolean isSuccess) {
                if (getIntent().getIntExtra("entrance_type", -1) == 1) {
                    Intent intent = new Intent(context, PayTypeActivity.class);
                    intent.putExtra("setresult", false);
                    intent.putExtra("entrance_type", 3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        dialog2.setCanceledOnTouchOutside(false);
        dialog2.show();
        // The reset runs right after show(), so the fields are already empty behind the dialog.
        gridPasswordViewOne.clearPassword();
        gridPasswordViewTwo.clearPassword();
        // Re-checking the box fires its listener only if it was unchecked, which sets paytype back
        // to 1.
        checkBox.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow uses this listener; confirm has its own listener set in initView.
        if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
            finish();
        }
    }

}
