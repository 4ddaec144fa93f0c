/*
 * Screen with the old password and two copies of the new one. Confirm checks that all three are
 * non-empty and that the new copies match exactly. It then calls MiguUniUtil.changePassword with
 * the current user's msisdn and reads the returned JSON. A resultCode of 102000 counts as success
 * and closes the screen. Any other result shows the SDK's message and leaves the screen open for
 * another try.
 */
package com.obletec.cmlearning.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cmcc.migusso.sdk.auth.TokenListener;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.request.MiguUniUtil;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;

import org.json.JSONObject;

public class ModifyPasswordActivity extends AbstractActivity {
    /**
     * 返回按钮
     */
    ImageButton mIbtnBack;
    /**
     * 旧密码
     */
    EditText mEtOldPassword;
    /**
     * 新密码
     */
    EditText mEtNewPassword1;
    /**
     * 新密码
     */
    EditText mEtNewPassword2;
    /**
     * 确定按钮
     */
    Button mBtnConfirm;

    /**
     * Delegates entirely to MiguUniUtil.resetPassword() and builds no intent for this class.
     */
    public static void showModifyPasswordActivity(Activity activity) {
    	MiguUniUtil.resetPassword();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_modify_password);

	initUI();
    }

    private void initUI() {
	mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
	mIbtnBack.setOnClickListener(mOnClickListener);

	mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
	mEtNewPassword1 = (EditText) findViewById(R.id.et_new_password1);
	mEtNewPassword2 = (EditText) findViewById(R.id.et_new_password2);

	mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
	mBtnConfirm.setOnClickListener(mOnClickListener);
    }

    /**
     * Dispatches by reference identity between the back and confirm views.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View view) {
	    if (view == mIbtnBack) {
		finish();
	    } else if (view == mBtnConfirm) {
		resetPassword();
	    }
	}
    };

    private void resetPassword() {
	String oldPassword = mEtOldPassword.getText().toString();
	String newPassword1 = mEtNewPassword1.getText().toString();
	String newPassword2 = mEtNewPassword2.getText().toString();
	// Any empty field gives the same toast; no request is sent.
	if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword1)
	        || TextUtils.isEmpty(newPassword2)) {
	    UIUtils.showShortToast(R.string.password_null);
	    return;
	}
	// Exact, case-sensitive comparison of the two new entries.
	if (!newPassword1.equals(newPassword2)) {
	    UIUtils.showShortToast(R.string.new_password_not_the_same);
	    return;
	}
	showProgressDialog(R.string.modifying_password);
	
	// The account is identified by the logged-in user's msisdn, not by anything typed on this
	// screen.
	MiguUniUtil.changePassword(UserManager.getInstance().getUser().getMsisdn(), oldPassword, newPassword1, new TokenListener() {
		
		@Override
		public void onGetTokenComplete(JSONObject jsonObject) {
			LogUtil.d("changepassword", jsonObject);
			// optInt gives 0 when resultCode is missing, so a reply without it takes the error
			// branch.
			if(jsonObject.optInt("resultCode") == 102000){
				UIUtils.showShortToast(R.string.modify_password_success);
		        dismissProgressDialog();
		        finish();
			}else{
				// The screen stays open and the fields keep their text, so the user can correct
				// them and confirm again.
				UIUtils.showLongToast(jsonObject.optString("resultString"));
				dismissProgressDialog();
			}
		}
	});
    }
}
