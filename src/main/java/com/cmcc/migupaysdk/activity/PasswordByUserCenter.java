/*
 * Shows a screen telling the user to set or recover the payment password through a web page. The
 * title and the two texts are chosen by the isSetPassword extra; the default false picks the
 * forget-password texts. A fixed address is shown as a clickable link without underline, and both
 * back and confirm just close the screen.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pay.core.ResourceUtil;

public class PasswordByUserCenter extends BaseActivity implements
		android.view.View.OnClickListener
{

	/**
	 * 标题
	 */
	private TextView titleView;
	/**
	 * 返回按钮
	 */
	private ImageView backButton;
	private Button confirmButton;
	private TextView descHeadView;
	private TextView descTailView;
	/**
	 * url
	 */
	private TextView urlView;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceUtil.getLayout(context, "activity_forget_email_password"));

		titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		urlView = (TextView) findViewById(ResourceUtil.getId(context, "tv_url"));
		descHeadView = (TextView) findViewById(ResourceUtil.getId(context, "tv_desc_head"));
		descTailView = (TextView) findViewById(ResourceUtil.getId(context, "tv_desc_tail"));
		// MyMiGuActivity sends true here when hasPassword is set and the account type is neither 1
		// nor 3.
		boolean isSetPassword = getIntent().getBooleanExtra("isSetPassword", false);

		if(isSetPassword){
			titleView.setText(ResourceUtil.getString(context, "setpassword_title"));
			descHeadView.setText(ResourceUtil.getString(context, "set_password_by_usercenter"));
			descTailView.setText(ResourceUtil.getString(context, "set_password_by_usercenter_text"));
		}else{
			titleView.setText(ResourceUtil.getString(context, "forget_passwordstepone_title"));
			descHeadView.setText(ResourceUtil.getString(context, "forget_password_email"));
			descTailView.setText(ResourceUtil.getString(context, "forget_password_email_text"));
		}

		backButton = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		backButton.setOnClickListener(this);

		confirmButton = (Button) findViewById(ResourceUtil.getId(context, "btn_confirm"));
		confirmButton.setOnClickListener(this);

		SpannableString spannableString = new SpannableString("https://passport.example");

		// The span covers the whole string, from index 0 to its length.
		int count = spannableString.length();
		spannableString.setSpan(new URLSpanNoUnderline("https://passport.example"), 0, count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		urlView.setText(spannableString);
		// Without LinkMovementMethod the TextView does not pass taps to the URLSpan, so the link
		// would not open.
		urlView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View view)
	{
		if(view.getId() == ResourceUtil.getId(context, "iv_title_back")){
			//忘记密码－返回
			finish();
		}else if(view.getId() == ResourceUtil.getId(context, "btn_confirm")){
			//邮箱输入密码－确定
			finish();
		}

	}

	/**
	 * Calls super first, which applies the link color and underline, then overrides both, so the
	 * order of these calls matters.
	 */
	class URLSpanNoUnderline extends URLSpan
	{

		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(Color.BLUE);
		}

	}
}
