/*
 * Builds and runs an account-and-password login screen in code, with one-tap login, visitor login,
 * SMS login, registration, password reset and up to three third-party login icons. initParams
 * pulls app id, key, helpers and callbacks from the MiguUI singleton; setContentView then builds
 * the view tree from sizes that fitSreenSize scaled to the screen height, and setListener wires
 * the views. The account login and one-tap login both hand their token response to
 * parseResponseFromGetToken, which may parse the token on a worker thread. Every error text
 * reaches the screen through mHandler, which runs on the main looper and also closes the progress
 * dialog.
 */
package com.cmcc.migusso.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.JSONCallBack;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.common.ThirdEventProcess;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.util.CommonUtils;
import com.cmcc.migusso.sdk.util.LogUtil;
import com.cmcc.migusso.sdk.util.ResUtil;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.CustomEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.dorlarex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	private static final String TAG="LoginActivity";
	
	private static final float LOGO_WIDTH = 100f;


	private static final float MARGIN_TOP = 5f;
	private static final float MARGIN_LEFT = 17f;
	private static final float THIRD_ICON_WIDTH = 48f;	
	
	public static final int LOGIN_ERROR = 20;
	/**
	 * Request codes for startActivityForResult; onActivityResult matches them to close this screen
	 * when the started screen reports success.
	 */
	private static final float EDIT_MARGIN_LEFT = 17f;	
	/** 账密登录跳转短信登录*/
	private static final int GO_SMSLOGINACTIVITY = 50;
	
	/**从重置密码界面返回*/
	private static final int GO_FINDPASSWORDACTIVITY = 51;
	/**从注册界面返回*/
	private static final int GO_REGISTERACTIVITY = 52;

	/**
	 * Ratio of the 640dp reference height to the real screen height in dp; stays 1 until
	 * fitSreenSize runs, so the initial values below equal the base sizes.
	 */
	private float scale = 1f;
	
	private float TITLEBAR_HEIGHT = 41f/scale;
	private float LOGO_HEIGHT = 32f/scale;

	private float LOGO_TOPMARGIN = 30f/scale;
	private float LOGO_TOPMARGIN_FREE = 10f/scale;
	
	private float USERNAMEET_TOPMARGIN = 85f/scale;
	private float PWDRL_TOPMARGIN= 22f/scale;
	private float LOGINBTN_TOPMARGIN = 45f/scale;
	private float MESSAGETV_TOPMARGIN = 3f/scale;
	private float AUTOLOGINBTN_TOPMARGIN = 20f/scale;
	private float LOGINREGISTERRL_TOPMARGIN = 15f/scale;
	private float THIRDLOGINTV_TOPMARGIN = 92f/scale;
	private float THRIDLOGINIMGRL_TOPMARGIN = 20f/scale;
	
	
	
	private String mAppid;
	private String mAppkey;
	private AuthnHelper mAuthnHelper;
	private TitleBar titleBar;
	private ImageView logoImgv;
	private ImageView centerImgv;
	private ImageView leftImgv;
	private ImageView rightImgv;
	private TextView thirdLoginTv;
	private CircleButton loginBtn;
	private CircleButton autoLoginBtn;
	private TextView smsLoginTv;
	private TextView registerTv;
	private CustomEditText usernameEt;
	private CustomEditText passwordEt;
	private TextView forgetPwdTv;
	private String userName, password;
	private TextView messageTv;
	private JSONCallBack mVisitorCallBack;
	private ICallBack mCancelBack;
	private TokenProcess mTokenProcess;
	private Map<Integer, ThirdEventProcess> mThirdEventProcessMap;
	private ArrayList<Integer> mEventIds=new ArrayList<Integer>();
	private String mCenterStr,mLeftStr,mRightStr;
	private int centerEventId;
	private int leftEventId;
	private int rightEventId;
	private boolean userNotEmpty=false;
	private boolean pwdNotEmpty=false;
	private int mLogoResId;
	
	/**
	 * Resource ids reused as view ids; onClick switches on them, so each must stay distinct, and
	 * leftImgv and rightImgv are placed relative to centerImgvId.
	 */
	private static final int autoLoginBtnId = R.dimen.abc_panel_menu_list_width;
	private static final int centerImgvId = R.dimen.abc_text_size_body_1_material;
	private static final int forgetPwdTvId = R.dimen.abc_edit_text_inset_top_material;
	private static final int leftImgvId = R.dimen.abc_switch_padding;
	private static final int loginBtnId = R.dimen.abc_list_item_padding_horizontal_material;
	private static final int logoImgvId = R.dimen.abc_text_size_button_material;
	private static final int messageTvId = R.dimen.abc_floating_window_z;
	private static final int passwordEtId = R.dimen.abc_edit_text_inset_horizontal_material;
	private static final int registerTvId = R.dimen.abc_search_view_text_min_width;
	private static final int rightImgvId = R.dimen.abc_text_size_body_2_material;
	private static final int smsLoginTvId = R.dimen.abc_search_view_preferred_width;
	private static final int titleBarId = R.dimen.abc_dropdownitem_text_padding_right;
	private static final int usernameEtId = R.dimen.abc_edit_text_inset_bottom_material;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Scales the size fields first; setContentView reads them when it builds the layout, so
		// they must hold their final values before the views are created.
		fitSreenSize();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Recomputes every height and top margin as base dp divided by scale. Example: density 3 and
	 * height 2400px give scale 640*3/2400 = 0.8, so the 41dp title bar becomes 51.25dp; on a
	 * 1920px screen at density 3 the scale is 1 and sizes stay unchanged.
	 */
	private void fitSreenSize() {
		DisplayMetrics metric = getResources().getDisplayMetrics();
		if(null==metric){
			return;
		}
		float density = metric.density;
		
		//屏幕宽度
		int width = metric.widthPixels;
		//屏幕高度
		int height = metric.heightPixels;
		
		// A zero width or height would make the division meaningless, so the defaults computed
		// with scale 1 are kept in that case.
		if(height>0 && width>0){
			// 以640dp高度为基准按屏幕高度等比缩放各尺寸
			scale = 640f*density/height;
			TITLEBAR_HEIGHT = 41f/scale;
			LOGO_HEIGHT = 32f/scale;
			LOGO_TOPMARGIN = 30f/scale;
			LOGO_TOPMARGIN_FREE = 10f/scale;
			
			USERNAMEET_TOPMARGIN = 85f/scale;
			PWDRL_TOPMARGIN= 22f/scale;
			LOGINBTN_TOPMARGIN = 45f/scale;
			MESSAGETV_TOPMARGIN = 3f/scale;
			AUTOLOGINBTN_TOPMARGIN = 20f/scale;
			LOGINREGISTERRL_TOPMARGIN = 15f/scale;
			THIRDLOGINTV_TOPMARGIN = 92f/scale;
			THRIDLOGINIMGRL_TOPMARGIN = 20f/scale;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any error left from an earlier attempt each time the screen returns; messageTv is
		// created in setContentView, so this assumes the view tree already exists.
		messageTv.setText("");
	}

	/**释放AuthnHelper对象*/
	@Override
	protected void onDestroy() {
		mAuthnHelper=null;
		// Drops queued messages so no error text or dialog dismissal is delivered to this
		// destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void initParams() {
		mAppid = MiguUI.getInstance().getAppid();
		// loadUIPramasByAppid runs before the rest so the app-specific UI settings it loads are in
		// place; the free-style theme colour and logo below are only read when isFree is set.
		loadUIPramasByAppid(mAppid);

		mAppkey = MiguUI.getInstance().getAppkey();
		mAuthnHelper = MiguUI.getInstance().getAuthnHelper();
		mTokenProcess = MiguUI.getInstance().getTokenProcess();
		loadThirdEventProcess();
		mVisitorCallBack = MiguUI.getInstance().getVisitorCallBack();
		mCancelBack = MiguUI.getInstance().getCancelBack();
		
		if(isFree){
			mThemeColor = MiguUI.getInstance().getThemeColor();
			mLogoResId = MiguUI.getInstance().getLogo();
		}
		
	}
	
	/**
	 * Orders the registered third-party event ids ascending and assigns them to icon slots. With
	 * three ids the smallest goes to the centre, the next to the left and the largest to the
	 * right; with two, left and right only; with one, centre only. Any other count leaves all
	 * three ids at 0. Example: keys {3,1} sort to [1,3], giving left=1 with "icon_qq", right=3
	 * with "icon_wechat", and centre 0 with no asset name.
	 */
	private void loadThirdEventProcess() {
		mThirdEventProcessMap = MiguUI.getInstance().getThirdEventProcessesMap();
		//加载事件id的优先级 
		if(mThirdEventProcessMap!=null){
			for(Map.Entry<Integer, ThirdEventProcess> entry: mThirdEventProcessMap.entrySet()){
				mEventIds.add(entry.getKey());
			}
			Collections.sort(mEventIds);
			if(mEventIds.size()==3){
				centerEventId=mEventIds.get(0);
				leftEventId=mEventIds.get(1);
				rightEventId=mEventIds.get(2);
			}else if(mEventIds.size()==2){
				leftEventId=mEventIds.get(0);
				rightEventId=mEventIds.get(1);
			}else if(mEventIds.size()==1){
				centerEventId=mEventIds.get(0);
			}
			//换按钮背景图片 
			switch(centerEventId){
			case 1:
				mCenterStr="icon_qq";
				break;
			case 2:
				mCenterStr="icon_weibo";
				break;
			case 3:
				mCenterStr="icon_wechat";
				break;
			default:break;
			}
			switch(leftEventId){
			case 1:
				mLeftStr="icon_qq";
				break;
			case 2:
				mLeftStr="icon_weibo";
				break;
			case 3:
				mLeftStr="icon_wechat";
				break;
			default:break;
			}
			switch(rightEventId){
			case 1:
				mRightStr="icon_qq";
				break;
			case 2:
				mRightStr="icon_weibo";
				break;
			case 3:
				mRightStr="icon_wechat";
				break;
			default:break;
			}
		}
	}
	
	/**设置整个界面内容*/
	@Override
	protected View setContentView() {
		// Builds the whole screen as one vertical LinearLayout; the order of addView calls at the
		// end sets the top-to-bottom order of the sections.
		LinearLayout layoutRoot = new LinearLayout(mContext);
		layoutRoot.setBackgroundColor(Color.WHITE);
		layoutRoot.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		//标题栏
		titleBar = new TitleBar(mContext);
		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,ResUtil.dp2px(mContext, TITLEBAR_HEIGHT));
		titleBar.setLayoutParams(titleBarParams);
		titleBar.setUnderlineVisiable(false);
		titleBar.setRightTvColor(mThemeColor);
		//logo
		if (!isFree) {

			logoImgv = new ImageView(mContext);
			logoImgv.setId(logoImgvId);
			LinearLayout.LayoutParams logoImgvParams = new LinearLayout.LayoutParams(
					ResUtil.dp2px(mContext, 100),
					ResUtil.dp2px(mContext, LOGO_HEIGHT));
			logoImgvParams.topMargin = ResUtil.dp2px(mContext, LOGO_TOPMARGIN);
			logoImgvParams.gravity = Gravity.CENTER_HORIZONTAL;
			logoImgv.setImageDrawable(ResUtil.getDrawableFromAsserts(mContext,
					mLogoStr));
			logoImgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			logoImgv.setVisibility(View.VISIBLE);
			logoImgv.setLayoutParams(logoImgvParams);
		} else {

			logoImgv = new ImageView(mContext);
			logoImgv.setId(logoImgvId);
			LinearLayout.LayoutParams logoImgvParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			logoImgvParams.gravity = Gravity.CENTER_HORIZONTAL;
			logoImgvParams.topMargin = ResUtil.dp2px(mContext,
					LOGO_TOPMARGIN_FREE);
			logoImgv.setImageResource(mLogoResId);
			logoImgv.setVisibility(View.VISIBLE);
			logoImgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			logoImgv.setLayoutParams(logoImgvParams);
		}
		//用户名
		usernameEt = new CustomEditText(mContext,mThemeColor);
		usernameEt.setId(usernameEtId);
		usernameEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		userParams.setMargins(ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT), ResUtil.dp2px(mContext, USERNAMEET_TOPMARGIN), ResUtil.dp2px(mContext, MARGIN_LEFT), 0);        
		usernameEt.setLayoutParams(userParams);
		usernameEt.setHint("请输入手机号/邮箱");
		// Caps the username at 30 characters and, below, the password at 20.
		usernameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
		usernameEt.setHintTextColor(Color.parseColor("#a4a4a4"));
		usernameEt.setTextSize((float) 15);
		usernameEt.setFocusable(true);

		//密码和忘记密码
		RelativeLayout pwdRL = new RelativeLayout(mContext);
		LinearLayout.LayoutParams pwdRLParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pwdRLParams.setMargins(ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT),
				ResUtil.dp2px(mContext, PWDRL_TOPMARGIN), ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
		pwdRL.setLayoutParams(pwdRLParams);
		passwordEt = new CustomEditText(mContext,mThemeColor);
		passwordEt.setId(passwordEtId);
		RelativeLayout.LayoutParams passwordEtParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		passwordEt.setLayoutParams(passwordEtParams);
		passwordEt.setHint("请输入密码");
		passwordEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		passwordEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEt.setHintTextColor(Color.parseColor("#a4a4a4"));
		passwordEt.setTextSize((float) 15);
		passwordEt.setPadding(0, ResUtil.dp2px(mContext, 6), 0,ResUtil.dp2px(mContext, 6));
		// The password field and the "forgot password" link share one RelativeLayout, with the
		// link pinned to the right edge and vertically centred over the field.
		pwdRL.addView(passwordEt);
		forgetPwdTv = new TextView(mContext);
		RelativeLayout.LayoutParams forgetPwdTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		forgetPwdTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		forgetPwdTv.setId(forgetPwdTvId);
		forgetPwdTv.setText("忘记密码？");
		forgetPwdTv.setTextSize((float) 15);
		// The catch only covers Resources.NotFoundException; on it the link keeps its default text
		// colour.
		try {
			forgetPwdTv.setTextColor(mThemeColor);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		forgetPwdTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		forgetPwdTv.setLayoutParams(forgetPwdTvParams);
		pwdRL.addView(forgetPwdTv);
		//提示消息
		
		messageTv = new TextView(mContext);
		LinearLayout.LayoutParams messageTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		messageTvParams.setMargins(0, ResUtil.dp2px(mContext, MESSAGETV_TOPMARGIN), 0, ResUtil.dp2px(mContext, 3));
		messageTv.setLayoutParams(messageTvParams);
		messageTv.setPadding(0, 0, 0, 0);
		messageTv.setText("");
		messageTv.setTextSize(12);
		messageTv.setTextColor(Color.RED);
		messageTv.setGravity(Gravity.CENTER);
		
		
		
		//登录按钮
		loginBtn = new CircleButton(mContext,mThemeColor);
		loginBtn.setId(loginBtnId);
		// The button height comes from LOGINBTN_TOPMARGIN, so it scales with screen height like
		// the margins; autoLoginBtn uses the same height.
		LinearLayout.LayoutParams loginBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, LOGINBTN_TOPMARGIN));
		loginBtnParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0, ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
		loginBtn.setText("登录");
		loginBtn.setTextSize(18);
		loginBtn.setLayoutParams(loginBtnParams);
		// Starts disabled; the two text watchers enable it only once both fields hold text.
		loginBtn.setEnabled(false);
		//一键登录按钮
		autoLoginBtn = new CircleButton(mContext,mThemeColor);
		autoLoginBtn.setId(autoLoginBtnId);
		LinearLayout.LayoutParams autoLoginBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, LOGINBTN_TOPMARGIN));
		autoLoginBtnParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 
				ResUtil.dp2px(mContext, AUTOLOGINBTN_TOPMARGIN), ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
		autoLoginBtn.setText("一键登录（中国移动用户）");
		autoLoginBtn.setTextSize(18);
		autoLoginBtn.setLayoutParams(autoLoginBtnParams);
		
		RelativeLayout loginRegisterRL = new RelativeLayout(mContext);
		LinearLayout.LayoutParams loginRLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		loginRLParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), ResUtil.dp2px(mContext, LOGINREGISTERRL_TOPMARGIN),
				ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
		loginRegisterRL.setLayoutParams(loginRLParams);

		smsLoginTv = new TextView(mContext);
		RelativeLayout.LayoutParams smsLoginTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		smsLoginTv.setId(smsLoginTvId);
		smsLoginTv.setText("短信登录");
		smsLoginTv.setTextSize(15);
		smsLoginTv.setTextColor(0xff858585);
		smsLoginTv.setPadding(0, 0, 0, 0);
		smsLoginTv.setLayoutParams(smsLoginTvParams);
		loginRegisterRL.addView(smsLoginTv);
		
		registerTv = new TextView(mContext);
		RelativeLayout.LayoutParams registerTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		registerTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		registerTv.setId(registerTvId);
		registerTv.setText("注册账号");
		registerTv.setTextSize(15);
		registerTv.setPadding(0, 0, 0, 0);
		registerTv.setTextColor(mThemeColor);
		registerTv.setLayoutParams(registerTvParams);
		loginRegisterRL.addView(registerTv);
		
		
		RelativeLayout thirdLoginRL = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams thirdLoginRLParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The third-party block is pinned to the bottom; its caption sits THIRDLOGINTV_TOPMARGIN
		// above the bottom edge and the icon row THRIDLOGINIMGRL_TOPMARGIN above it, despite the
		// "top" in their names.
		thirdLoginRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		thirdLoginRL.setLayoutParams(thirdLoginRLParams);

		thirdLoginTv = new TextView(mContext);
		RelativeLayout.LayoutParams thirdLoginTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		thirdLoginTvParams.bottomMargin = ResUtil.dp2px(mContext, THIRDLOGINTV_TOPMARGIN);
		thirdLoginTvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		thirdLoginTv.setGravity(Gravity.CENTER);
		thirdLoginTv.setTextSize(15);
		thirdLoginTv.setTextColor(0xffa4a4a4);
		thirdLoginTv.setPadding(0, 0, 0, 0);
		thirdLoginTv.setText("第三方登录");
		// The caption stays hidden unless at least one of the three slots below has a registered
		// process.
		thirdLoginTv.setVisibility(View.GONE);
		thirdLoginTv.setLayoutParams(thirdLoginTvParams);
		
		RelativeLayout thridLoginImgRL = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams thridLoginImgRLParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		thridLoginImgRLParams.bottomMargin = ResUtil.dp2px(mContext, THRIDLOGINIMGRL_TOPMARGIN);
		thridLoginImgRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		thridLoginImgRL.setLayoutParams(thridLoginImgRLParams);

		centerImgv = new ImageView(mContext);
		centerImgv.setId(centerImgvId);
		RelativeLayout.LayoutParams centerImgvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerImgvParams.width = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		centerImgvParams.height = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		// The centre icon anchors the row; the left and right icons are placed 30dp to either side
		// of centerImgvId.
		centerImgvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerImgv.setLayoutParams(centerImgvParams);
		centerImgv.setClickable(true);
		centerImgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// An icon gets an image only if the map holds a process for its slot's id; an unused slot
		// still exists and is clickable but shows nothing.
		if(mThirdEventProcessMap!=null && mThirdEventProcessMap.get(centerEventId)!=null){
			centerImgv.setImageDrawable(ResUtil.getDrawableFromAsserts(mContext,mCenterStr));
			thirdLoginTv.setVisibility(View.VISIBLE);
		}
		thridLoginImgRL.addView(centerImgv);

		leftImgv = new ImageView(mContext);
		leftImgv.setId(leftImgvId);
		RelativeLayout.LayoutParams leftImgvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftImgvParams.width = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		leftImgvParams.height = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		leftImgvParams.addRule(RelativeLayout.LEFT_OF, centerImgvId);
		leftImgvParams.rightMargin = ResUtil.dp2px(mContext, 30);
		leftImgv.setLayoutParams(leftImgvParams);
		leftImgv.setClickable(true);
		leftImgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if(mThirdEventProcessMap!=null && mThirdEventProcessMap.get(leftEventId)!=null){
			leftImgv.setImageDrawable(ResUtil.getDrawableFromAsserts(mContext,mLeftStr));
			thirdLoginTv.setVisibility(View.VISIBLE);
		}
		thridLoginImgRL.addView(leftImgv);

		rightImgv = new ImageView(mContext);
		rightImgv.setId(rightImgvId);
		RelativeLayout.LayoutParams rightImgvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightImgvParams.width = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		rightImgvParams.height = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		rightImgvParams.addRule(RelativeLayout.RIGHT_OF, centerImgvId);
		rightImgvParams.leftMargin = ResUtil.dp2px(mContext, 30);
		rightImgv.setLayoutParams(rightImgvParams);
		rightImgv.setClickable(true);
		rightImgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if(mThirdEventProcessMap!=null && mThirdEventProcessMap.get(rightEventId)!=null){
			rightImgv.setImageDrawable(ResUtil.getDrawableFromAsserts(mContext,mRightStr));
			thirdLoginTv.setVisibility(View.VISIBLE);
		}
		thridLoginImgRL.addView(rightImgv);

		thirdLoginRL.addView(thridLoginImgRL);
	
		thirdLoginRL.addView(thirdLoginTv);
		//放在一层
		layoutRoot.addView(titleBar);
		layoutRoot.addView(logoImgv);
		layoutRoot.addView(usernameEt);
		layoutRoot.addView(pwdRL);
		layoutRoot.addView(messageTv);
		layoutRoot.addView(loginBtn);
		layoutRoot.addView(autoLoginBtn);
		layoutRoot.addView(loginRegisterRL);
		layoutRoot.addView(thirdLoginRL);
		
		// Making the root focusable in touch mode lets it take focus instead of an edit text.
		layoutRoot.setFocusable(true);
		layoutRoot.setFocusableInTouchMode(true);
		return layoutRoot;
	}
	
	@Override
	protected void initView() {

	}

	@Override
	public void onBackPressed() {
		if (null != mCancelBack) {
			// The cancel callback runs before the screen closes, both here and on the title bar's
			// back image.
			mCancelBack.callback();
		}
		super.onBackPressed();
	}
	
	@Override
	protected void setListener() {
		//返回按钮
		titleBar.setLeftImageListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mCancelBack) {
					mCancelBack.callback();
				}
				finish();
			}
		});
		//点击用户名输入框时收起logo并弹出键盘
		usernameEt.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// First touch on the username field collapses the logo and shrinks the field's top
				// margin to 25dp to make room for the keyboard, then shows the title and
				// underline.
				logoImgv.setVisibility(View.GONE);
				LinearLayout.LayoutParams userNameParams = (LinearLayout.LayoutParams) usernameEt.getLayoutParams();
				userNameParams.topMargin = ResUtil.dp2px(mContext, 25);
				
				titleBar.setUnderlineVisiable(true);
				titleBar.setTitle("登录");
				//将文字消失
				messageTv.setText("");
				usernameEt.setFocusable(true);
				usernameEt.requestFocus();
				InputMethodManager imm =(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);        
				imm.showSoftInput(usernameEt,0);
				// Returning false lets the edit text still handle the touch itself, so cursor
				// placement keeps working.
				return false;
			}
			
		});
		//游客登录
		titleBar.setRightTvListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showProgressDialog();
				// Visitor login: the visitor callback gets the response on success and on failure;
				// only a resultCode of 102000 closes the screen, otherwise resultString is shown
				// through mHandler, which also closes the dialog.
				mAuthnHelper.getVisitorId(mAppid, mAppkey, new TokenListener() {
					@Override
					public void onGetTokenComplete(JSONObject jsonobj) {
						dismissProgressDialog();
						int resultCode = jsonobj.optInt("resultCode", -1);
						String resultString = jsonobj.optString("resultString");
						jsonobj.optString("customerid");
						if (resultCode == 102000) {
							// 从服务端获取到customerid号,进行登录，成功的时候进入该地方回调
							if (null != mVisitorCallBack) {
								mVisitorCallBack.callback(jsonobj);
							}
							finish();
						} else {
							// 在这里调用相应的错误回调
							if (null != mVisitorCallBack) {
								mVisitorCallBack.callback(jsonobj);
							}
							mHandler.sendMessage(Message.obtain(mHandler, 1,
									resultString));
						}
					}
				});
			}
		});
		//添加对输入框变化的监听
		usernameEt.addTextChangedListener(new TextWatcher() {
		    
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {  }
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {    }
			@Override
			public void afterTextChanged(Editable s) {
				String content=s.toString();
				if(TextUtils.isEmpty(content)){
					userNotEmpty = false;
				}else{
					userNotEmpty = true;
				}
				if(userNotEmpty&&pwdNotEmpty){
					loginBtn.setEnabled(true);
				}else{
					loginBtn.setEnabled(false);
				}
			}
		});	
		
		passwordEt.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//将文字消失
				messageTv.setText("");
				return false;
			}
		});
		
		//添加对输入框变化的监听
		passwordEt.addTextChangedListener(new TextWatcher() {
		    
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {  }
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {    }
			@Override
			public void afterTextChanged(Editable s) {
				String content=s.toString();
				if(TextUtils.isEmpty(content)){
					pwdNotEmpty = false;
				}else{
					pwdNotEmpty = true;
				}
				if(userNotEmpty&&pwdNotEmpty){
					loginBtn.setEnabled(true);
				}else{
					loginBtn.setEnabled(false);
				}
			}
		});		
		// All remaining clicks go to this activity's onClick, which routes by view id.
		forgetPwdTv.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		autoLoginBtn.setOnClickListener(this);
		smsLoginTv.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		centerImgv.setOnClickListener(this);
		leftImgv.setOnClickListener(this);	
		rightImgv.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		//从短信登录页面返回，关闭当前账密登录页面
		case GO_SMSLOGINACTIVITY:
			// The started screen reporting RESULT_OK means the user finished logging in there, so
			// this screen closes too; any other result leaves it open.
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		case GO_FINDPASSWORDACTIVITY:
			if(resultCode == Activity.RESULT_OK){
				Log.d(TAG, "BACK FROM RESET PASSWORD SUCCESS.");
				finish();
			}
			break;
			//从注册页面返回
		case GO_REGISTERACTIVITY:
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every click clears the previous error text before acting.
		messageTv.setText("");
		switch(v.getId()){
		case centerImgvId:
			// CommonUtils.isFastClick filters rapid repeated taps so a third-party listener is not
			// called twice.
			if (!CommonUtils.isFastClick()) {
				onThirdEventCallBack(centerEventId);
			}
			break;
		case leftImgvId:
			if (!CommonUtils.isFastClick()) {
				onThirdEventCallBack(leftEventId);
			}
			break;
		case rightImgvId:
			if (!CommonUtils.isFastClick()) {
				onThirdEventCallBack(rightEventId);
			}
			break;
		case autoLoginBtnId:
			onAutoLogin();
			break;
		case loginBtnId:
			// Hides the keyboard before login so the error text and progress dialog are not
			// covered.
			InputMethodManager imm =(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);        
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			onLogin();
			break;
		case forgetPwdTvId:
			/**添加跳转标志*/
			Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
			// Marks the reset screen as opened from this default login screen.
			intent.putExtra("FROM_DEFAULT_LOGINACTIVITY",true);
			 startActivityForResult(intent, GO_FINDPASSWORDACTIVITY);
			break;
		case smsLoginTvId:
			Intent intentsms = new Intent(LoginActivity.this, SmsLoginActivity.class);
			startActivityForResult(intentsms, GO_SMSLOGINACTIVITY);
			break;
		case registerTvId:
			Intent intentregister = new Intent(LoginActivity.this, RegisterActivity.class);
			 startActivityForResult(intentregister, GO_REGISTERACTIVITY);
			break;
		}
	}
	//第三方事件统一回调
	private void onThirdEventCallBack(int eventId) {
		// 这里回调，其余操作在回调完成
		switch (eventId) {
		case 3:
			LogUtil.info("wechat install ? "
					+ CommonUtils.isWechatInstalled(LoginActivity.this));
			if (!CommonUtils.isWechatInstalled(LoginActivity.this)) {
				showToast("请先安装微信客户端");
				
			}
			break;
		}
		if (!CommonUtils.hasNetwork(LoginActivity.this)) {
			messageTv.setText("网络不可用");
		}
		//如果存在第三方处理 
		if(mThirdEventProcessMap!=null && mThirdEventProcessMap.get(eventId)!=null && 
				mThirdEventProcessMap.get(eventId).getThirdListener()!=null){
			mThirdEventProcessMap.get(eventId).getThirdListener().onCallBack(eventId,this);
		}
	}
	//自动登录
	private void onAutoLogin() {
		// One-tap login needs no input; its response goes through the same
		// parseResponseFromGetToken path as the account login.
		if (mAuthnHelper!=null) {
			showProgressDialog();
			mAuthnHelper.getAccessToken(mAppid, mAppkey, null, "default",
					new TokenListener() {

						@Override
						public void onGetTokenComplete(JSONObject jsonobj) {
							parseResponseFromGetToken(jsonobj);
						}
					});
		}
	}
	//普通登录
	private void onLogin() {
		// The button is only enabled when both fields have text, but these checks still guard the
		// call and both show the same combined error message.
		userName = usernameEt.getText().toString();
		password = passwordEt.getText().toString();

		if (TextUtils.isEmpty(userName)) {
			messageTv.setText("用户名或密码错误");
			return;
		}

		if (TextUtils.isEmpty(password)) {
			messageTv.setText("用户名或密码错误");
			return;
		}
		if (mAuthnHelper!=null) {
			showProgressDialog();
			// Sends the typed username and password; the response is handled like the one-tap
			// login's.
			mAuthnHelper.getAccessTokenByCondition(mAppid, mAppkey,
					2, userName, password,
					new TokenListener() {

						@Override
						public void onGetTokenComplete(JSONObject jsonobj) {
							parseResponseFromGetToken(jsonobj);
						}
					});
		}
	}

	/**
	 * A null response or a resultCode other than 102000 becomes an error message on mHandler. For
	 * 102000 with a non-empty token, the token is parsed on a new thread; otherwise "token为空" is
	 * shown.
	 */
	private void parseResponseFromGetToken(JSONObject json) {

		Log.d(TAG,"resultCode : " + (json == null ? "null" : json.optInt("resultCode", -1)));
		if(json==null){
			Message msg = Message.obtain();
			msg.obj="登录失败";
			mHandler.sendMessage(msg);
			return;
		}
		
		int resultCode = json.optInt("resultCode", -1);
		if (resultCode==102000) {
			//获取加密token
			final String token = json.optString("token", null);
			if (TextUtils.isEmpty(token)) {
				Message msg = Message.obtain();
				msg.obj=new String("token为空");
				mHandler.sendMessage(msg);
			}else{
					// Parsing runs off the main thread; results reach the screen only through
					// mHandler messages, except the success branch, which calls
					// dismissProgressDialog and finish directly from this thread.
					new Thread(){
						public void run() {
							// Without a TokenProcess the thread returns early after sending a
							// login failure message.
							if (mTokenProcess==null) {
								Log.d(TAG, "mTokenProcess is null");
								mHandler.sendMessage(Message.obtain(mHandler, 0, "登录失败"));
								return;
							}
							//解析token
							JSONObject resultJson=mTokenProcess.parseToken(token);
							// A null parse result sends no message, so nothing is shown and the
							// progress dialog stays open.
							if(resultJson!=null){
								Log.d(TAG, resultJson.toString());
								boolean resultFlag = resultJson.optBoolean("result");
								resultJson.optInt("errorCode");
								String resutString = resultJson.optString("errorString");
								if (resultFlag) {
									dismissProgressDialog();
									mTokenProcess.afterLogin(resultJson);
									finish();
								}else{
									Message msg = Message.obtain();
									if(!TextUtils.isEmpty(resutString)){
										msg.obj=resutString;
									}else{
										msg.obj=new String("登录失败");
									}
									mHandler.sendMessage(msg);
									// afterLogin receives the failed result as well as the
									// successful one, so the token processor sees both outcomes.
									mTokenProcess.afterLogin(resultJson);
								}
							}
						};
					}.start();
			}
			return;
		}else{
			Message msg = Message.obtain();
			// Prefers the local text for known codes; an empty local text falls back to the
			// server's resultString. Example: 103105 shows the local username-or-password message,
			// while an unlisted code shows whatever resultString the server sent.
			String resutString = getLoginErrorString(resultCode);
			if(TextUtils.isEmpty(resutString)){
				msg.obj = json.optString("resultString");
			}else{
				msg.obj=resutString;
			}
			mHandler.sendMessage(msg);
		}

	}
	
	//从结果码获取对应的提示信息
	private String getLoginErrorString(int resultCode) {
		// Three codes share one username-or-password message, 102201 maps to an auto-login failure
		// text, and every other code returns the empty string, which the caller treats as "use the
		// server text".
		String resultString;
		switch (resultCode) {
		case 103103:
			resultString = "用户名或密码错误";
			break;
		case 103105:
			resultString = "用户名或密码错误";
			break;
		case 103106:
			resultString = "用户名或密码错误";
			break;
		case 102201:
			resultString = "自动登录失败";
			break;
		default:
			resultString = "";
			break;
		}
		return resultString;
	}
	
	@Override
	protected void handleAsyncResult(JSONObject resultJson) {
		if(resultJson==null){
			Message msg = Message.obtain();
			msg.obj=new String("登录出错");
			mHandler.sendMessage(msg);
		}else{
			LogUtil.debug("LoginActivity handleAsyncResult",resultJson.toString());
			boolean resultFlag = resultJson.optBoolean("result");
			resultJson.optInt("errorCode");
			String resutString = resultJson.optString("errorString");
			if (resultFlag) {
				dismissProgressDialog();
				mTokenProcess.afterLogin(resultJson);
				finish();
			}else{
				Message msg = Message.obtain();
				if(!TextUtils.isEmpty(resutString)){
					msg.obj=resutString;
				}else{
					msg.obj=new String("登录失败");
				}
				mHandler.sendMessage(msg);
				mTokenProcess.afterLogin(resultJson);
			}
		}
	}
	/**
	 * Bound to the main looper so worker threads can post text safely; msg.what is ignored, a null
	 * obj leaves the current text, and every message closes the progress dialog.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (null != msg.obj) {
				messageTv.setText(msg.obj.toString());
			}
			dismissProgressDialog();
		}
	};

	

	
}
