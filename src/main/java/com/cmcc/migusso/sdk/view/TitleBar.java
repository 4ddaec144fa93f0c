/*
 * Builds a title bar in code as a RelativeLayout with four children. These are a 20dp back icon on
 * the left, a centered title, a right-hand text that stays hidden until set, and a 1dp divider
 * along the bottom. Both constructors store the context, and the XML one also reads the title,
 * before initViews creates the children. backIcon, titleView and divider are public fields, so
 * callers can adjust them directly.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.common.MiguUIConstants;

import pay.core.DensityUtil;
import pay.core.ResourceUtil;

public class TitleBar extends RelativeLayout{
	
	/** 左上角返回icon */
	public ImageView backIcon;
	/** TextView */
	public TextView titleView;
	/** 右上角button */
	private TextView rightTextView;
	/** 分割线 */
	public TextView divider;
	/** 布局params */
	private LayoutParams layoutParams;
	/** 标题 */
	private String title = "";
	/** 上下文 */
	private Context context;
	
	/**
	 * 构造方法传入context
	 * @param context 上下文
	 */
	public TitleBar (Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	/**
	 * context 上下文
	 * attrs AttributeSet
	 * sso_title_text   标题文字
	 */
	public TitleBar (Context context, AttributeSet attrs) {
		super(context,attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceUtil.getStyleable(context, "TitleBar"));
		// getString gives null when the attribute is absent; the title must be read before
		// initViews, which copies it into titleView once.
		this.title = a.getString(ResourceUtil.getStyleableIndex(context, "TitleBar_sso_title_text"));

		a.recycle();
		
		this.context = context;
		initViews();
	}
	
	/**
	 * 初始化组件
	 */
	private void initViews() {
		backIcon = new ImageView(context);
		// The layoutParams field is replaced with a new instance for each child, so no two
		// children share parameters.
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.width = DensityUtil.dip2px(context, 20);
		layoutParams.height = DensityUtil.dip2px(context, 20);
		layoutParams.leftMargin = DensityUtil.dip2px(context, 17);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backIcon.setLayoutParams(layoutParams);
		backIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Loads the back arrow by its drawable name rather than by a resource id.
		backIcon.setImageDrawable(DensityUtil.getDrawable(context, MiguUIConstants.ICON_BACK));
		this.addView(backIcon);
		
		titleView = new TextView(context);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(layoutParams);
        titleView.setText(title);
		// setTextSize with a plain number is in scaled pixels.
		titleView.setTextSize(18);
		titleView.setTextColor(0xff222222);
		this.addView(titleView);

		rightTextView = new TextView(context);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.rightMargin = DensityUtil.dip2px(context, 17);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightTextView.setLayoutParams(layoutParams);
		rightTextView.setTextSize(15);
		rightTextView.setTextColor(0xff3a3a3a);
        // Hidden by default; setRightText and setRightTextColor make it visible.
        rightTextView.setVisibility(View.GONE);
        this.addView(rightTextView);

        divider = new TextView(context);
        // Full width, 1dp high, pinned to the bottom edge.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context, 1));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(0xffaaaaaa);
        divider.setVisibility(View.VISIBLE);
        this.addView(divider);
	}

	/**
	 * 设置返回按钮的点击监听
	 * @param listener 监听器
	 */
	public final void setBackClickListener(OnClickListener listener){
		backIcon.setOnClickListener(listener);
	}

	public final void setRightText(String text) {
	    rightTextView.setText(text);
        rightTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Also makes the right text visible, even if no text has been set yet.
     */
    public final void setRightTextColor(int color){
        rightTextView.setTextColor(color);
        rightTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the listener without changing visibility, so it receives no clicks while the text is
     * still hidden.
     */
    public final void setRightClickListener(OnClickListener listener){
	    rightTextView.setOnClickListener(listener);
    }
}
