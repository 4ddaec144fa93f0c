/*
 * Base for the SDK's activities. onCreate runs a fixed template: it registers the activity with
 * MiguActivityManager, then calls the subclass hooks initParams, setContentView, initView and
 * setListener in that order. It keeps one lazily created progress dialog and forwards async JSON
 * results to handleAsyncResult. It also maps an app id to a theme color and a logo name for
 * subclasses to use.
 */
package com.cmcc.migusso.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.cmcc.migusso.sdk.dialog.CustomProgressDialog;
import com.cmcc.migusso.sdk.util.LogUtil;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements View.OnClickListener{
	protected Context mContext;

	protected int mThemeColor;

	protected String mLogoStr;

	/**
	 * view for activity, subClass must set a layout for it
	 */
	protected View view;

	/**
	 * true when the appid matches none of the known apps.
	 */
	protected boolean isFree = false;

	protected CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme and window feature are set before any content view is installed, which
		// requestWindowFeature requires.
		setTheme(android.R.style.Theme_Light);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MiguActivityManager.getInstance().addActivity(this);
		// Runs before mContext is assigned and before any view exists, so subclass code here must
		// not read mContext.
		initParams();

		mContext = this;
		// The subclass's no-argument setContentView returns the root view, which is then handed to
		// the framework's setContentView(View).
		view = setContentView();
		setContentView(view);

		initView();
		setListener();
		super.onCreate(savedInstanceState);
	}
	@Override
    public Resources getResources() {
        // Every lookup resets the shared Resources to a default configuration, so settings such as
        // the user's font scale are dropped before any resource is read.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();

		MiguActivityManager.getInstance().removeActivity(this);
		// The dialog is released only while it is showing; a dialog that was created but is hidden
		// keeps its reference.
		if(dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public View getView() {
		return view;
	}
	/**
	 * shows the waiting dialog
	 */
	protected void showProgressDialog() {
		// Created on first use and reused until dismissProgressDialog clears it, after which the
		// next call makes a new one.
		if(dialog == null) {
			dialog = new CustomProgressDialog(mContext);
		}
		if(!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * dismisses the waiting dialog
	 */
	protected void dismissProgressDialog() {
		if(dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	protected void showToast(String content) {
		Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Empty by default; subclasses override it to receive the results passed to
	 * callbackAsyncResult.
	 */
	protected void handleAsyncResult(JSONObject jsonObject) {}

	@Override
	protected void onResume() {
		super.onResume();
	}
	public void callbackAsyncResult(JSONObject json) {
		LogUtil.debug("Current Top activity : "+getClass().getSimpleName()+". start handle asyncResult");
		handleAsyncResult(json);
	}
	/**
	 * init params
	 */
	protected abstract void initParams();

	/**
	 * set a view for activity
	 * @return the content view
	 */
	protected abstract View setContentView();

	/**
	 * init layout related params, views
	 */
	protected abstract void initView();

	/**
	 * set view and custom buttons' listener
	 */
	protected abstract void setListener();

	protected void loadUIPramasByAppid(String appid){
		// An empty appid only sets the color; mLogoStr stays unchanged and isFree stays false.
		if(TextUtils.isEmpty(appid)){
			mThemeColor =  0xff888888;
		}else{
			// Substrings are checked in order and the first hit wins; for example, an appid
			// containing "012400" gets the second color and the logo "logo_anime".
			if (appid.contains("206004")
					|| appid.contains("012500") || appid.contains("100000")) {
				mThemeColor =  0xff9348d0;
				mLogoStr = "logo_game";
			} else if (appid.contains("205004") || appid.contains("012400")) {
				mThemeColor =  0xff770266;
				mLogoStr = "logo_anime";
			} else if (appid.contains("220006") || appid.contains("012100")) {
				mThemeColor =  0xfff8235a;
				mLogoStr = "logo_music";
			} else if (appid.contains("203005") || appid.contains("012300")) {
				mThemeColor =  0xffee9617;
				mLogoStr = "logo_video";
			} else if (appid.contains("204001") || appid.contains("012200")) {
				mThemeColor =  0xff10bec2;
				mLogoStr = "logo_read";
			} else{
				// Unmatched appids get an empty logo name and set isFree, which nothing here
				// resets, so a later call with a matching appid leaves it true.
				mThemeColor =  0xff888888;
				mLogoStr = "";
				isFree = true;
			}
		}
	}
}
