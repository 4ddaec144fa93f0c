/*
 * Builds a white rounded card, 325 dp wide, that reports a failed login and offers to open
 * FindPasswordActivity. The constructor assembles the whole view tree in code. onCreate makes the
 * window background transparent, centers the window and sets the view. The card stacks a message,
 * a 1 dp divider and a row of two equal-width buttons. Cancel only dismisses, while "是" dismisses
 * and then starts FindPasswordActivity from the dialog's context. Back closes the dialog; a touch
 * outside does not.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;
import com.cmcc.migusso.sdk.util.ResUtil;

public class LoginFailedDialog extends Dialog{
	
	private static final int THEME_COLOR = 0xff780067;
	private View view;
	private Context mContext;
	private TextView messageTv;

	public LoginFailedDialog(Context context) {
		super(context);
		mContext = context;
		view = initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, since a window feature requested after content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		//根布局背景透明
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window window = getWindow();
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		this.setCanceledOnTouchOutside(false);
        this.setCancelable(true); 
        this.setContentView(view);
	}
	
	private View initView() {
		//根布局
		LinearLayout layoutRoot = new LinearLayout(mContext);
	    layoutRoot.setBackgroundDrawable(getShapeDrawable());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The width is overridden to 325 dp. It takes effect because the card is wrapped in an
		// outer layout below.
		params.width = ResUtil.dp2px(mContext, 325);
		layoutRoot.setLayoutParams(params);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		
		//文字提示
		messageTv = new TextView(mContext);
		LinearLayout.LayoutParams messageTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		messageTvParams.setMargins(0, ResUtil.dp2px(mContext, 30), 0, ResUtil.dp2px(mContext, 30));
		messageTv.setLayoutParams(messageTvParams);
		messageTv.setGravity(Gravity.CENTER);
		messageTv.setTextColor(THEME_COLOR);
		messageTv.setTextSize(15);
		messageTv.setText("登录失败，是否找回密码");
		
		//隔线
		TextView horizonLineTv = new TextView(mContext);
		LinearLayout.LayoutParams horizonLineTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ResUtil.dp2px(mContext, 1));
		// The 20 dp side margins stop the 1 dp line short of the card edges.
		horizonLineTvParams.setMargins(ResUtil.dp2px(mContext, 20), 0, ResUtil.dp2px(mContext, 20), 0);
		horizonLineTv.setLayoutParams(horizonLineTvParams);
		horizonLineTv.setGravity(Gravity.CENTER_HORIZONTAL);
		horizonLineTv.setBackgroundColor(THEME_COLOR);
		        
		//选择框
		LinearLayout chooseLL = new LinearLayout(mContext);
		LinearLayout.LayoutParams chooseLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		chooseLL.setLayoutParams(chooseLLParams);
		chooseLL.setOrientation(LinearLayout.HORIZONTAL);
		
		Button cancelBtn = new Button(mContext);
		// Width 0 with weight 1 on both buttons splits the row in half, whatever the label
		// lengths.
		LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		cancelBtn.setLayoutParams(cancelBtnParams);
		cancelBtn.setText("取消");
		// Color 0 is fully transparent, so the button shows no background over the white card.
		cancelBtn.setBackgroundColor(0);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		chooseLL.addView(cancelBtn);
		
		Button okBtn = new Button(mContext);
		LinearLayout.LayoutParams okBtnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		okBtn.setLayoutParams(okBtnParams);
		okBtn.setText("是");
		okBtn.setTextColor(THEME_COLOR);
		okBtn.setBackgroundColor(0);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog before the new activity opens. Precondition: mContext is an
				// Activity, because starting an activity from another context type needs
				// FLAG_ACTIVITY_NEW_TASK, which this Intent does not set.
				dismiss();
				mContext.startActivity(new Intent(mContext, FindPasswordActivity.class));
			}
		});
		
		chooseLL.addView(okBtn);
		
		layoutRoot.addView(messageTv);
		layoutRoot.addView(horizonLineTv);
		layoutRoot.addView(chooseLL);
		
		// 返回包含根布局的线性布局
		LinearLayout layout = new LinearLayout(mContext);
		layout.addView(layoutRoot);
		return layout;
	}
	
	 private Drawable getShapeDrawable() {  
		 int mRadius = ResUtil.dp2px(mContext, 5);

	        float[] outRectr = { mRadius, mRadius, mRadius, mRadius,  
	                mRadius, mRadius, mRadius, mRadius };  
	        RoundRectShape rectshape = new RoundRectShape(outRectr, null, null);  

	        ShapeDrawable shapeDrawable = new ShapeDrawable(rectshape);  
	        // -1 paints the card opaque white.
	        shapeDrawable.getPaint().setColor(-1);  

	        return shapeDrawable;  
	    } 
}
