/*
 * Builds a toast view once in the constructor: a vertical LinearLayout with a rounded background
 * holding one centered, white, 12sp TextView. Each show call wraps that same view in a new short
 * Toast. show() places it at screen center, and show(int, int) places it at the top with the given
 * offsets.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.util.ResUtil;

/**
 * 自定义toast
 */
public class SimpleToast {
	/**
	 * This is the height of the message row in dp, before dp2px converts it; setGravity(CENTER)
	 * keeps the text vertically centered in it.
	 */
	private final static float TOAST_HEIGHT = 25F;
	/**
	 * Used for both side margins, so the rounded background is 60 dp wider than the text.
	 */
	private final static float MARGIN_LEFT = 30F;
	
	private TextView msgTv;

	private View mView;
	private Context mContext;

	/**
	 * mContext is set first because initView and getShapeDrawable both read it.
	 */
	public SimpleToast(Context context, String msg) {
		this.mContext = context;
		this.mView = initView(msg);
	}

	@SuppressWarnings("deprecation")
	public void show() {
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(mView);
		toast.show();
	}

	public void show(int xOffset, int yOffset) {
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.TOP, xOffset, yOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(mView);
		toast.show();
	}

	/**
	 * Also reassigns msgTv, so a later call rebinds it to the newly built TextView rather than the
	 * one in mView.
	 */
	@SuppressWarnings("deprecation")
	public View initView(String msg) {
		LinearLayout layoutRoot;
		layoutRoot = new LinearLayout(mContext);
		layoutRoot.setBackgroundDrawable(getShapeDrawable());

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutRoot.setLayoutParams(params);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);

		msgTv = new TextView(mContext);
		LinearLayout.LayoutParams msgTvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ResUtil.dp2px(mContext, TOAST_HEIGHT));
		msgTvParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0,ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
		msgTv.setLayoutParams(msgTvParams);
		msgTv.setGravity(Gravity.CENTER);
		msgTv.setTextColor(android.graphics.Color.WHITE);
		msgTv.setTextSize(12F);
		msgTv.setText(msg);
		layoutRoot.addView(msgTv);

		return layoutRoot;
	}
	
	private Drawable getShapeDrawable() {
		// Uses a 2 dp radius on every corner. RoundRectShape takes eight values, an x and y radius
		// per corner, and null inset arrays give a solid shape.
		int mRadius = ResUtil.dp2px(mContext, 2F);
		float[] outRectr = new float[] { mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius };
		RoundRectShape rectShape = new RoundRectShape(outRectr, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
		shapeDrawable.getPaint().setColor(2131101190);
		
		return shapeDrawable;
	}
}
