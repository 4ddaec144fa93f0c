/*
 * Shows a non-cancelable progress dialog whose label cycles through one, two and three dots. The
 * constructor builds the view and keeps the label in messageTv. onCreate styles the window, sets
 * that view and starts a Timer. After a 200 ms delay, the timer thread posts the shared count to
 * mHandler every 500 ms; the handler updates the label on its looper thread and advances count.
 * dismiss cancels the timer so no ticks arrive after closing.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.util.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CustomProgressDialog extends Dialog{
	
	private Context mContext;
	private TextView messageTv;
	private final String MESSAGEONE = "处理中.  ";
	private final String MESSAGETWO = "处理中.. ";
	private final String MESSAGETREE = "处理中...";
	private View view;
	private Timer timer;
	/**
	 * Shared by the timer thread, which posts it, and mHandler, which advances it through 1, 2, 3
	 * and back to 1.
	 */
	private int count = 1;

	public CustomProgressDialog(Context context) {
		super(context);
		mContext = context;
		view = initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, because requesting a window feature after content
		// is added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 

		//根布局背景透明
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window window = getWindow();
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.alpha = 0.8f;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);  
        this.setContentView(view);
		
        // The null check keeps a repeated onCreate from starting a second timer while one is
        // running.
        if(timer == null){
        	timer = new Timer();
        	timer.schedule(new TimerTask(){
				@Override
				public void run() {
					// Resets any out-of-range value to 1, so the handler only receives a case it
					// handles.
					if(count > 3 || count < 1){
						count = 1;
					}
					mHandler.sendEmptyMessage(count);
				}
        	}, 200, 500);
        }
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Trace: what 1 shows one dot and sets count to 2, what 2 shows two dots and sets 3,
			// and what 3 shows three dots and resets to 1. The three strings have equal length.
			switch (msg.what) {
			case 1:
				messageTv.setText(MESSAGEONE);
				count++;
				break;
			case 2:
				messageTv.setText(MESSAGETWO);
				count++;
				break;
			case 3:
				messageTv.setText(MESSAGETREE);
				count = 1;
				break;

			default:
				break;
			}
		}
	};
	
	private View initView() {
		//根布局
		LinearLayout layoutRoot = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutRoot.setLayoutParams(params);
		layoutRoot.setBackgroundDrawable(getShapeDrawable());
		
		//处理中文字提示
		messageTv = new TextView(mContext);
		LinearLayout.LayoutParams messageTvParams = new LinearLayout.LayoutParams(ResUtil.dp2px(mContext, 125), ResUtil.dp2px(mContext, 25));
		messageTv.setLayoutParams(messageTvParams);
		messageTv.setGravity(Gravity.CENTER);
		// -1 is 0xFFFFFFFF, opaque white, drawn over the dark rounded background.
		messageTv.setTextColor(-1);
		messageTv.setTextSize(15);
		messageTv.setText(MESSAGEONE);
		
		layoutRoot.addView(messageTv);
		
		return layoutRoot;
	}
	
	 private Drawable getShapeDrawable() {  
		 int mRadius = ResUtil.dp2px(mContext, 5);

	        // The eight values are the x and y radii for each of the four corners, all 5 dp.
	        float[] outRectr = { mRadius, mRadius, mRadius, mRadius,  
	                mRadius, mRadius, mRadius, mRadius };  
	        RoundRectShape rectshape = new RoundRectShape(outRectr, null, null);  

	        ShapeDrawable shapeDrawable = new ShapeDrawable(rectshape);  
	        shapeDrawable.getPaint().setColor(0xcc000000);  

	        return shapeDrawable;  
	    } 

	 @Override
	public void dismiss() {
		 if(timer != null){
			 timer.cancel();
			 timer = null;
		 }
		 super.dismiss();
	}
}
