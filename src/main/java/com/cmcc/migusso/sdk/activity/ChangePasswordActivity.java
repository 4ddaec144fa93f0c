/*
 * Implements a change-password screen that takes the old and new password, checks them locally,
 * and submits the change through AuthnHelper. The two TextWatchers keep the OK button enabled only
 * while both fields are non-empty and show a strength hint for the new password. The network
 * callback turns the server result into a Message code (17 success, 18 server error with code, 19
 * no result or a grouped error), which ChangePasswordHandler handles on the main thread by showing
 * a dialog or an inline error. The exitToastEnabled flag is shared by the lifecycle and click
 * paths so the "you left" toast appears only when the user leaves without using the screen's own
 * exits.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import pay.core.ErrorDialog;
import pay.core.ReminderDialog;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.StringUtil;

import org.json.JSONObject;

public class ChangePasswordActivity extends SsoBaseActivity {
    private TitleBar titleBar;
    PasswordEditText oldPwdEdit, newPwdEdit;
    CircleButton okButton;
    TextView oldPwdErrView,newPwdErrView;
    private TextView goFindPwdView,goSafePwdView;
    /**
     * The two input flags are each updated by their own watcher and read by both, so the button
     * state always reflects both fields; exitToastEnabled is reset to true in onResume and cleared
     * by every deliberate exit path.
     */
    boolean hasOldInput = false, hasNewInput = false,exitToastEnabled = true;
    String oldPassword, newPassword ;
    AuthnHelper authnHelper;
    ICallBack callBack;
    String userName;
    private ReminderDialog successDialog = null;
    private ErrorDialog errorDialog = null;
    /**
     * Created in initData and read by the network callback, which sends nothing if it is still
     * null.
     */
    ChangePasswordHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name through ResourceUtil, so each string must match
        // a resource in the host package.
        setContentView(ResourceUtil.getLayoutId(this, "sso_activity_changepassword"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        titleBar = (TitleBar) findViewById(ResourceUtil.getViewId(this, "sso_changepwd_title_bar"));
        oldPwdEdit = (PasswordEditText) findViewById(ResourceUtil.getViewId(this, "sso_changepwd_oldpwd_edt"));
        newPwdEdit = (PasswordEditText) findViewById(ResourceUtil.getViewId(this, "sso_changepwd_newpwd_edt"));
        okButton = (CircleButton) findViewById(ResourceUtil.getViewId(this, "sso_changepwd_okbtn"));
        oldPwdErrView = (TextView) findViewById(ResourceUtil.getViewId(this,"sso_changepwd_oldpwd_errtv"));
        newPwdErrView = (TextView) findViewById(ResourceUtil.getViewId(this,"sso_changepwd_newpwd_errtv"));
        goFindPwdView = (TextView)findViewById(ResourceUtil.getViewId(this,"sso_changepwd_gofindpwd_tv"));
        goSafePwdView = (TextView)findViewById(ResourceUtil.getViewId(this,"sso_changepwd_gosafepwd_tv"));
        // Starts disabled because both fields are empty; the watchers enable it once each has
        // text.
        okButton.setEnabled(false);

        // The find-password link appears only for phone-number user names; the safe-password link
        // appears only for a non-null, non-phone user name when appId contains one of two listed
        // values, so at most one link is shown.
        if (StringUtil.isPhoneNumber(this.userName)) {
            goFindPwdView.setVisibility(View.VISIBLE);
        } else if(this.userName != null && (appId.contains("204001") || appId.contains("210003"))){
            goSafePwdView.setVisibility(View.VISIBLE);
        }

        // 顶部条设置
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before finish so onPause does not show the leaving toast for this exit.
                exitToastEnabled =  false;
                finish();
            }
        });
        // 原密码输入监听
        oldPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears both error lines on every edit so a stale error never stays next to
                // changed text.
                showError(null,"");
                // Only this field's flag is recomputed here; the other comes from the last run of
                // the other watcher.
                hasOldInput = !TextUtils.isEmpty(s.toString());
                if (hasOldInput && hasNewInput) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });

        newPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling showError first also resets the new-password line to red, so the
                // strength hint below must set its own colour.
                showError(null,"");
                hasNewInput = !TextUtils.isEmpty(s.toString());

                if (hasOldInput && hasNewInput) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
                String temp = s.toString();
                // An illegal new password shows the format hint in red; otherwise a legal value
                // under 6 characters shows nothing, and from 6 characters on the strength level is
                // shown in black.
                if (StringUtil.isPasswordIllegal(temp)) {
                    showError(newPwdErrView,"请输入6-16位数字、字母和特殊字符");

                } else {
                    if (s.toString().length() < 6) {
                        newPwdErrView.setText("");
                        newPwdErrView.setTextColor(Color.RED);
                    } else {
                        // Levels 0, 1 and 2 map to weak, medium and strong; any other value leaves
                        // the line blank, because showError already cleared it.
                        int flag = StringUtil.getPasswordStrength(s.toString());
                        if (flag == 0) {
                            newPwdErrView.setText(" 密码强度：弱");
                            newPwdErrView.setTextColor(Color.BLACK);
                        } else if (flag == 1) {
                            newPwdErrView.setText("密码强度：中");
                            newPwdErrView.setTextColor(Color.BLACK);
                        } else if (flag == 2) {
                            newPwdErrView.setText("密码强度：强");
                            newPwdErrView.setTextColor(Color.BLACK);
                        }

                    }
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oldPassword = oldPwdEdit.getText().toString();
                newPassword = newPwdEdit.getText().toString();
                // Checks run in order and only the first failure is shown: an empty or invalid old
                // password marks the old field, then an empty or invalid new password marks the
                // new field and moves focus there.
                if(TextUtils.isEmpty(oldPassword)){
                    showError(oldPwdErrView,"您输入的原密码错误");
                }else if(!StringUtil.isPasswordValid(oldPassword)){
                    showError(oldPwdErrView,"您输入的原密码错误");
                }else if (TextUtils.isEmpty(newPassword)){
                    showError(newPwdErrView,"请输入6-16位数字、字母和特殊字符");
                    newPwdEdit.requestFocus();
                }else if(!StringUtil.isPasswordValid(newPassword)){
                    showError(newPwdErrView,"请输入6-16位数字、字母和特殊字符");
                    newPwdEdit.requestFocus();
                }else {
                    showError(null,"");
                    /**联网更换密码**/
                    if (authnHelper != null && !TextUtils.isEmpty(userName)) {
                        // The loading dialog stays up until the handler dismisses it, which it
                        // does for every message it receives.
                        ChangePasswordActivity.this.showLoadingDialog();
                        authnHelper.changePassword(appId, appKey, userName, oldPassword, newPassword,
                                new TokenListener() {

                                    @Override
                                    public void onGetTokenComplete(JSONObject jsonobj) {
                                        // A null result is treated like a network failure and
                                        // produces message 19 with no text.
                                        if (jsonobj == null) {
                                            Message msg = Message.obtain();
                                            msg.what = 19;
                                            if (handler != null) {
                                                handler.sendMessage(msg);
                                            }
                                        } else {
                                            int resultCode = jsonobj.optInt("resultCode", -1);
                                            // These four codes also produce message 19; the
                                            // handler shows its fixed busy text for 19 and ignores
                                            // msg.obj.
                                            if(resultCode == 102220 ||
                                               resultCode == 102221 ||
                                               resultCode == 102222 ||
                                               resultCode == 102102){
                                                Message msg = Message.obtain();
                                                msg.what = 19;
                                                msg.obj = getErrorMessage(resultCode, jsonobj);
                                                if (handler != null) {
                                                    handler.sendMessage(msg);
                                                }
                                            }else if (resultCode != 102000) {
                                                Message msg = Message.obtain();
                                                msg.what = 18;
                                                msg.arg1 = resultCode;
                                                msg.obj = getErrorMessage(resultCode, jsonobj);
                                                if (handler != null) {
                                                    handler.sendMessage(msg);
                                                }
                                            } else {
                                                Message msg = Message.obtain();
                                                msg.what = 17;
                                                // After success a token is requested with the new
                                                // password using condition 2, and its listener does
                                                // nothing; message 17 is sent right away without
                                                // waiting for that result.
                                                authnHelper.getAccessTokenByCondition(appId,appKey, 2, userName, newPassword, new TokenListener() {

                                                            @Override
                                                            public void onGetTokenComplete(
                                                                    JSONObject tokenObj) {

                                                            }
                                                        });

                                                if (handler != null) {
                                                    handler.sendMessage(msg);
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
        });
        /**点击忘记密码按钮进入找回密码界面**/
        goFindPwdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cleared before starting the next screen so onPause does not toast while moving
                // to it.
                exitToastEnabled =  false;
                if (StringUtil.isPhoneNumber(ChangePasswordActivity.this.userName)) {
                    Intent findIntent = new Intent(ChangePasswordActivity.this, FindPasswordActivity.class);
                    findIntent.putExtra("INPUT_PHONENUMBER", ChangePasswordActivity.this.userName);
                    findIntent.putExtra("FLAG_NEED_LOGIN", false);
                    // Request code 51 is matched in onActivityResult, which closes this screen
                    // when the reset succeeds.
                    startActivityForResult(findIntent, 51);
                }
            }
        });

        // 触摸输入框时清除错误提示
        newPwdEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View p1, MotionEvent p2){
                // Returning false lets the touch go on to the field, so focusing and the cursor
                // still work after the errors are cleared.
                showError(null,"");
                return false;
            }
        });

        oldPwdEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View p1, MotionEvent p2){
                showError(null,"");
                return false;
            }
        });

        if (goSafePwdView != null) {
            goSafePwdView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 通过回调返回重设密码结果
                    String callback = getIntent().getStringExtra("callback");
                    String authResult = null;
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // The result JSON carries the configured app id, an ssoToken that is appKey
                    // only when appId contains the listed value and empty otherwise, and result
                    // "true".
                    map.put("ssoAppId", SdkConfig.getInstance().appId);

                    if (!appId.contains("204001")) {
                        map.put("ssoToken", "");
                    } else {
                        map.put("ssoToken", appKey);
                    }
                    map.put("result", "true");
                    authResult = new JSONObject(map).toString();
                    Intent intentPwd = new Intent();
                    intentPwd.putExtra("ssoAuthResult", authResult);
                    // The action comes from the caller's "callback" extra, and setPackage limits
                    // the implicit intent to activities in this app's own package.
                    intentPwd.setAction(callback);
                    intentPwd.setPackage(getPackageName());
                    startActivity(intentPwd);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        // Re-arms the leaving toast each time the screen comes back to the front.
        exitToastEnabled = true;
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                && event.getRepeatCount() == 0) {
            // Only the first key-down of a press counts, so a held key does not re-clear the flag
            // repeatedly.
            exitToastEnabled = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause(){
        // Shows the toast only when no in-screen exit (back, title-bar back, find-password,
        // success, reset result) cleared the flag first.
        if(exitToastEnabled) {
            Toast.makeText(this.getApplicationContext(), "您已离开修改密码界面",
                    Toast.LENGTH_SHORT).show();
        }
        super.onPause();
    }

    @Override
    protected void initData() {
        // Loads configuration and per-screen objects; authnHelper and handler must exist before
        // the OK click path can send a request.
        appId = SdkConfig.getInstance().appId;
        appKey= SdkConfig.getInstance().appKey;
        authnHelper = new AuthnHelper(this);
        handler = new ChangePasswordHandler(this);
        userName = getIntent().getStringExtra("userName");
        callBack = SdkConfig.getInstance().generalCallback;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler!=null){
            // Dropping queued messages stops the handler from building dialogs for a destroyed
            // screen.
            handler.removeCallbacksAndMessages(null);
        }
        // Open dialogs are dismissed here so they are not left attached to a finished window.
        if(successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        if(errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 51:
                // Only a successful return finishes this screen; a cancelled reset leaves the user
                // here to try again.
                if (resultCode == Activity.RESULT_OK) {
                    // 返回了重置密码
                    SdkLogger.debug("ChangePasswordActivity", "BACK FROM FINDPASSWORDACTIVITY SUCCESS.");
                    exitToastEnabled = false;
                    ChangePasswordActivity.this.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps four known codes to fixed local text and otherwise uses the server's resultString,
     * which optString returns as "" when missing; a null object with an unknown code gives null,
     * and message 18 with null obj is then ignored by the handler.
     */
    private static String getErrorMessage(int code, JSONObject resultObj) {
        String message = null;
        switch (code) {
            case 103212:
                message = "您输入的原密码错误";
                break;
            case 103266:
                message = "请输入6-16位数字、字母和特殊字符";
                break;
            case 103131:
                message = " 您的密码过于简单";
                break;
            case 103103:
                message = "   手机号码未注册";
                break;
            default:
                if (null != resultObj) {
                    message = resultObj.optString("resultString");
                }
                break;
        }
        return message;
    }


    /**
     * Both error lines are always cleared and the new line's colour reset before the optional
     * message is set, so at most one field shows an error at a time; passing null just clears.
     */
    private void showError(TextView errTv, String errMsg){
        oldPwdErrView.setText("");
        newPwdErrView.setText("");
        newPwdErrView.setTextColor(Color.RED);
        if (errTv!=null)
            errTv.setText(errMsg);
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity alive;
     * if it has been collected the message is dropped.
     */
    static  final class ChangePasswordHandler extends Handler{
        WeakReference<Context> activityRef = null;
        public ChangePasswordHandler(Context mainActivityRef){
            activityRef = new WeakReference<Context>(mainActivityRef);
        }
        @Override
        public void handleMessage(Message msg) {
            final ChangePasswordActivity activity = (ChangePasswordActivity)activityRef.get();
            if(activity != null) {
                try {
                    // Dismissed before the switch so the loading dialog closes for every code,
                    // including unknown ones.
                    activity.dismissLoadingDialog();
                    switch (msg.what) {
                        case 17:
                            // 修改成功
                            activity.exitToastEnabled = false;
                            activity.successDialog= new ReminderDialog(activity,
                                    "密码修改成功", "下次请使用新密码登录");
                            activity.successDialog.show();
                            break;
                        case 18:
                            // 修改密码失败
                            if (msg.obj != null) {
                                int errorCode = msg.arg1;
                                // Codes tied to one field show their text inline under that field;
                                // every other code, including server codes mapped through
                                // resultString, opens an ErrorDialog with the text.
                                switch (errorCode) {

                                    case 103212:
                                        activity.showError(activity.oldPwdErrView,msg.obj.toString());
                                        break;
                                    case 103266:
                                        activity.showError(activity.newPwdErrView,msg.obj.toString());
                                        break;
                                    case 103131:
                                        activity.showError(activity.newPwdErrView,msg.obj.toString());
                                        break;

                                    default:
                                        activity.errorDialog= new ErrorDialog(activity,
                                                msg.obj.toString());
                                        activity.errorDialog.show();
                                        break;
                                }

                            }
                            break;
                        case 19:
                            // 网络或系统错误
                            activity.errorDialog = new ErrorDialog(activity,
                                    "网络忙，请稍后再试~");
                            activity.errorDialog.show();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while updating the UI is logged here and not passed on, so one
                    // failed message does not stop later ones.
                    SdkLogger.error("ChangePasswordActivity", e.getLocalizedMessage(),e);
                }
            }

        }
    }
}
