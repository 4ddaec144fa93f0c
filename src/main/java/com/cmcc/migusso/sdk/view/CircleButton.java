/*
 * Draws a Button with a rounded-rectangle background whose fill follows the view state: pressed,
 * disabled or normal. Both constructors set the color fields and a 5dp corner radius in pixels,
 * then call applyStyle. applyStyle copies those values into a StateListDrawable and a text
 * ColorStateList, so fields changed afterwards are not picked up.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import pay.core.DensityUtil;
import pay.core.SdkLogger;
import pay.core.ResourceUtil;

public class CircleButton extends Button {

	/**
	 * State sets shared by every instance; the empty set matches any state, so it is registered
	 * last as the fallback, and statePressed also requires the button to be enabled.
	 */
	public static int[] stateNone = new int[0];
	public static int[] statePressed = { android.R.attr.state_pressed,
			android.R.attr.state_enabled };
	public static int[] stateDisabled = { -android.R.attr.state_enabled };

	// default values
	private int radius = 0;
	private int backgroundColor = Color.BLUE;
	private int pressedColor = 0xffcfcfcf;
	private int disabledColor = 0xffcfcfcf;
	private int normalTextColor = Color.WHITE;
	private int pressedTextColor = Color.WHITE;
	private int disabledTextColor = Integer.MAX_VALUE;
	

	public CircleButton(Context context, int backgroundColor) {
		super(context);
		try {
			this.backgroundColor = backgroundColor;
		} catch (Resources.NotFoundException e) {
			SdkLogger.error(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			SdkLogger.error(e.getLocalizedMessage(), e);
		}

		radius = DensityUtil.dip2px(context, 5); // 5dp

		applyStyle();
	}

	/**
	 * Reads colors from the SsoCircleButton styleable, looked up by name through ResourceUtil.
	 * Absent attributes fall back to gray, gray and 0xffcfcfcf, and the text colors keep their
	 * field defaults.
	 */
	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 获取自定义属性和默认值
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceUtil.getStyleable(context, "SsoCircleButton"));
		backgroundColor = a.getColor(
				ResourceUtil.getStyleableIndex(context, "SsoCircleButton_sso_backGroundColor"), Color.GRAY);
		pressedColor = a.getColor(
				ResourceUtil.getStyleableIndex(context, "SsoCircleButton_sso_pressedColor"), Color.GRAY);
		disabledColor = a.getColor(
				ResourceUtil.getStyleableIndex(context, "SsoCircleButton_sso_notEnableColor"), 0xffcfcfcf);
		a.recycle();


		radius = DensityUtil.dip2px(context, 5); // 5dp
		applyStyle();
	}

	private void applyStyle() {
		setGravity(Gravity.CENTER);
		setPadding(0, 0, 0, 0);

		// Eight values give the x and y radius of each of the four corners.
		float[] radii = { radius, radius, radius, radius, radius, radius,
				radius, radius };

		// 创建Button的背景
		// 可根据View的状态改变背景
		StateListDrawable drawable = new StateListDrawable();

		// Pressed State
		RoundRectShape rr = new RoundRectShape(radii, null, null);
		ShapeDrawable srd = new ShapeDrawable(rr);
        srd.getPaint().setColor(pressedColor);

		// StateListDrawable picks the first entry whose set matches, so pressed comes before
		// disabled and the catch-all stateNone comes last; the text color list below uses the same
		// order.
		drawable.addState(statePressed, srd);

		// Disabled
		ShapeDrawable srrd = new ShapeDrawable(rr);
		srrd.getPaint().setColor(disabledColor);

		drawable.addState(stateDisabled, srrd);

		// 3. Normal State
		ShapeDrawable srd1 = new ShapeDrawable(rr);
        srd1.getPaint().setColor(backgroundColor);

		drawable.addState(stateNone, srd1);

		setBackgroundDrawable(drawable);

		setTextColor(new ColorStateList(new int[][] { statePressed,
				stateDisabled, stateNone }, new int[] { pressedTextColor,
				disabledTextColor, normalTextColor }));
	}
}
