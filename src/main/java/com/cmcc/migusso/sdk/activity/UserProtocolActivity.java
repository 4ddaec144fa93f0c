/*
 * Builds a full-screen, white, vertical page in code that shows a usage agreement: a title bar
 * with a back icon, a centred heading, and a scrollable body of grey text. initData stores an int
 * from SdkConfig, and createContentView loads that int as a string resource for the body. initView
 * wires the back button, so it needs createContentView to have run first, because that method
 * creates titleBar.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmcc.migusso.sdk.view.CBAlignTextView;
import com.cmcc.migusso.sdk.view.TitleBar;

import pay.core.DensityUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;

public class UserProtocolActivity extends BaseActivity {

	/**
	 * Assigned in createContentView and null before that, so initView must not run earlier.
	 */
	private TitleBar titleBar;
	private int textResId;

	@Override
	public void onClick(View v) {
	}

	@Override
	protected final void initData() {
		// Used later as a string resource id at the getString call in createContentView.
		textResId = SdkConfig.getInstance().connectTimeout;
	}

	@Override
	protected final View createContentView() {
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// The 41dp height is converted to pixels for the current screen density.
		titleBar = new TitleBar(context);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dp2px(context, 41));
		titleBar.setLayoutParams(titleParams);
		titleBar.titleView.setText("使用协议");
		titleBar.titleView.setVisibility(View.VISIBLE);
		titleBar.backIcon.setVisibility(View.VISIBLE);

		TextView titleTextView = new TextView(context);
		LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTextViewParams.setMargins(0, DensityUtil.dp2px(context, 25), 0,
				DensityUtil.dp2px(context, 25));
		titleTextView.setLayoutParams(titleTextViewParams);
		titleTextView.setText("《星河用户使用协议》");
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextColor(Color.BLACK);
		titleTextView.setTextSize(20);

		ScrollView scrollView = new ScrollView(context);
		LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		sParams.setMargins(DensityUtil.dp2px(context, 20), 0,
				DensityUtil.dp2px(context, 20), 0);
		scrollView.setVerticalScrollBarEnabled(false);

		scrollView.setLayoutParams(sParams);
		CBAlignTextView protocolText = new CBAlignTextView(context);

		protocolText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		protocolText.setTextSize(12);
		// Line height becomes 1.5 times the normal height plus 1 pixel of extra spacing.
		protocolText.setLineSpacing(1, 1.5f);

		// If the id names no string resource, getString throws NotFoundException, which is logged
		// and leaves the body empty; an empty string also leaves the text unset.
		try {
			String provateString = context.getResources().getString(textResId);
			if (!TextUtils.isEmpty(provateString)) {
				protocolText.setText(provateString);
			}
		} catch (Resources.NotFoundException e) {
			SdkLogger.error(e.getLocalizedMessage(), e);
		}
		protocolText.setTextColor(Color.parseColor("#999999"));

		scrollView.addView(protocolText);

		// The order of these calls sets the vertical order: title bar, heading, then scrolling
		// body.
		rootLayout.addView(titleBar);
		rootLayout.addView(titleTextView);
		rootLayout.addView(scrollView);
		return rootLayout;
	}

	@Override
	protected final void initView() {
		titleBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				UserProtocolActivity.this.finish();
			}
		});
	}

}
