/*
 * Shows a daily sign-in screen with a month calendar of signed days, a sign button, and the user's
 * current reward activity with its prize state. When the user is logged in, request() fires three
 * independent server calls: the activity list, this month's signed days, and today's sign-in
 * status. Each call parses its JSON reply with Gson and applies view changes through
 * runOnUiThreadWithStateCheck. Tapping the sign button posts a sign-in, re-renders the activity
 * and shows a timed success popup. Login and prize-exchange events arrive over EventBus;
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package com.obletec.cmlearning.ui.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.MonthSignInDaysInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.SignInStatusInfo;
import com.obletec.cmlearning.bean.UserActivityInfo;
import com.obletec.cmlearning.bean.UserActivityList;
import com.obletec.cmlearning.event.ExchangePrizeEvent;
import com.obletec.cmlearning.event.LoginEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.ShareMenu;
import com.google.gson.reflect.TypeToken;
import com.dorlarex.widget.ExpandGridView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

/**签到有礼*/
public class SignInActivity extends AbstractActivity implements View.OnClickListener {

	/**
	 * Outermost layout view, used as the anchor for both the exchange popup and the sign-in
	 * success popup.
	 */
	private View root;
	private View back;
	private View share;
	private View vActivity;
	private TextView tvPrizeStatus;
	private TextView tvActivityName;
	private TextView tvActivityDesc;
	private View vMyPrize;
	private View vActivityRole;
	private TextView tvActivityRole;
	private TextView tvSign;
	private TextView tvYearMonth;
	private ExpandGridView egvSignCalendar;
	/**
	 * Receives the signed-day list and today's signed flag from the responses, and draws them on
	 * the calendar grid.
	 */
	private SignCalendarAdapter signCalendarAdapter;

	// 当前时间的年月日
	private Calendar calendar;
	private int year;
	/**
	 * Stored 1-based (January is 1), unlike Calendar.MONTH.
	 */
	private int month;
	private int day;
	
	/**
	 * Only element 0 of this list is ever displayed.
	 */
	private ArrayList<UserActivityInfo> userActivityList;
	/**
	 * Stays null until a response returns a non-empty activity list; initialUserActivity and the
	 * prize handlers read it without checking.
	 */
	private UserActivityInfo userActivityInfo;
	/**
	 * Built once with the activity held at that moment, then reused on every later share tap.
	 */
	private ShareMenu<UserActivityInfo> shareMenu;
	/**
	 * Created in onCreate, so its posted runnables run on the main thread; used only for the
	 * popup's timed dismissal.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		EventBus.getDefault().register(this);

		// 初始化ui
		handler = new Handler();
		root = findViewById(R.id.root);
		back = findViewById(R.id.ibtn_back);
		back.setOnClickListener(this);
		
		share = findViewById(R.id.ibtn_share);
		share.setOnClickListener(this);
		
		vActivity = findViewById(R.id.v_activity);
		
		tvPrizeStatus = (TextView) findViewById(R.id.tv_prize_status);
		
		tvActivityName = (TextView) findViewById(R.id.tv_activity_name);
		
		tvActivityDesc = (TextView) findViewById(R.id.tv_activity_desc);
		
		vMyPrize = findViewById(R.id.v_my_prize);
		vActivityRole = findViewById(R.id.v_activity_role);
		tvActivityRole = (TextView) findViewById(R.id.tv_activity_role);
		
		tvSign = (TextView) findViewById(R.id.tv_sign);
		tvSign.setOnClickListener(this);
		
		tvYearMonth = (TextView) findViewById(R.id.tv_year_month);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so a raw value of 2 becomes 3 and is shown as "3月".
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		tvYearMonth.setText(year + "年" + month + "月");
		signCalendarAdapter = SignCalendarAdapter.createAdapter(mContext, year, month, day);
		egvSignCalendar = (ExpandGridView) findViewById(R.id.egv_sign_calendar);
		egvSignCalendar.setAdapter(signCalendarAdapter);
		// The grid is disabled, so it only displays sign-in days.
		egvSignCalendar.setEnabled(false);
		
		// When logged out, nothing is requested here; a later LoginEvent calls request().
		if (UserManager.getInstance().isLogin()) {
			request();
		}
	}

	/**
	 * The three calls are independent and may complete in any order, so each one updates only its
	 * own views.
	 */
	private void request() {
		
		CMRequestManager.getUserActivity(new CMCallback() {
			
			@Override
			public void onResponse(String strResult) {
				Type type = new TypeToken<UserActivityList>() { }.getType();
				UserActivityList result = GsonUtil.fromJson(strResult, type);
				if (result != null) {
					Result.ResultInfo resultInfo = result.getResultInfo();
					if (resultInfo != null) {
						// A verify-fail result is handled the same as success; any other result
						// shows a toast and closes the screen, unlike the other two requests,
						// which only show a toast.
						if (resultInfo.isResultOK() || resultInfo.isVerifyFail()) { // 获取成功
							userActivityList = result.getUserActivityList();
							// A null or empty list leaves the activity views as they are and
							// userActivityInfo unchanged.
							if (userActivityList != null && userActivityList.size() > 0) {
								userActivityInfo = userActivityList.get(0);
								runOnUiThreadWithStateCheck(new Runnable() {
									
									@Override
									public void run() {
										initialUserActivity();
									}
								});
							}
						} else { // 获取失败
							UIUtils.showShortToast(resultInfo.getResultMsg());
							finish();
						}
					}
				}
			}
		});
		
		CMRequestManager.getMonthSignInDays(new CMCallback() {
			
			@Override
			public void onResponse(String strResult) {
				Type type = new TypeToken<MonthSignInDaysInfo>() { }.getType();
				MonthSignInDaysInfo result = GsonUtil.fromJson(strResult, type);
				if (result != null) {
					Result.ResultInfo resultInfo = result.getResultInfo();
					if (resultInfo != null) {
						if (resultInfo.isResultOK()) { // 获取成功
							final ArrayList<String> dayList = result.getDayList();
							runOnUiThreadWithStateCheck(new Runnable() {
								
								@Override
								public void run() {
									// A null or empty day list leaves the calendar unchanged.
									if (dayList != null && dayList.size() > 0) {
										signCalendarAdapter.setSignDays(dayList);
									}
								}
							});
						} else { // 获取失败
							UIUtils.showShortToast(resultInfo.getResultMsg());
						}
					}
				}
			}
		});
		
		CMRequestManager.getSignInStatus(new CMCallback() {
			
			@Override
			public void onResponse(String strResult) {
				final Type type = new TypeToken<SignInStatusInfo>() { }.getType();
				final SignInStatusInfo result = GsonUtil.fromJson(strResult, type);
				if (result != null) {
					Result.ResultInfo resultInfo = result.getResultInfo();
					if (resultInfo != null) {
						if (resultInfo.isResultOK()) { // 获取成功
							runOnUiThreadWithStateCheck(new Runnable() {
								
								@Override
								public void run() {
									final String isSignIn = result.getIsSignIn();
									// Only the exact string "0" means not yet signed today; null,
									// empty or any other value disables the button and marks today
									// as signed.
									if (!TextUtils.isEmpty(isSignIn) && isSignIn.equals("0")) {
										tvSign.setClickable(true);
										tvSign.setText("签到");
										tvSign.setBackgroundResource(R.drawable.bg_round_rectangle_green2);
										signCalendarAdapter.setTodySigned(false);
									} else {
										tvSign.setClickable(false);
										tvSign.setBackgroundResource(R.drawable.bg_round_rectangle_gray);
										tvSign.setText("今日已签到");
										signCalendarAdapter.setTodySigned(true);
									}
								}
							});
						} else { // 获取失败
							UIUtils.showShortToast(resultInfo.getResultMsg());
						}
					}
				}
			}
		});
	}

	/**
	 * Expects userActivityInfo to be set. It reveals the share, activity, prize and rules views,
	 * then styles the prize button by status: empty means the goal is not reached, "0" means the
	 * prize can be claimed, and anything else means it was already claimed.
	 */
	private void initialUserActivity() {
		share.setVisibility(View.VISIBLE);
		vActivity.setVisibility(View.VISIBLE);
		vMyPrize.setVisibility(View.VISIBLE);
		vActivityRole.setVisibility(View.VISIBLE);
		// These listeners are attached only here, so the prize views react only after an activity
		// has been loaded.
		vMyPrize.setOnClickListener(this);
		tvPrizeStatus.setOnClickListener(this);
		tvActivityName.setText(userActivityInfo.getActivityName());
		String status = userActivityInfo.getStatus();
		// 0未领取1-已领取
		if (TextUtils.isEmpty(status)) {// 未达标
			tvPrizeStatus.setBackgroundResource(R.drawable.bg_round_rectangle_gray);
			tvPrizeStatus.setText("马上领取");
			// With days 7 and signInDays 5, the text below reads "继续签到2天", and the button stays
			// grey and cannot be clicked.
			tvPrizeStatus.setClickable(false);
			tvActivityDesc.setText( "继续签到" + (userActivityInfo.getDays() - userActivityInfo.getSignInDays()) +
					"天，可领取" + userActivityInfo.getPrizName());
		} else if (status.equals("0")) { // 可领取
			tvPrizeStatus.setBackgroundResource(R.drawable.bg_round_rectangle_green2);
			tvPrizeStatus.setText("马上领取");
			tvPrizeStatus.setClickable(true);
			tvActivityDesc.setText( "条件已满足，可领取" + userActivityInfo.getPrizName());
		} else { // 已领取
			tvPrizeStatus.setBackgroundResource(R.drawable.bg_round_rectangle_gray);
			tvPrizeStatus.setText("已领取");
			tvPrizeStatus.setClickable(false);
			tvActivityDesc.setText( "继续签到" + (userActivityInfo.getDays() - userActivityInfo.getSignInDays()) +
					"天，可领取" + userActivityInfo.getPrizName());
		}
		tvActivityRole.setText(userActivityInfo.getIllustration());
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view identity against the stored references.
		if (v == back) {
			finish();
		} else if (v == share) {
			if (UserManager.getInstance().isLogin()) {
				if (shareMenu == null) {
					shareMenu = new ShareMenu<UserActivityInfo>(mContext, userActivityInfo);
				}
				shareMenu.show();
			} else {
				DialogUtil.showLoginDialog(mContext);
			}
		} else if (v == vMyPrize) {
			MyPrizeActivity.showActivity(mContext);
		} else if (v == tvPrizeStatus) {
			// The prize button is clickable only when the status is "0", so this opens the
			// exchange popup for a claimable prize, passing its exchange code.
			ExchangePrizePop exchangePrizePop = new ExchangePrizePop(mContext, userActivityInfo.getExchangeCode());
			exchangePrizePop.show(root);
		} else if (v == tvSign) {
			if (UserManager.getInstance().isLogin()) {
				// The sign-in reply is parsed as a UserActivityList, and only a plain OK result is
				// accepted; a verify-fail result here shows its message instead.
				CMRequestManager.userSignIn(new CMCallback() {
					
					@Override
					public void onResponse(String strResult) {
						Type type = new TypeToken<UserActivityList>() { }.getType();
						UserActivityList result = GsonUtil.fromJson(strResult, type);
						if (result != null) {
							Result.ResultInfo resultInfo = result.getResultInfo();
							if (resultInfo != null) {
								if (resultInfo.isResultOK()) { // 获取成功
									userActivityList = result.getUserActivityList();
									// When the reply has no activities, nothing changes on screen,
									// even though the request succeeded.
									if (userActivityList != null && userActivityList.size() > 0) {
										userActivityInfo = userActivityList.get(0);
										runOnUiThreadWithStateCheck(new Runnable() {
											
											@Override
											public void run() {
												// These steps repeat the "already signed" branch of
												// the status response, so the button and calendar
												// match without a second status request.
												tvSign.setClickable(false);
												tvSign.setBackgroundResource(R.drawable.bg_round_rectangle_gray);
												tvSign.setText("今日已签到");
												signCalendarAdapter.setTodySigned(true);
												initialUserActivity();
												final ImageView imageView = new ImageView(mContext);
												imageView.setBackgroundResource(R.drawable.view_sign_success);
												final PopupWindow popupWindow = new PopupWindow(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
												// Dims the whole window to half opacity while the
												// success popup is up; the dismiss listener below
												// restores full opacity.
												WindowManager.LayoutParams params = getWindow().getAttributes();
												params.alpha = 0.5f;
												getWindow().setAttributes(params);
												popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
												popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
													
													@Override
													public void onDismiss() {
														WindowManager.LayoutParams params = getWindow().getAttributes();
														params.alpha = 1f;
														getWindow().setAttributes(params);
													}
												});
												// Closes the popup after 2000 ms; that dismissal
												// fires the listener, which restores the window's
												// opacity.
												handler.postDelayed(new Runnable() {
													
													@Override
													public void run() {
														popupWindow.dismiss();
													}
												}, 2000);
											}
										});
									}
								} else { // 获取失败
									UIUtils.showShortToast(resultInfo.getResultMsg());
								}
							}
						}
					}
				});
			} else {
				DialogUtil.showLoginDialog(mContext);
			}
		}
	}
	
	/**
	 * Runs on the main thread for each login change. Logging in reloads all three requests.
	 * Logging out hides the activity, prize and rules views, but leaves the share button and
	 * calendar as they are.
	 */
	public void onEventMainThread(LoginEvent loginEvent) {
		if (UserManager.getInstance().isLogin()) {
			request();
		} else {
			vActivity.setVisibility(View.GONE);
			vMyPrize.setVisibility(View.GONE);
			vActivityRole.setVisibility(View.GONE);
		}
	}
	
	public void onEventMainThread(ExchangePrizeEvent exchangePrizeEvent) {
		// Matches the event's exchange code against the loaded activity, so events for other
		// prizes are ignored; this expects userActivityInfo to be loaded.
		if (exchangePrizeEvent.getExchangeCode().equals(userActivityInfo.getExchangeCode())) {
			// Marks the prize as claimed locally, with no server request, so the re-render shows
			// "已领取" and a grey, unclickable button.
			userActivityInfo.setStatus("1");
			initialUserActivity();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the destroyed activity stops receiving
		// events.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Starts this screen from any Context without extras; all data is loaded inside the screen
	 * itself.
	 */
	public static void showActivity(Context mContext) {
		Intent intent = new Intent(mContext, SignInActivity.class);
		mContext.startActivity(intent);
	}

}
