/*
 * Builds a fixed-size success dialog entirely in code, with a title, two tip lines and a confirm
 * button, and the user cannot cancel it. The colors follow a theme color picked from the app id
 * that MiguUI holds. Each constructor resolves that color first and then builds the view tree, so
 * every view is styled with a known color. onCreate later installs the tree and wires the button.
 * Tapping the button dismisses the dialog and then runs the callback set through setICallBack, if
 * there is one.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.util.ResUtil;

public class UpgradeSuccessDialog extends Dialog{
	private final String TAG = "UpgradeSuccessDialog";

	private Context mContext;

	private View view;
	/**
	 * Card size in dp; the child heights in initView add up to exactly this height: 48 + 1 + 90 +
	 * 1 + 50 = 190.
	 */
	private float DIALOG_WIDTH = 325;
	private float DIALOG_HEIGHT = 190;

	private Button okBtn;
	private int mThemeColor;
	
	private String TIPS_TEXT1 = "恭喜您,升级成功！";
	private String TIPS_TEXT2 = "您可以使用咪咕账号登录各咪咕业务。";
	/**
	 * Optional; while null, the button only dismisses the dialog.
	 */
	private ICallBack mCallBack;

	public UpgradeSuccessDialog(Context context){
		super(context);
		mContext = context;
		// Must run before initView, which reads mThemeColor for the title, the lower divider and
		// the button text; otherwise they would be styled with 0, a fully transparent color.
		loadUIPramasByAppid(MiguUI.getInstance().getAppid());
		// Views are built once here, which also creates okBtn; onCreate relies on both view and
		// okBtn already being set.
		view = initView();
	}
	
	public UpgradeSuccessDialog(Context context, int theme){
		super(context, theme);
		mContext = context;
		loadUIPramasByAppid(MiguUI.getInstance().getAppid());
		view = initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView below, since a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the rounded white card from getShapeDrawable show
		// its corners instead of a rectangular frame.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        
        window.setAttributes(lp);
        // With both cancel paths disabled, back presses and outside touches do nothing, so the
        // confirm button is the only way the dialog closes itself.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.setContentView(view);
        setOnClickListener();
	}
	
	private void setOnClickListener(){
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first and then notifies; the callback still runs if the dialog was
				// already hidden.
				if(UpgradeSuccessDialog.this != null && UpgradeSuccessDialog.this.isShowing()){
					UpgradeSuccessDialog.this.dismiss();
				}
				if(mCallBack != null){
					mCallBack.callback();
				}
			}
		});
	}
	
	/**
	 * Replaces any earlier callback; passing null makes the button only dismiss.
	 */
	public void setICallBack(ICallBack callBack){
		mCallBack = callBack;
	}

	/**
	 * Stacks the card vertically: title, a thin grey divider, a 90 dp block holding both tip
	 * lines, a divider in the theme color, then the button. Every size is in dp and is turned into
	 * pixels through ResUtil.dp2px.
	 */
	private View initView() {
		LinearLayout layoutRoot = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)ResUtil.dp2px(mContext, DIALOG_WIDTH), (int)ResUtil.dp2px(mContext, DIALOG_HEIGHT));
		layoutRoot.setLayoutParams(params);
		layoutRoot.setBackgroundDrawable(getShapeDrawable());
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		
		TextView titleTv = new TextView(mContext);
		LinearLayout.LayoutParams titleTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)ResUtil.dp2px(mContext, 48));
		titleTv.setLayoutParams(titleTvParams);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setTextColor(mThemeColor);
		titleTv.setTextSize(17);
		titleTv.setText("账号升级成功");
		
		TextView divideTv = new TextView(mContext);
		LinearLayout.LayoutParams divideTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)ResUtil.dp2px(mContext, 1));
		divideTv.setLayoutParams(divideTvParams);
		divideTv.setBackgroundColor(0xfff4f4f4);
		
		LinearLayout tipsLL = new LinearLayout(mContext);
		LinearLayout.LayoutParams tipsLLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)ResUtil.dp2px(mContext, 90));
		tipsLL.setLayoutParams(tipsLLParams);
		tipsLL.setOrientation(LinearLayout.VERTICAL);
		
		TextView tipsTv1 = new TextView(mContext);
		LinearLayout.LayoutParams tipsTv1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tipsTv1Params.setMargins(0, (int)ResUtil.dp2px(mContext, 10), 0, 0);
		tipsTv1.setLayoutParams(tipsTv1Params);
		tipsTv1.setText(TIPS_TEXT1);
		tipsTv1.setGravity(Gravity.CENTER_HORIZONTAL);
		tipsTv1.setTextSize(16);
		tipsTv1.setTextColor(0xff333333);
		
		TextView tipsTv2 = new TextView(mContext);
		LinearLayout.LayoutParams tipsTv2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tipsTv2Params.setMargins(0, (int)ResUtil.dp2px(mContext, 16), 0, 0);
		tipsTv2.setLayoutParams(tipsTv2Params);
		tipsTv2.setText(TIPS_TEXT2);
		tipsTv2.setGravity(Gravity.CENTER_HORIZONTAL);
		tipsTv2.setTextSize(16);
		tipsTv2.setTextColor(0xff333333);
		
		tipsLL.addView(tipsTv1);
		tipsLL.addView(tipsTv2);
		
		TextView divideTv2 = new TextView(mContext);
		LinearLayout.LayoutParams divideTv2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)ResUtil.dp2px(mContext, 1));
		divideTv2.setLayoutParams(divideTv2Params);
		divideTv2.setBackgroundColor(mThemeColor);
		
		okBtn = new Button(mContext);
		okBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)ResUtil.dp2px(mContext, 50)));
		okBtn.setText("确定");
		okBtn.setGravity(Gravity.CENTER);
		okBtn.setTextSize(17);
		// A zero color replaces the button's default background with a transparent one, so the
		// card's white shows through.
		okBtn.setBackgroundColor(0);
		okBtn.setTextColor(mThemeColor);
		
		layoutRoot.addView(titleTv);
		layoutRoot.addView(divideTv);
		layoutRoot.addView(tipsLL);
		layoutRoot.addView(divideTv2);
		layoutRoot.addView(okBtn);
		
		
		
		// setContentView sizes the view it is given to fit the window, so the card is nested
		// inside outLL, where its own 325 by 190 dp params apply.
		LinearLayout outLL = new LinearLayout(mContext);
		outLL.addView(layoutRoot);

		return outLL;
	}
	
	private Drawable getShapeDrawable(){
		// The same 5 dp radius is used for every corner; the array holds an x and a y radius per
		// corner, eight values in all, and the null inset leaves the shape fully filled.
		int mRadius = (int) ResUtil.dp2px(mContext, 5);
		float[] outRectr = new float[] { mRadius, mRadius, mRadius, mRadius,
				mRadius, mRadius, mRadius, mRadius };// 分别设置四个角弧度
		RoundRectShape rectShape = new RoundRectShape(outRectr, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
		shapeDrawable.getPaint().setColor(Color.WHITE);

		return shapeDrawable;
	}
	
	// picks the theme color by the app id, falling back to the configured theme color
	private void loadUIPramasByAppid(String appid){
		// A null or empty appid takes the same color as the unset-theme case, without asking
		// MiguUI.
		if(TextUtils.isEmpty(appid)){
			mThemeColor = 0xff888888;
		}else{
			// Matching is by substring and the first matching branch wins, so an appid that
			// contains codes from two groups gets the earlier group's color.
			if (appid.contains("206004")
					|| appid.contains("012500") || appid.contains("100000")) {

				mThemeColor = 0xff9348d0;
			} else if (appid.contains("205004") || appid.contains("012400")) {

				mThemeColor = 0xff770266;
			} else if (appid.contains("220006") || appid.contains("012100")) {

				mThemeColor = 0xfff8235a;
			} else if (appid.contains("203005") || appid.contains("012300")) {

				mThemeColor = 0xffee9617;
			} else if (appid.contains("204001") || appid.contains("012200")) {

				mThemeColor = 0xff10bec2;
			} else if (MiguUI.getInstance().getThemeColor() == 0) {
				mThemeColor = 0xff888888;
			} else {
				mThemeColor = MiguUI.getInstance().getThemeColor();
			}
		}
	}
}
