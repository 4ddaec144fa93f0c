/*
 * Base for the SSO screens. It registers each screen in ActivityStack from onCreate until
 * onDestroy, calls the subclass's initData, and keeps appId and appKey across a restart through
 * the saved-state bundle. It also owns one loading dialog that subclasses show, make cancelable
 * and dismiss. dispatchAsyncResult passes JSON results to handleAsyncResult.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import pay.core.ActivityStack;
import pay.core.LoadingDialog;
import pay.core.SdkLogger;

import org.json.JSONObject;

/**
 * SSO 页面的基类：公共初始化、appId/appKey 的保存与恢复、加载对话框
 */
public abstract class SsoBaseActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this only after initData returns, so it is null while initData runs; the dialog
     * helpers build their dialog with it.
     */
    protected Context activityContext;
    /**
     * At most one dialog at a time; it is set back to null once dismissed, so the next show
     * creates a fresh one.
     */
    protected LoadingDialog loadingDialog;
    protected String appId;
    protected String appKey;

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityStack.getInstance().add(this);
        initData();
        activityContext = this;

        // Saved values only fill in keys that initData left empty, and both must be non-empty in
        // the bundle; otherwise neither is taken.
        if (savedInstanceState != null) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                String appIdBak = savedInstanceState.getString("appid");
                String appKeyBak = savedInstanceState.getString("appkey");
                if (!TextUtils.isEmpty(appIdBak) && !TextUtils.isEmpty(appKeyBak)) {
                    appId = appIdBak;
                    appKey = appKeyBak;
                }
            }
        }
    }

    @Override
    public Resources getResources() {
        // Every call replaces the resource configuration with defaults, so for example the system
        // font scale is forced back to 1 and text sizes ignore the user's setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a complete pair is saved, matching the restore checks in onCreate and
        // onRestoreInstanceState.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) { // 用于恢复appId和appKey
            outState.putString("appid", appId);
            outState.putString("appkey", appKey);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Same rule as in onCreate; if onCreate already restored both values, this check finds
        // them set and changes nothing.
        if (savedInstanceState != null && (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey))) {
            String appIdFromBundle = savedInstanceState.getString("appid");
            String appKeyFromBundle = savedInstanceState.getString("appkey");
            if (!TextUtils.isEmpty(appIdFromBundle) && !TextUtils.isEmpty(appKeyFromBundle)) {
                appId = appIdFromBundle;
                appKey = appKeyFromBundle;
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        ActivityStack.getInstance().remove(this);
    }

    /**
     * 显示dialog
     */
    protected final void showLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(activityContext);
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * 显示带提示文字的dialog
     */
    protected final void showLoadingDialogWithMessage(String message) {
        // The message is used only when the dialog is created; an existing dialog keeps its
        // earlier text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activityContext, message);
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * 隐藏dialog
     */
    protected final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Nulled so the next show builds a new dialog, which can then carry a new message.
            loadingDialog = null;
        }
    }

    protected final void setDialogCancelable(boolean cancelable) {
        // Does nothing when no dialog exists.
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelable);
        }
    }

    protected final void showToast(String toastMsg) {
        android.widget.Toast.makeText(activityContext, toastMsg,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 由子类重写该方法处理异步返回的数据，默认不处理
     * 
     * @param json
     */
    protected void handleAsyncResult(JSONObject json) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 分发异步获取的数据给 handleAsyncResult
     * 
     * @param json
     */
    public final void dispatchAsyncResult(final JSONObject json) {
        String activityName = getClass().getSimpleName();
        SdkLogger.debug("Current Top activity : " + activityName + ". start handle asyncResult");
        // Subclasses that do not override handleAsyncResult ignore the result.
        handleAsyncResult(json);
    }
}
