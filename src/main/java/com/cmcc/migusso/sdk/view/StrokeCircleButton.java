/*
 * Draws a Button whose normal state is a filled rounded rectangle and whose pressed and disabled
 * states show only a rounded outline, with gray text in those two states. Both constructors set
 * the fill color, force the stroke color and the 5dp radius, then call applyStyle, which copies
 * them into the drawables.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import pay.core.DensityUtil;
import pay.core.SdkLogger;
import pay.core.ResourceUtil;

public class StrokeCircleButton extends Button {

	public static int[] stateNone = new int[0];
	public static int[] statePressed = { android.R.attr.state_pressed,
			android.R.attr.state_enabled };
	public static int[] stateDisabled = { -android.R.attr.state_enabled };

	// default values
	private int radius = 0;
	private int fillColor = Color.BLUE;
	private int strokeColor = 0xffcfcfcf;
	private int normalTextColor = Color.WHITE;
	private int stateTextColor = 0xffcfcfcf;

	public StrokeCircleButton(Context context, int backgroundColor) {
		super(context);
		try {
			this.fillColor = backgroundColor;
		} catch (Resources.NotFoundException e) {
			SdkLogger.error(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			SdkLogger.error(e.getLocalizedMessage(), e);
		}
		// Set after the field default in both constructors, so every instance outlines with this
		// value.
		this.strokeColor = 0xffa4a4a4;
		radius = DensityUtil.dip2px(context, 5); // 5dp
		applyStyle();
	}

	/**
	 * The XML path reads only the fill color, defaulting to gray.
	 */
	public StrokeCircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 获取自定义属性和默认值
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceUtil.getStyleable(context, "SsoStrokeCircleButton"));
		fillColor = a.getColor(
                ResourceUtil.getStyleableIndex(context, "SsoStrokeCircleButton_sso_backGroundColors"), Color.GRAY);
		a.recycle();
		this.strokeColor = 0xffa4a4a4;
		radius = DensityUtil.dip2px(context, 5); // 5dp
		applyStyle();
	}

	private void applyStyle() {
		setGravity(Gravity.CENTER);
		setPadding(0, 0, 0, 0);

		float[] radii = { radius, radius, radius, radius, radius, radius, radius, radius };

        StateListDrawable drawable = new StateListDrawable(); // 创建Button的背景

        ShapeDrawable srd1 = new ShapeDrawable(new RoundRectShape(radii, null, null));
        srd1.getPaint().setColor(fillColor);
        srd1.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        RoundRectShape rr = new RoundRectShape(radii, null, null);
        ShapeDrawable srd = new ShapeDrawable(rr);
        srd.getPaint().setColor(strokeColor);
        srd.getPaint().setAntiAlias(true);
        // STROKE paints only the outline, so the inside of the pressed and disabled background
        // stays empty.
        srd.getPaint().setStyle(Paint.Style.STROKE);

        // One outline drawable serves both pressed and disabled; the empty set matches anything
        // and goes last, since the first matching entry wins.
        drawable.addState(statePressed, srd);
        drawable.addState(stateDisabled, srd);
        drawable.addState(stateNone, srd1);

		setBackgroundDrawable(drawable);

		// Text colors follow the same state order: stateTextColor for pressed and disabled,
		// normalTextColor otherwise.
		setTextColor(new ColorStateList(
				new int[][] { statePressed, stateDisabled, stateNone },
				new int[] { stateTextColor, stateTextColor, normalTextColor }));
	}
}
