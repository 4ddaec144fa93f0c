/*
 * Base class for the SDK's activities: onCreate sets the theme, hides the title bar, pushes the
 * activity onto the shared ActivityStack, then calls the subclass hooks initData,
 * createContentView and initView in that order. appId and appKey are carried across recreation
 * through the saved instance state. onDestroy pops the activity and dismisses any loading dialog
 * still showing.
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

import pay.core.ActivityStack;
import pay.core.LoadingDialog2;

/** 
 * Activity基类
 */

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	private String tag = BaseActivity.class.getSimpleName();
	protected String appId;
	protected String appKey;
	protected LoadingDialog2 loadingDialog;
	/**
	 * 上下文
	 */
	protected Context context;
	/**
	 * ContentView
	 */
	protected View contentView;
	protected boolean enabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme and window feature are set before setContentView, since requesting a window
		// feature after content is added throws.
		setTheme(android.R.style.Theme_Light);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStack.getInstance().push(this);
		// initData runs before context is assigned, so subclasses cannot use the context field
		// inside initData.
		initData();
		this.context = this;
		contentView = createContentView();
		setContentView(contentView);

		initView();
		
	    // Fills appId and appKey only when initData left one of them empty, and takes saved values
	    // only when both are present, so a half-saved pair is ignored.
	    if(savedInstanceState != null && 
	            (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey))){
	        String vAppId = savedInstanceState.getString("appid");
	        String vAppKey = savedInstanceState.getString("appkey");
	        if(!TextUtils.isEmpty(vAppId) &&
                    !TextUtils.isEmpty(vAppKey)){
	            appId = vAppId;
	            appKey = vAppKey;
	        }
	    }
	}
	
    @Override
    public Resources getResources() {  
        Resources res = super.getResources();    
        // Resets the configuration to defaults on every call, so the user's font scale is not
        // applied to this activity's resources.
        Configuration config=new Configuration();    
        config.setToDefaults();    
        res.updateConfiguration(config,res.getDisplayMetrics() );  
        return res;  
    }

    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are saved together or not at all, which matches the both-or-neither check on
        // restore.
        if(outState != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)){
            outState.putString("appid", appId);
            outState.putString("appkey", appKey);
        }
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Repeats the onCreate restore; if onCreate already filled both fields, this does nothing.
        if(savedInstanceState != null && 
                (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey))){
            String vAppId = savedInstanceState.getString("appid");
            String vAppKey = savedInstanceState.getString("appkey");
            if(!TextUtils.isEmpty(vAppId) &&
                    !TextUtils.isEmpty(vAppKey)){
                appId = vAppId;
                appKey = vAppKey;
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the push in onCreate so the stack no longer holds this destroyed activity.
		ActivityStack.getInstance().pop(this);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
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
	 * 初始化数据
	 */
	protected abstract void initData();
	/**
	 * 创建ContentView
	 */
	protected abstract View createContentView();
	/**
	 * 初始化组件
	 */
	protected abstract void initView();

}
