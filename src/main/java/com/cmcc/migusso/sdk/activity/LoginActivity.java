/*
 * Runs the SDK's login screen, offering account and password login, one-tap login through
 * AuthnHelper with a type string, links to SMS login, registration and password recovery, and up
 * to four third-party login icons built from the listener map in SdkConfig. initData fills the
 * fields that onCreate reads, so it must run before the code after super.onCreate. Each
 * TokenListener callback turns a failure into a Message whose what is the result code, and
 * MessageHandler picks a dialog from that code. A returned token goes to TokenThread, which parses
 * it through TokenProcess, saves the username to history and finishes the activity. One adapter
 * class serves both the email-domain suggestion popup and the history-user popup, and layout
 * changes report keyboard state to KeyboardHandler, which hides or restores the logo.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.JSONCallBack;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pay.core.ActionReporter;
import pay.core.DensityUtil;
import pay.core.HistoryUserStore;
import pay.core.ListenerEntry;
import pay.core.NetworkUtil2;
import pay.core.PrefsStore;
import pay.core.PwdErrorDialog;
import pay.core.ErrorDialog;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.SimChecker;
import pay.core.SmsRemindDialog;
import pay.core.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnLayoutChangeListener so the root layout can report soft keyboard changes. Clicks
 * from every button, link, icon and arrow reach the single onClick below, which tells them apart
 * by resource id.
 */
public class LoginActivity extends SsoBaseActivity implements
		View.OnLayoutChangeListener {
	// 3方库id
	private final static int	EVENT_ID_QQ = 1;
	/**
	 * Together with the id above, these are the listener-map keys that getIconName turns into
	 * drawable names. Any other key, including 0 for an unused slot, gets a null icon name.
	 */
	private final static int	EVENT_ID_WEIXIN = 2;
	private final static int	EVENT_ID_TAOBAO = 3;
	private final static int	EVENT_ID_WEIBO = 4;

	
	/**
	 * These timestamps are static, so every instance shares them. KeyboardHandler restores the
	 * logo on a hide only when at least 100 ms have passed since the last show.
	 */
	private static long	lastKeyboardShownTime;
	private static long	lastKeyboardHiddenTime;
	
	// UI控件组
	private PasswordEditText	passwordEdit;
	private TextView	smsLoginTextView, forgetPasswordTextView;
	private CircleButton autoLoginButton;
	/**
	 * Both text watchers recompute the enabled state from hasUsername and hasPassword, so the
	 * button is enabled only while both fields hold text.
	 */
	CircleButton loginButton;
	/**
	 * Caps how many remaining names are written back to preferences when a history entry is
	 * deleted in the adapter's delete-icon handler.
	 */
	final private int	maxHistoryCount = 3;	// 最大历史用户保存数量
	/**
	 * Rebuilt on every onResume. Both popups take it as their background when they are created.
	 */
	GradientDrawable popupBackground;

	// 输入校验
	boolean hasUsername = false, hasPassword = false;

	// 下拉邮箱选择框
	MailSuggestAdapter mailAdapter;
	ListView mailListView;
	/**
	 * The mail list view, adapter and popup are created lazily on the first '@' typed and then
	 * reused. The popup's width is fixed from the username field's width at that moment.
	 */
	PopupWindow mailPopup;

	// 下拉历史用户框
	ListView historyListView;
	/**
	 * Rebuilt each time the history dropdown opens and set to null by the popup's dismiss
	 * listener. The delete-icon handler does nothing while it is null.
	 */
	MailSuggestAdapter	historyAdapter;
	PopupWindow historyPopup;

	/**
	 * Toggled by the arrow click. It is reset when the username field loses focus and when
	 * dismissHistoryPopup closes a visible popup.
	 */
	boolean isHistoryShowing;	// 判断是否正在展示下拉用户框逻辑

	/**
	 * Holds the listener-map keys sorted ascending, so icon slots always fill left to right in key
	 * order.
	 */
	private ArrayList<Integer> eventIds = new ArrayList<Integer>();
	/**
	 * Null hides the whole third-party row. Otherwise its size chooses one of the four icon
	 * layouts in onCreate.
	 */
	private Map<Integer, ListenerEntry> eventMap; // eventId和监听之间的映射关系

	private ImageView thirdPartyIcon1, thirdPartyIcon2, thirdPartyIcon3, thirdPartyIcon4, logoImageView;

	// 第三方图标效果
	private String iconName1, iconName2, iconName3, iconName4;
	/**
	 * Set from the field on a password-login click and cleared to "" by loginWithType. TokenThread
	 * and handleAsyncResult save it to history only when it is non-empty, and ActionReporter
	 * receives it as well.
	 */
	String username;
	private String password;
	private RelativeLayout usernameLayout,otherLoginLayout;
	/**
	 * Slots with no key stay 0, and getIconName(0) gives a null icon name.
	 */
	private int eventId1, eventId2, eventId3, eventId4;// 每个登录框标识
	
	private TitleBar titleBar;
	
	ClearEditText	usernameEdit;
	private View rootLayout;
	ImageView historyArrowView;
	/**
	 * Set true in onResume. Each deliberate way of leaving the screen sets it false first, so
	 * onPause shows its toast only when the user leaves some other way.
	 */
	boolean isOnLoginScreen;
	
	private List<String>	historyUsers = null;
	
	/**
	 * Kept as fields so onDestroy can dismiss any dialog still showing.
	 */
	private PwdErrorDialog	errorDialog = null;
	private ErrorDialog	messageDialog = null;
	
	/**
	 * Invoked both by the title bar's back icon and by onBackPressed, before the activity
	 * finishes.
	 */
	ICallBack	onBackCallBack;
	private JSONCallBack	jsonCallBack;
	private String	usernameHint;
	/**
	 * One-shot flag. A list-item click sets it before writing text into the username field, so the
	 * next afterTextChanged skips the suggestion popup and clears the flag.
	 */
	boolean	skipMailSuggest = false;
	private boolean	showBackIcon = true;
	
	/**
	 * Once any token response arrives, the loading dialog's cancelability is set to this value.
	 */
	boolean isAutoLoginEnabled = false;

	/**
	 * Set when a login starts, passed to ActionReporter with the end time, then reset to 0.
	 */
	long loginStartTime;
	TokenProcess tokenProcess;
	private AuthnHelper authnHelper;
	private KeyboardHandler keyboardHandler;
	
	/**
	 * Builds and wires the screen. It depends on appId, eventMap, the icon names, usernameHint and
	 * showBackIcon, which initData sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The two flags occupy separate bit ranges of the soft-input mode, so adding them combines
		// them. The window pans rather than resizes, and the keyboard stays closed when the screen
		// opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN	+
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		// A window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayout(this, "sso_activity_login"));

		rootLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "sso_login_root"));
		titleBar = (TitleBar) findViewById(ResourceUtil.getId(this, "sso_login_title_bar"));
		logoImageView = (ImageView) findViewById(ResourceUtil.getId(this, "sso_login_logoImgvId"));
		usernameLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "sso_login_username_layout"));
		otherLoginLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "sso_other_login_way_rl"));
		usernameEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_login_username_edt"));
		historyArrowView = (ImageView) findViewById(ResourceUtil.getId(this, "sso_login_username_imgR"));
		
		passwordEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_login_password_edt"));
		loginButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_login_btn"));
		autoLoginButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_login_autologin_btn"));
		
		smsLoginTextView = (TextView) findViewById(ResourceUtil.getId(this, "sso_login_smslogin_tv"));
		forgetPasswordTextView = (TextView) findViewById(ResourceUtil.getId(this, "sso_login_forgetpwd_tv"));
		
		titleBar.setRightText(getResources().getString(
				ResourceUtil.getString(this, "sso_str_register")));
		titleBar.setRightTextColor(getResources().getColor(
				ResourceUtil.getColor(this, "sso_color_maintheme")));

		// 根据业务id来显示不同的logo
		String logoStr = null;
		// Checks the substrings in order and takes the first match. No match, or an empty appId,
		// leaves logoStr null, which selects the default image below.
		if (TextUtils.isEmpty(appId)) {
			logoStr = null;
		} else {
			if (appId.contains("206004")) {
				logoStr = "logo_game";// 游戏
			} else if (appId.contains("205004")) {
				logoStr = "logo_anime";// 动漫
			} else if (appId.contains("220006")) {
				logoStr = "logo_music";// 音乐
			} else if (appId.contains("203005")) {
				logoStr = "logo_video";// 视频
			} else if (appId.contains("204001")) {
				logoStr = "logo_read";// 阅读
			}
		}
		// The int SdkConfig stores in its pageSize field is used here as the image resource id for
		// the default logo.
		int logDefaultId = SdkConfig.getInstance().pageSize;
		if (!TextUtils.isEmpty(logoStr)) {
			logoImageView.setBackgroundDrawable(DensityUtil.loadDrawable(activityContext, logoStr));
		} else {
			// Fallback path: the logo view is switched to wrap-content, center-crop and the
			// default resource.
			ViewGroup.LayoutParams params2 = logoImageView
					.getLayoutParams();
			params2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			params2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			logoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			logoImageView.setLayoutParams(params2);
			logoImageView.setImageResource(logDefaultId);
		}

		thirdPartyIcon1 = (ImageView) findViewById(ResourceUtil.getId(this,
				"sso_login_thirdlogin_iv_1"));
		thirdPartyIcon2 = (ImageView) findViewById(ResourceUtil.getId(this,
				"sso_login_thirdlogin_iv_2"));
		thirdPartyIcon3 = (ImageView) findViewById(ResourceUtil.getId(this,
				"sso_login_thirdlogin_iv_3"));
		thirdPartyIcon4 = (ImageView) findViewById(ResourceUtil.getId(this,
				"sso_login_thirdlogin_iv_4"));
		// 修改第三方图片大小 和位置
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) thirdPartyIcon1.getLayoutParams();
		// Each of the four icons is forced to a 32dp square before the placement rules below are
		// added.
		layoutParams1.width = DensityUtil.dpToPx(activityContext, 32);
		layoutParams1.height = DensityUtil.dpToPx(activityContext, 32);
		
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) thirdPartyIcon2.getLayoutParams();
		layoutParams2.width = DensityUtil.dpToPx(activityContext, 32);
		layoutParams2.height = DensityUtil.dpToPx(activityContext, 32);
		
		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) thirdPartyIcon3.getLayoutParams();
		layoutParams3.width = DensityUtil.dpToPx(activityContext, 32);
		layoutParams3.height = DensityUtil.dpToPx(activityContext, 32);
		
		RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) thirdPartyIcon4.getLayoutParams();
		layoutParams4.width = DensityUtil.dpToPx(activityContext, 32);
		layoutParams4.height = DensityUtil.dpToPx(activityContext, 32);

		SdkLogger.debug("mOneIconStr: " + iconName1 + " mTwoIconStr: " + iconName2
				+ " , mTthreeIconStr : " + iconName3 + " , mFourIconStr : " + iconName4);
		// A non-null map whose size is 0 or above 4 leaves the row visible but matches no branch,
		// so no icon gets an image or a rule.
		if (eventMap == null) {
			otherLoginLayout.setVisibility(View.GONE);
		} else {
			otherLoginLayout.setVisibility(View.VISIBLE);
			if (eventMap.size() == 1) {
				layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.TRUE);
				thirdPartyIcon1.setLayoutParams(layoutParams1);
				thirdPartyIcon1.setImageDrawable(DensityUtil.loadDrawable(activityContext, iconName1));
			} else if (eventMap.size() == 2) {
				// 兼容不同分辨率手机
				int margin = (getResources().getDisplayMetrics().widthPixels
						- DensityUtil.dpToPx(activityContext, 32) * 2 - DensityUtil.dpToPx(activityContext, 35)) / 2;
				// Two icons. The margin splits the width left after two 32dp icons and a 35dp gap.
				// If dpToPx returns 96 and 105 on a 1080px screen, margin = (1080-192-105)/2 =
				// 391px, applied on the outer side of each icon.
				layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				layoutParams1.leftMargin = margin;
				thirdPartyIcon1.setLayoutParams(layoutParams1);
				thirdPartyIcon1.setImageDrawable(DensityUtil.loadDrawable(activityContext,iconName1));

				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				layoutParams2.rightMargin = margin;
				thirdPartyIcon2.setLayoutParams(layoutParams2);
				thirdPartyIcon2.setImageDrawable(DensityUtil.loadDrawable(activityContext,iconName2));
			} else if (eventMap.size() == 3) {
				// Three icons: fixed 50dp outer margins on the left and right, with the middle
				// icon centered.
				int margin = DensityUtil.dpToPx(activityContext, 50);
				layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				layoutParams1.leftMargin = margin;
				thirdPartyIcon1.setLayoutParams(layoutParams1);
				thirdPartyIcon1.setImageDrawable(DensityUtil.loadDrawable(activityContext,iconName1));

				layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.TRUE);
				thirdPartyIcon2.setLayoutParams(layoutParams2);
				thirdPartyIcon2.setImageDrawable(DensityUtil.loadDrawable(activityContext,iconName2));

				layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				layoutParams3.rightMargin = margin;
				thirdPartyIcon3.setLayoutParams(layoutParams3);
				thirdPartyIcon3.setImageDrawable(DensityUtil.loadDrawable(activityContext,iconName3));
			} else if (eventMap.size() == 4) {
				// Four icons get five equal gaps. With 96px icons on a 1080px screen, (1080-384)/5
				// = 139px after integer division. Icons 1 and 4 anchor to the edges, icon 2 sits
				// right of icon 1 and icon 3 left of icon 4, each one gap away.
				int margin = (getResources().getDisplayMetrics().widthPixels
						- DensityUtil.dpToPx(activityContext, 32) * 4) / 5;
				layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				layoutParams1.leftMargin = margin;
				thirdPartyIcon1.setLayoutParams(layoutParams1);
				thirdPartyIcon1.setImageDrawable(DensityUtil.loadDrawable(activityContext, iconName1));

				layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				layoutParams4.rightMargin = margin;
				thirdPartyIcon4.setLayoutParams(layoutParams4);
				thirdPartyIcon4.setImageDrawable(DensityUtil.loadDrawable(activityContext, iconName4));

				layoutParams2.addRule(RelativeLayout.RIGHT_OF, thirdPartyIcon1.getId());
				layoutParams2.leftMargin = margin;
				thirdPartyIcon2.setLayoutParams(layoutParams2);
				thirdPartyIcon2.setImageDrawable(DensityUtil.loadDrawable(activityContext, iconName2));

				layoutParams3.addRule(RelativeLayout.LEFT_OF, thirdPartyIcon4.getId());
				layoutParams3.rightMargin = margin;
				thirdPartyIcon3.setLayoutParams(layoutParams3);
				thirdPartyIcon3.setImageDrawable(DensityUtil.loadDrawable(activityContext, iconName3));
			}
		}

		// Prefills the most recent history user. The text watchers are not attached yet, so
		// setText does not trigger them and hasUsername must be set by hand.
		List<String> userList = HistoryUserStore.getHistoryUsers(activityContext);
		if (userList != null && userList.size()>0 ) {
			usernameEdit.setText(userList.get(0));
			hasUsername = true;
		}
		
		// Starts disabled even with a prefilled name, because the password is still empty. The
		// password watcher enables it later.
		loginButton.setEnabled(false);
		
		// The one-tap login button is hidden when SimChecker.hasCmccSim reports false.
		SimChecker simChecker = new SimChecker(activityContext);
		if (simChecker.hasCmccSim() == false) {
			autoLoginButton.setVisibility(View.GONE);
		}
		
		// The hint, input type and length limit apply only when usernameHint is non-empty. The
		// input type comes from the SdkConfig field retryCount. A numeric type also gets an
		// 11-character filter, and setFilters replaces any filters already on the field.
		if (usernameHint != null && !usernameHint.equals("")) {
			usernameEdit.setHint(usernameHint);
			usernameEdit.setInputType(SdkConfig.getInstance().retryCount);
			if (SdkConfig.getInstance().retryCount == InputType.TYPE_CLASS_NUMBER) {
				InputFilter[] filter = new InputFilter[1];
				filter[0] = new InputFilter.LengthFilter(11);
				usernameEdit.setFilters(filter);
			}
		}
		
		// showBackIcon comes from SdkConfig's logEnabled field in initData.
		if (showBackIcon == false) {
			titleBar.backIcon.setVisibility(View.GONE);
		}
		
		isAutoLoginEnabled = SdkConfig.getInstance().isolated;
		
		// Registration uses request code 52, and onActivityResult handles its result. Clearing
		// isOnLoginScreen first stops onPause from showing its leave toast.
		titleBar.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isOnLoginScreen = false;
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivityForResult(intent, 52);
			}
		});

		titleBar.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {  
				if (onBackCallBack != null) {
					onBackCallBack.callback();
				}
				isOnLoginScreen = false;
				finish();
			}
		});

		usernameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The history arrow hides while the field is focusable and has text, and shows
				// again when the text is empty.
				if (usernameEdit.isFocusable() == true && s.length() > 0) {
					historyArrowView.setVisibility(View.GONE);
				} else {
					historyArrowView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				hasUsername = !TextUtils.isEmpty(s.toString());
				
				if (hasUsername && hasPassword) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(false);
				}

				// Because this branch runs only while the flag is true, the ternary always sets it
				// back to false, so exactly one text change is skipped.
				if (skipMailSuggest == true) {
					skipMailSuggest = skipMailSuggest?false:true;
					historyArrowView.setVisibility(View.VISIBLE);
				} else if (s.length()>0 && s.toString().contains("@") == true) {
					int pos = s.toString().indexOf("@");
					if (mailAdapter == null) {
						mailAdapter = new MailSuggestAdapter();
					}

					if (mailListView == null) {
						mailListView = new ListView(activityContext);
						mailListView.setDivider(null);
						mailListView.setVerticalScrollBarEnabled(false);
						mailListView.setAdapter(mailAdapter);
					}
					
					if (mailPopup == null) {
						// The popup is not focusable, so typing stays in the username field.
						// INPUT_METHOD_NEEDED lets the popup sit alongside the keyboard.
						mailPopup = new PopupWindow(mailListView, usernameEdit
								.getWidth(),
								LinearLayout.LayoutParams.WRAP_CONTENT);
						mailPopup.setBackgroundDrawable(popupBackground);
						mailPopup.setOutsideTouchable(true);
						mailPopup.setFocusable(false);
						mailPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					}

					// Fewer than 5 rows wrap their content. Five or more cap the height at five
					// 32dp rows.
					if (mailAdapter.getCount() < 5) {
						mailPopup
								.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
					} else {
						mailPopup
								.setHeight(DensityUtil.dpToPx(activityContext, 32) * 5);
					}
					
					// When '@' is the last character the full domain list is shown. For example
					// "ab@" has pos 2 and length 3. For "ab@12" the filter is "12", and only
					// domains containing "12" remain.
					if (pos+1 == s.length()) {
						mailAdapter.resetMailList();
						mailPopup.setHeight(DensityUtil.dpToPx(activityContext, 32) * 5);
					} else {
						String filterString = s.toString().substring(
								s.toString().indexOf("@") + 1);
						mailAdapter.filterMailList(filterString);
						if (mailAdapter.getCount() < 5) {
							mailPopup
									.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
						} else {
							mailPopup
									.setHeight(DensityUtil
											.dpToPx(activityContext, 32) * 5);
						}

						// With no matching domain the popup closes, and the return skips the
						// show/update step below.
						if (mailAdapter.getCount() == 0) {
							dismissMailPopup();
							return;
						}
					}
					
					// A popup already showing is repositioned and resized in place. Otherwise it
					// drops down under the username field.
					if (mailPopup != null) {
						if (mailPopup.isShowing() == true) {
							mailPopup.update(usernameEdit, -1, mailPopup.getHeight());
						} else {
							mailPopup.showAsDropDown(usernameEdit);
						}
					}
				} else {
					dismissMailPopup();
				}
			}
		});

		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				hasPassword = !TextUtils.isEmpty(s.toString());
				
				if (hasUsername && hasPassword) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(false);
				}
			}

		});
		
		// Losing focus closes the history dropdown, resets its flag and shows the down arrow.
		// Gaining focus with text present hides the arrow.
		usernameEdit.focusListener = new ClearEditText.FocusListener() {
			
			@Override
			public void onFocus(boolean focused) {
				if (!focused) {
					historyArrowView.setVisibility(View.VISIBLE);
					isHistoryShowing = false;
					historyArrowView.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawable(activityContext, "sso_down")));
					dismissHistoryPopup();
				} else if (focused && hasUsername) {
					historyArrowView.setVisibility(View.GONE);
				}
			}
		};

		loginButton.setOnClickListener(this);
		autoLoginButton.setOnClickListener(this);
		smsLoginTextView.setOnClickListener(this);
		forgetPasswordTextView.setOnClickListener(this);
		historyArrowView.setOnClickListener(this);
		
		thirdPartyIcon1.setOnClickListener(this);
		thirdPartyIcon2.setOnClickListener(this);
		thirdPartyIcon3.setOnClickListener(this);
		thirdPartyIcon4.setOnClickListener(this);
		
		// Each layout pass of the root runs onLayoutChange, which works out keyboard visibility.
		rootLayout.addOnLayoutChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		// The popup background is rebuilt before isOnLoginScreen is marked, so the popups that
		// user actions create afterwards have a background.
		popupBackground = new GradientDrawable();
		popupBackground.setColor(Color.WHITE);
		popupBackground.setCornerRadius(5);
		popupBackground.setStroke(1, 0xFFE6E6E6);
		
		isOnLoginScreen = true;
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Codes 3 and 4 are the platform's HOME and BACK keys. Only the first press, with repeat
		// count 0, clears the flag, so onPause shows no toast for these keys.
		if ((keyCode == 4 || keyCode == 3) && event.getRepeatCount() == 0) {
			isOnLoginScreen = false;
		}
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	public void onPause() {
		// Reached with the flag still true only when the screen is left by some route that did not
		// clear it first.
		if (isOnLoginScreen) {
			Toast.makeText(getApplicationContext(), "您已离开登录界面", Toast.LENGTH_SHORT).show();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// Both popups are closed on stop, so neither stays attached to a window that is no longer
		// visible.
		dismissMailPopup();
		dismissHistoryPopup();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// With authnHelper null, onClick and loginWithType return before starting a login.
		// Clearing queued messages and nulling the handler makes late callbacks skip their sends,
		// since each send checks messageHandler for null.
		authnHelper = null;
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
		
		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Does not call super. The back callback runs, then the activity finishes.
		if (onBackCallBack != null) {
			onBackCallBack.callback();
		}
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		SdkLogger.debug("LoginActivity", "onActivityResult " + " requestCode : "
				+ requestCode + " resulCode : " + resultCode);

		// Request codes: 52 is registration, 51 is password recovery and 50 is SMS login.
		// RESULT_OK from any of them finishes this screen. Registration's result code 37 instead
		// returns an already-registered number, which is prefilled when StringUtil accepts it as a
		// phone number.
		switch (requestCode) {
		case 52:
			if (resultCode == RESULT_OK) {
				SdkLogger.debug("LoginActivity", "BACK FROM REGISTERACTIVITY SUCCESS.");
				isOnLoginScreen = false;
				finish();
			} else if (resultCode == 37) {
				if (data != null) {
					String phoneNumber = data
							.getStringExtra("ALREADY_REGISTER_USER");
					if (phoneNumber != null
							&& StringUtil.isPhoneNumber(phoneNumber)) {
						usernameEdit.setText(phoneNumber);
					}
				}
			}
			break;
		case 51:
			if (resultCode == RESULT_OK) {
				SdkLogger.debug("LoginActivity", "BACK FROM FINDPASSWORDACTIVITY SUCCESS.");
				isOnLoginScreen = false;
				finish();
			}
			break;
		case 50:
			if (resultCode == RESULT_OK) {
				SdkLogger.debug("LoginActivity", "BACK FROM SMSLOGINACTIVITY SUCCESS.");
				isOnLoginScreen = false;
				finish();
			}
			break;
		}
	}
	
	@Override
	protected final void initData() {
		// Fills the fields that onCreate reads. It also creates both handlers, so they must exist
		// before any login or layout callback fires.
		appId = SdkConfig.getInstance().appId;
		appKey = SdkConfig.getInstance().appKey;
		authnHelper = new AuthnHelper(this);
		tokenProcess = SdkConfig.getInstance().tokenProcess;
		messageHandler = new MessageHandler(this);
		keyboardHandler = new KeyboardHandler(this);
		
		eventMap = SdkConfig.getInstance().eventListeners;

		// Example: keys {4,1,3} sort to [1,3,4], giving eventId1=1, eventId2=3 and eventId3=4.
		// eventId4 stays 0, so iconName4 is null. With more than four keys no branch matches and
		// every slot stays 0.
		if (eventMap != null) {
			for (Map.Entry<Integer, ListenerEntry> entry : eventMap.entrySet()) {
				eventIds.add(entry.getKey());
			}
			Collections.sort(eventIds);
			SdkLogger.debug("mEventIds " + eventIds.toString());
			if (eventIds.size() == 4) {
				eventId1 = eventIds.get(0);
				eventId2 = eventIds.get(1);
				eventId3 = eventIds.get(2);
				eventId4 = eventIds.get(3);
			} else if (eventIds.size() == 3) {
				eventId1 = eventIds.get(0);
				eventId2 = eventIds.get(1);
				eventId3 = eventIds.get(2);
			} else if (eventIds.size() == 2) {
				eventId1 = eventIds.get(0);
				eventId2 = eventIds.get(1);
			} else if (eventIds.size() == 1) {
				eventId1 = eventIds.get(0);
			}
			iconName1 = getIconName(eventId1);
			iconName2 = getIconName(eventId2);
			iconName3 = getIconName(eventId3);
			iconName4 = getIconName(eventId4);
		}
		
		jsonCallBack = SdkConfig.getInstance().jsonCallback;
		
		onBackCallBack = SdkConfig.getInstance().loginCallback;
		
		usernameHint = SdkConfig.getInstance().extraInfo;
		
		// 显示返回按钮
		showBackIcon = SdkConfig.getInstance().logEnabled;
	}
	
	/**
	 * Maps the four known event ids to drawable names and returns null for anything else. onCreate
	 * passes these names to DensityUtil.loadDrawable.
	 */
	private static String getIconName(int eventId) {
		switch (eventId) {
		case EVENT_ID_QQ:
			return "icon_qq";
		case EVENT_ID_WEIXIN:
			return "icon_wechat";
		case EVENT_ID_TAOBAO:
			return "icon_taobao";
		case EVENT_ID_WEIBO:
			return "icon_weibo";
		default:
			return null;
		}
	}
	
	/**
	 * For id 2, a toast appears when isWeChatInstalled is false, and the network check and
	 * listener call below still run. With no network only a toast appears. Otherwise the listener
	 * for the id receives the id and this activity.
	 */
	private void loginByThirdParty(int eventId) {
		if (eventId == EVENT_ID_WEIXIN) {
			SdkLogger.info("wechat install ? "
					+ NetworkUtil2.isWeChatInstalled(this));

			if (!NetworkUtil2.isWeChatInstalled(this)) {
				showToast(" 请先安装微信客户端");
			}
		}
		if (!NetworkUtil2.isNetworkAvailable(this)) {
			showToast("网络不可用，请稍后重试~");
		} else if (eventMap != null && eventMap.get(eventId) != null
				&& eventMap.get(eventId).listener != null) {
			eventMap.get(eventId).listener.onCallBack(eventId, this);
		}
	}
	
	/**
	 * Keyboard height is the content view's bottom minus the bottom of the visible frame. At
	 * density 3 the threshold is 300px, so a bottom of 2200 with a visible bottom of 1400 gives
	 * 800 and counts as shown. A message is sent on every layout pass, whether or not the state
	 * changed.
	 */
	@Override
	public void onLayoutChange(View view, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		View decorView = this.getWindow().getDecorView();
		View rootView = decorView.findViewById(android.R.id.content);
		Rect rect = new Rect();
		rootView.getWindowVisibleDisplayFrame(rect);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		int keyboardHeight = rootView.getBottom() - rect.bottom;
		boolean isKeyboardVisible = keyboardHeight > (100 * dm.density);

		if (isKeyboardVisible == true) {
			//软键盘被弹起
			Message msg = Message.obtain();
			msg.obj = KeyboardHandler.KEYBOARD_IS_SHOWN;
			keyboardHandler.sendMessage(msg);
		} else {
			//软键盘已收起
			Message msg = Message.obtain();
			msg.obj = KeyboardHandler.KEYBOARD_IS_HIDDEN;
			keyboardHandler.sendMessage(msg);
		}
		// Passing -1 for width and height keeps each popup's size while re-anchoring it under the
		// username field after the layout moves.
		if (mailPopup != null) {
			mailPopup.update(usernameEdit, -1, -1);
		}
        if (historyPopup != null) {
            historyPopup.update(usernameEdit, -1, -1);
        }
	}
	
	final void dismissMailPopup() {
		if (mailPopup != null && mailPopup.isShowing()) {
			mailPopup.dismiss();
		}
	}
	
	/**
	 * Dismissing fires the popup's dismiss listener, which nulls historyPopup, historyAdapter and
	 * historyListView. The flag is reset only when a visible popup was closed.
	 */
	final void dismissHistoryPopup() {
		if (historyPopup == null) {
			return;
		}
		if (historyPopup.isShowing()) {
			historyPopup.dismiss();
			isHistoryShowing = false;
		}	
	}
	
    /**
     * Cached in each row view's tag so a recycled row skips findViewById.
     */
    public static final class ViewHolder {
        public TextView   titleView;
        public ImageView iconView;
    }
    
	/**
	 * Has two modes. The no-argument constructor gives domain-suggestion mode, where rows show the
	 * typed prefix plus a domain and no icon. The list constructor gives history mode, where rows
	 * show stored names with a delete icon; showingAllDomains is true only in history mode.
	 */
	final class MailSuggestAdapter extends BaseAdapter {
		public String[] domains = new String[]{
				"126.com",
				"139.com",
				"163.com",
				"hotmail.com",
				"qq.com",
				"vip.sina.com",
				"sina.com",
				"sohu.com",
				"gmail.com",
				"yahoo.cn"
		};
		
		public List<String>	items = new ArrayList<String>();
		boolean showingAllDomains = false;
		
		public MailSuggestAdapter() {
			for (int n=0; n<domains.length; ++n) {
				items.add(domains[n]);
			}
		}
		
		/**
		 * Keeps the caller's list object itself, so removeItem also changes the historyUsers list
		 * held by the activity.
		 */
		public MailSuggestAdapter(List<String> userList) {
			showingAllDomains = true;
			items = userList;
		}
		
		/**
		 * Rebuilds the items from the full domains array, in array order.
		 */
		public final void resetMailList() {
			items.clear();

			for (int v=0; v<domains.length; ++v) {
				items.add(domains[v]);
			}

			notifyDataSetChanged();
		}

		/**
		 * Keeps only the domains whose text contains filterString anywhere, in array order. An
		 * empty filterString would keep all of them.
		 */
		public final void filterMailList(String filterString) {
			if (items != null) {
				items.clear();
			}

			for (String item : domains) {
				if (item.contains(filterString)) {
					items.add(item);
				}
			}

			notifyDataSetChanged();
		}

		/**
		 * Positions at or beyond the list size are ignored. When the last row is removed, the
		 * history dropdown closes.
		 */
		public final void removeItem(int position) {
			if (items != null && items.size() > position) {
				items.remove(position);
				notifyDataSetChanged();
				if (items != null && items.isEmpty() && historyPopup != null) {
					dismissHistoryPopup();
				}
			}
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView  == null) {
				holder = new ViewHolder();
				convertView  = LayoutInflater.from(activityContext).inflate(ResourceUtil.getLayout(activityContext, "sso_listview_mail_item"),null);
				holder.titleView = (TextView) convertView.findViewById(ResourceUtil.getId(activityContext, "sso_login_listviewTv"));
				holder.iconView = (ImageView) convertView.findViewById(ResourceUtil.getId(activityContext, "sso_login_listviewImg"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			if (showingAllDomains == true) {
				holder.titleView.setText(items.get(position).toString().trim());
				holder.iconView.setVisibility(View.VISIBLE);
			} else {
				String temp = usernameEdit.getText().toString().trim().substring(0,  usernameEdit.getText().toString().trim().indexOf("@")+1) + items.get(position).toString();
				holder.titleView.setText(temp);
				holder.iconView.setVisibility(View.GONE);
			}
			
			// The skip flag is set before setText so the username watcher does not reopen the
			// suggestions. Focus then moves to the password field and the keyboard is requested
			// for it.
			holder.titleView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public final void onClick(View v2) {
	                skipMailSuggest = true;
	                usernameEdit.setText(((TextView) v2).getText());
	                dismissMailPopup();
	                dismissHistoryPopup();
	                
	                // 移动焦点
	                passwordEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(passwordEdit,0);
	            }
	        });
			
			// Removes every stored copy of the row's name, rewrites at most maxHistoryCount of the
			// rest to preferences under SSO_HISTORY_USER as a JSON array, then removes the row. In
			// domain mode the icon is hidden, so this handler applies to history rows.
			holder.iconView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public final void onClick(View v) {
	                if (historyAdapter != null) {
	                    String item = (String) historyAdapter.getItem(position);
	                    List<String> list = HistoryUserStore.getHistoryUsers(activityContext);
	                    if (list != null && !list.isEmpty()) {
	                        JSONArray array = new JSONArray();
	                        try {
	                            Iterator<String> iterator = list.iterator();
	                            while (iterator.hasNext()) {
	                                if (iterator.next().equals(item)) {
	                                    iterator.remove();
	                                }
	                            }
	                            for (int i = 0; i < list.size() && i < maxHistoryCount; i++) {
	                                array.put(i, list.get(i));
	                            }
	                            PrefsStore.putString(activityContext, "SSO_HISTORY_USER", array.toString());
	                        } catch (Exception e) {
	                            SdkLogger.info(e.getLocalizedMessage(), e);
	                        }
	                    }
	                    historyAdapter.removeItem(position);
	                }
	            }
	        });
	        return convertView;
		}
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a destroyed screen alive.
	 * Messages that arrive after the activity is gone or finishing are dropped.
	 */
	static final class MessageHandler extends Handler {
		WeakReference<Context> contextRef;
		public MessageHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			final LoginActivity activity = (LoginActivity) contextRef.get();
			
			if (activity == null || activity.isFinishing() == true) {
				return;
			}

			try {
				// For 102010, a stored SMS-remind value of "true" starts a "datasms" login at
				// once. Otherwise the loading dialog closes and the remind dialog asks first, and
				// the login starts only when the user allows it.
				if (msg.what == 102010) {
					String smsRemind = SmsRemindDialog.getSmsRemind(activity);
					if (!StringUtil.isEmpty(smsRemind) && smsRemind.equals("true")) {
						activity.loginWithType("datasms");
					} else {
                        activity.dismissLoadingDialog();
                        new SmsRemindDialog(activity,new BoolCallBack() {
                                @Override
                                public final void callback(boolean authorized) {
                                    if (authorized) {
                                    	activity.loginWithType("datasms");
                                    }
                                }
                            }).show();
					}
				} else {
					// Every other code closes the loading dialog before its own dialog appears.
					// 103607 expects msg.obj to be the response JSON and reads smsCode from it.
					activity.dismissLoadingDialog();
					if (msg.what == 103507) {
						activity.errorDialog = new PwdErrorDialog(activity, 
								activity.getString(ResourceUtil.getString(activity, "sso_str_up_pwd_err_limit")),
								"确定");
						activity.errorDialog.show();
					} else if (msg.what == 103607) {
						JSONObject json = (JSONObject)msg.obj;
						if (json != null) {
							String code = json.optString("smsCode");
							activity.messageDialog = new ErrorDialog(activity, 
									String.format("登录失败，请发送短信JS至%s解锁", code), (byte) 0);
							activity.messageDialog.show();
						}
					} else if (msg.what == 103508) {
						activity.errorDialog = new PwdErrorDialog(activity, 
								activity.getString(ResourceUtil.getString(activity, "sso_str_up_pwd_err1")),"再试一次");
						activity.errorDialog.show();
					}  else if (msg.what == 103509) {
						activity.errorDialog = new PwdErrorDialog(activity, 
								activity.getString(ResourceUtil.getString(activity, "sso_str_up_pwd_err2")),"再试一次");
						activity.errorDialog.show();
					} else if (msg.what == 103602) {//提示用户更换用户名进行登录操作
						// 103602 carries the bind account as a string. A phone number keeps its
						// first 3 digits and everything from index 7: "13812345678" becomes
						// "138****5678".
						String userName = msg.obj.toString();
						if (userName != null && StringUtil.isPhoneNumber(userName)) {
							String replaceStart = "****";
							userName = userName.substring(0, 3) + replaceStart + userName.substring(7);
							if (userName != null) {
								String temp = String.format("该用户名已失效，请使用手机号码%s进行登录操作。",userName);
								activity.messageDialog = new ErrorDialog(activity, temp, (byte) 0);
								activity.messageDialog.show();
							}
						} else if (userName != null && StringUtil.isEmail(userName)) {
						        // 隐藏邮箱@前的部分字符
						        int atPos = userName.indexOf("@");
						        if (atPos == 1) {
						            
						        } else if (atPos > 1 && atPos < 5) {
						            StringBuilder mailAsterisk = new StringBuilder();
						            for (int x=0; x<atPos-1; ++x) {
						                mailAsterisk.append("*");
						            }
						            userName = userName.substring(0, 1) + mailAsterisk.toString() + userName.substring(atPos, userName.length());
						        } else {
						            userName = userName.substring(0, atPos - 4) + "****" + userName.substring(atPos, userName.length());
						        }
						        
							if (userName != null) {
								String temp = String.format("该用户名已失效，请使用邮箱%s进行登录操作。",userName);
								activity.messageDialog = new ErrorDialog(activity, temp, (byte) 0);
								activity.messageDialog.show();
							}
						} else {
							activity.messageDialog = new ErrorDialog(activity, 
									"该业务帐号已失效，禁止登录。");
							activity.messageDialog.show();
						}
					} else if (msg.what == 102208) {
						activity.messageDialog = new ErrorDialog(activity, 
								"登录失败：网络异常或未获取短信发送权限。您可尝试在手机设置中更改权限，或使用其它方式登录。", (byte) 0);
						activity.messageDialog.show();
					} else if (msg.what == 103204) {
						activity.messageDialog = new ErrorDialog(activity, 
								" 系统异常，请稍后再试~", (byte) 0);
						activity.messageDialog.show();
					} else {
						// Messages that use code 0 or an unlisted code end up here, with their
						// text in obj. The exact password-error text gets the retry dialog, and
						// any other text gets a plain error dialog.
						if (msg.obj != null) {
							if (msg.obj.toString().equals("帐号或密码错误")) {
								activity.errorDialog = new PwdErrorDialog(activity, msg.obj.toString(), "再试一次");
								activity.errorDialog.show();
								} else {
									activity.messageDialog = new ErrorDialog(activity, msg.obj.toString());
									activity.messageDialog.show();
								}
						}
					}
				}
			} catch(Exception e) {
				// Any exception while building or showing a dialog is logged and does not
				// propagate.
				SdkLogger.error("LoginActivity", e.getLocalizedMessage(), e);
			}
		}
		
	}	// end of MessageHandler class

	/**
	 * When the keyboard shows, the logo is hidden and the username block gets a 30dp top margin.
	 * When it hides, both are restored, but only if at least 100 ms have passed since the last
	 * show, so a quick hide right after a show leaves the compact layout.
	 */
	static final class KeyboardHandler extends Handler {
		public final static int	KEYBOARD_IS_SHOWN = 1;
		public final static int	KEYBOARD_IS_HIDDEN = 2;
		WeakReference<Context> contextRef;
		public KeyboardHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity activity = (LoginActivity) contextRef.get();
			
			if (activity == null) {
				return;
			}

			if ((Integer)msg.obj == KEYBOARD_IS_HIDDEN) {
				long timeStamp = System.currentTimeMillis();
				lastKeyboardHiddenTime = timeStamp;

				if (lastKeyboardHiddenTime - lastKeyboardShownTime >= 100) {
					activity.logoImageView.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) activity.usernameLayout.getLayoutParams();
					ll.topMargin = DensityUtil.dpToPx(activity, 0);
				}
			} else if ((Integer)msg.obj == KEYBOARD_IS_SHOWN) {
				long timeStamp = System.currentTimeMillis();
				lastKeyboardShownTime = timeStamp;
				activity.logoImageView.setVisibility(View.GONE);
				LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) activity.usernameLayout.getLayoutParams();
				ll.topMargin = DensityUtil.dpToPx(activity, 30);
			}
		}
	}	// end of KeyboardHandler
	
	/**
	 * Parses the token through TokenProcess on its own thread. Nothing happens when the activity
	 * has already been collected. A null parse result, or testMode set by a cancelled dialog,
	 * drops the result.
	 */
	static final class TokenThread extends Thread {
		WeakReference<Context> contextRef;
		String	token;
		public TokenThread(Context context, String token) {
			contextRef = new WeakReference<Context>(context);
			this.token = token;
		}
		
		@Override
		public final void run() {
			LoginActivity activity = (LoginActivity) contextRef.get();
			
			if (activity != null) {
				if (activity.tokenProcess == null) {
					SdkLogger.debug("LoginActivity", "mTokenProcess is null");
					Message message = Message.obtain();
					// Without a TokenProcess the token cannot be checked, so a plain failure
					// message goes to the handler.
					message.obj = new String("登录失败");
					if (activity.messageHandler != null) {
						activity.messageHandler.sendMessage(message);
					}
				} else {
					JSONObject json = activity.tokenProcess.parseToken(token);
					
					if (json != null && !SdkConfig.getInstance().testMode) {
						SdkLogger.debug("LoginActivity handle SyncResult ", json.toString());
						boolean result = json.optBoolean("result");
						String errorString = json.optString("errorString");
						
						// On success the typed username is saved to history, the leave toast is
						// suppressed, afterLogin receives the JSON and the screen finishes. On
						// failure the error text is posted and afterLogin still receives the JSON.
						if (result) {
							if (!TextUtils.isEmpty(activity.username)) {
								HistoryUserStore.saveHistoryUser(activity, activity.username);
							}
							activity.isOnLoginScreen = false;
							activity.dismissLoadingDialog();
							activity.tokenProcess.afterLogin(json);
							activity.finish();
						} else {
							Message message = Message.obtain();
							if (!TextUtils.isEmpty(errorString)) {
								message.obj = errorString;
							} else {
								message.obj = new String("登录失败");
							}
							if (activity.messageHandler != null) {
								activity.messageHandler.sendMessage(message);
							}
							activity.tokenProcess.afterLogin(json);
						}
					}
				}
			}
		}
	}	// end of TokenThread

	
	/**
	 * Clearing username means a successful login of this kind saves nothing to history. The
	 * loading dialog cannot be cancelled while the request runs. If it is cancelled later,
	 * testMode is set so TokenThread drops the late result, and TokenProcess is told about the
	 * cancellation.
	 */
	final void loginWithType(final String type) {
		username = "";
		if (authnHelper != null) {
			showLoadingDialogWithMessage("登录中");

			setDialogCancelable(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface di) {
					SdkConfig.getInstance().testMode = true;

					if (tokenProcess != null) {
						tokenProcess.loginCancel(true);
					}
				}
			});
			
			authnHelper.getAccessToken(appId, appKey, null, type, new TokenListener() {
				@Override
				public void onGetTokenComplete(JSONObject json) {
					// The response has arrived, so cancelability switches to the configured
					// one-tap setting.
					setDialogCancelable(isAutoLoginEnabled);

					if (json == null) {
						Message message = Message.obtain();
						message.obj = "登录失败";
						if (messageHandler != null) {
							messageHandler.sendMessage(message);
						}
					} else {
						SdkLogger.debug("LoginActivity", "resultCode : "
								+ json.optInt("resultCode", -1));
						// A missing resultCode reads as -1. Only 102000 counts as success, and
						// every other value becomes the message's what, which MessageHandler uses
						// to pick a dialog.
						int result = json.optInt("resultCode", -1);

						if (result != 102000) {
							Message message = Message.obtain();
							message.what = result;
							String errorString = "";
							// Codes 103103, 103105 and 103106 share the password-error text, which
							// MessageHandler turns into the retry dialog. Unmapped codes use
							// resultString. 103602, 103507 and 103607 then override obj with the
							// bind account or the whole JSON.
							switch (result) {
							case 102201:
								errorString = "自动登录失败";
								break;
							case 103103:
								errorString = "帐号或密码错误";
								break;
							case 103105:
								errorString = "帐号或密码错误";
								break;
							case 103106:
								errorString = "帐号或密码错误";
								break;
							}
							if (!TextUtils.isEmpty(errorString)) {
								message.obj = errorString;
							}
							else {
								message.obj = json.optString("resultString");
							}
							if (result == 103602) { //该用户名已失效
								message.obj = json.optString("bindAccount");
							}
							if (result == 103507) {
								message.obj = json;
							}
							
							if (result == 103607) {
								message.obj = json;
							}
							
							if (messageHandler != null) {
								messageHandler.sendMessage(message);
							}
						} else {
							// A success code with an empty or missing token is reported as a
							// failure instead of starting TokenThread.
							String token = json.optString("token", null);
							if (TextUtils.isEmpty(token)) {
								Message message = Message.obtain();
								message.obj = new String("token为空");
								if (messageHandler != null) {
									messageHandler.sendMessage(message);
								}
							} else {
								new TokenThread(LoginActivity.this, token).start();
							}
						}
					}
					
	                // Reported for every response, including a null one, then the start time is
	                // reset for the next attempt.
	                long loginEndTime = System.currentTimeMillis();
	                ActionReporter.reportLogin(username, ActionReporter.LoginType.AUTOLOGIN, ActionReporter.ActionTypes.TYPE_1, loginStartTime, loginEndTime, json);
	                loginStartTime = 0;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked id with the id resolved by name for each control, in order, and
		// runs only the first match.
		if (v.getId() == ResourceUtil.getId(this, "sso_login_btn")) {
			InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),0) ;

			loginStartTime = System.currentTimeMillis();
			
			username = usernameEdit.getText().toString();
			password = passwordEdit.getText().toString();
			
			// An empty account and an empty password both get the same message, so the toast does
			// not say which field is missing.
			if (TextUtils.isEmpty(username)) {
				showToast("帐号或密码错误");
				return;
			}

			if (TextUtils.isEmpty(password)) {
				showToast("帐号或密码错误");
				return;
			}

			if (authnHelper == null) {
				return;
			}

			showLoadingDialogWithMessage("登录中");
			setDialogCancelable(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface di) {
					SdkConfig.getInstance().testMode = true;
					   if (tokenProcess != null) {
					    tokenProcess.loginCancel(true);
					   }
				}
			});
			
			// Uses the same response handling as loginWithType, except the report uses the
			// account-login type and username keeps the typed value for history.
			authnHelper.getAccessTokenByCondition(appId, appKey, 2, username, 
					password, new TokenListener() {
				@Override
				public void onGetTokenComplete(JSONObject json) {
					setDialogCancelable(isAutoLoginEnabled);

					if (json == null) {
						Message message = Message.obtain();
						message.obj = "登录失败";
						if (messageHandler != null) {
							messageHandler.sendMessage(message);
						}
					} else {
						SdkLogger.debug("LoginActivity", "resultCode : "
								+ json.optInt("resultCode", -1));
						int result = json.optInt("resultCode", -1);

						if (result != 102000) {
							Message message = Message.obtain();
							message.what = result;
							String errorString = "";
							switch (result) {
							case 102201:
								errorString = "自动登录失败";
								break;
							case 103103:
								errorString = "帐号或密码错误";
								break;
							case 103105:
								errorString = "帐号或密码错误";
								break;
							case 103106:
								errorString = "帐号或密码错误";
								break;
							}
							if (!TextUtils.isEmpty(errorString)) {
								message.obj = errorString;
							} else {
								message.obj = json.optString("resultString");
							}
							if (result == 103602) { //该用户名已失效
								message.obj = json.optString("bindAccount");
							}
							
							if (result == 103507) {
								message.obj = json;
							}
							
							if (result == 103607) {
								message.obj = json;
							}
							
							if (messageHandler != null) {
								messageHandler.sendMessage(message);
							}
						} else {
							String token = json.optString("token", null);
							if (TextUtils.isEmpty(token)) {
								Message message = Message.obtain();
								message.obj = new String("token为空");
								if (messageHandler != null) {
									messageHandler.sendMessage(message);
								}
							} else {
								new TokenThread(LoginActivity.this, token).start();
							}
						}
					}
					
	                long loginEndTime = System.currentTimeMillis();
	                ActionReporter.reportLogin(username, ActionReporter.LoginType.ACCOUNTLOGIN, ActionReporter.ActionTypes.TYPE_1, loginStartTime, loginEndTime, json);
	                loginStartTime = 0;
				}
			});
			// SSO自动登陆
		} else if (v.getId() == ResourceUtil.getId(this, "sso_login_autologin_btn")) {
			loginStartTime = System.currentTimeMillis();
			loginWithType("default");
		} else if (v.getId() == ResourceUtil.getId(this, "sso_login_smslogin_tv")) {
			isOnLoginScreen = false;
			Intent intent = new Intent(LoginActivity.this, SmsLoginActivity.class);
			startActivityForResult(intent, 50);
		} else if (v.getId() == ResourceUtil.getId(this, "sso_login_forgetpwd_tv")) {
			isOnLoginScreen = false;
			Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
			if (StringUtil.isPhoneNumber(usernameEdit.getText().toString().trim())) {
				intent.putExtra("INPUT_PHONENUMBER", usernameEdit.getText().toString().trim());
			}
			intent.putExtra("FROM_DEFAULT_LOGINACTIVITY", true);
			startActivityForResult(intent, 51);
		} else if (v.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_1")) {
			// isRapidCall guards every icon, so a fast repeated tap does not start a second
			// third-party login.
			if (!NetworkUtil2.isRapidCall()) {
				isOnLoginScreen = false;
				loginByThirdParty(eventId1);
			}
		} else if (v.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_2")) {
			if (!NetworkUtil2.isRapidCall()) {
				isOnLoginScreen = false;
				loginByThirdParty(eventId2);
			}
		} else if (v.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_3")) {
			if (!NetworkUtil2.isRapidCall()) {
				isOnLoginScreen = false;
				loginByThirdParty(eventId3);
			}
		} else if (v.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_4")) {
			if (!NetworkUtil2.isRapidCall()) {
				isOnLoginScreen = false;
				loginByThirdParty(eventId4);
			}
		} else if (v.getId() == ResourceUtil.getId(this, "sso_login_username_imgR")) {
			// Toggles the dropdown. With no stored history it returns after switching to the up
			// arrow and leaving the flag true, so the next click toggles back to closed.
			isHistoryShowing = !isHistoryShowing;
			if (isHistoryShowing == true) {
				historyArrowView.setImageDrawable(getResources().getDrawable(
						ResourceUtil.getDrawable(activityContext, "sso_up")));
				historyUsers = HistoryUserStore.getHistoryUsers(activityContext);
				
				if (historyUsers == null || historyUsers.size() == 0) {
					return;
				}
				

				SdkLogger.debug("cmcc sso local mHistoryUserList " + historyUsers.toString());
				historyAdapter = new MailSuggestAdapter(historyUsers);

				historyListView = new ListView(activityContext);
				historyListView.setVerticalScrollBarEnabled(false);
				historyListView.setDivider(null);
				historyListView.setAdapter(historyAdapter);
				
				// Up to 3 names wrap their content. More are capped at three 32dp rows and scroll.
				if (historyAdapter.getCount() <= 3) {
					historyPopup = new PopupWindow(historyListView,
							usernameEdit.getWidth(),
							LinearLayout.LayoutParams.WRAP_CONTENT);
				} else {
					historyPopup = new PopupWindow(historyListView,
							usernameEdit.getWidth(),
							DensityUtil.dpToPx(activityContext, 32) * 3);
				}
				historyPopup.setBackgroundDrawable(popupBackground);
				historyPopup.setOutsideTouchable(true);
				historyPopup.setFocusable(false);
				historyPopup.showAsDropDown(usernameEdit);
				
				// Set after the popup is shown. Any dismissal, including an outside touch, drops
				// the adapter, list and popup so the next open rebuilds them, and the arrow
				// returns to pointing down.
				historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						historyAdapter = null;
						historyListView = null;
						historyPopup = null;
						historyArrowView.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawable(activityContext, "sso_down")));
					}
				});
			} else {
				historyArrowView.setImageDrawable(getResources().getDrawable(
						ResourceUtil.getDrawable(activityContext, "sso_down")));
				dismissHistoryPopup();
			}
		}
	}

	/**
	 * Applies the same result handling as TokenThread to a JSONObject, but does not check
	 * testMode. A null result posts a generic error message.
	 */
	@Override
	protected final void handleAsyncResult(JSONObject json) {
		if (json == null) {
			Message message = Message.obtain();
			message.obj = new String("登录出错");
			if (messageHandler != null) {
				messageHandler.sendMessage(message);
			}
		} else {
			SdkLogger.debug("LoginActivity handle AsyncResult ", json.toString());
			boolean result = json.optBoolean("result");
			String errorString = json.optString("errorString");

			if (result) {
				if (!TextUtils.isEmpty(username)) {
					HistoryUserStore.saveHistoryUser(activityContext, username);
				}
				isOnLoginScreen = false;
				dismissLoadingDialog();
				tokenProcess.afterLogin(json);
				finish();
			} else {
				Message message = Message.obtain();
				if (!TextUtils.isEmpty(errorString)) {
					message.obj = errorString;
				} else {
					message.obj = new String("登录失败");
				}
				if (messageHandler != null) {
					messageHandler.sendMessage(message);
				}
				tokenProcess.afterLogin(json);
			}
		}
	}

	/**
	 * Created in initData and nulled in onDestroy. Every sender checks it for null first, so
	 * messages from a destroyed screen are dropped.
	 */
	MessageHandler	messageHandler;

}
