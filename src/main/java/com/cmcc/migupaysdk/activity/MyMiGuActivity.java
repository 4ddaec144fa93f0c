/*
 * Shows the user's coin balances, an expired-coins tip, a password entry, a recharge button and a
 * three-tab pager of consumption, recharge and gift records. onCreate stores the launching
 * intent's account name, type and host in PayPreferences, builds the record pages with passId and
 * wires the tab strip to the pager. onResume and every tab scroll state change call
 * refreshBalances. That method fills the figures and the tip, then queries the password state that
 * sets hasPassword and the entry's label. Page data always loads from one fixed start timestamp up
 * to currentTimestamp().
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migupaysdk.dialog.PagerSlidingTabStrip;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pay.core.AesCipher;
import pay.core.AmountFormatter;
import pay.core.BalanceRequest;
import pay.core.BasePager;
import pay.core.BeanMapper;
import pay.core.ConfigKeys;
import pay.core.GiftRecordFragment;
import pay.core.HttpRequester;
import pay.core.PayPreferences;
import pay.core.PayRequestException;
import pay.core.QueryPayUserInfo;
import pay.core.RandomUtil;
import pay.core.RechargeRecordFragment;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;
import pay.core.SignUtils;
import pay.core.SpendRecordFragment;
import pay.core.UserPayTypeQuery;
import pay.core.XmlBuilder;

/**
 * 我的咪币页
 */
@SuppressLint("HandlerLeak")
public class MyMiGuActivity extends BaseActivity
{

	/**
	 * These three labels show total, charged and donated balances, each formatted by
	 * AmountFormatter.format3 in refreshBalances.
	 */
	private TextView totalMiguView;
	private TextView chargedMiguView;
	private TextView donateMiguView;
	/**
	 * Password entry; its text is switched by the password query and its click target depends on
	 * hasPassword.
	 */
	private TextView keyManageView;
	/**
	 * Sits inside expiredTipLayout and shows the expired amount between two string resources.
	 */
	private TextView expiredNumView;
	private Button chargeButton;
	private ImageView titleBackImage;
	private PagerSlidingTabStrip tabStrip;

	ViewPager viewPager;
	/**
	 * Index of the shown tab: 0 consumption, 1 recharge, 2 gift, matching the order pages are
	 * added; onResume reloads this page.
	 */
	int currentPage = 0;

	private DisplayMetrics displayMetrics;
	/**
	 * Tab titles, parallel by index to pages; RecordPagerAdapter reads both lists with the same
	 * position.
	 */
	private ArrayList<String> pageTitles;
	private RecordPagerAdapter pagerAdapter;

	// 页面（消费记录,充值记录,赠送记录）
	ArrayList<BasePager> pages;
	private SpendRecordFragment consumeRecordPage;
	private RechargeRecordFragment rechargeRecordPage;
	private GiftRecordFragment giftRecordPage;

	/**
	 * Last values from the balance callback; they are unboxed from Long there, so a null value
	 * would throw.
	 */
	private long totalMigu;
	private long chargedMigu;
	private long donateMigu;

	/**
	 * Hidden when nothing has expired; tapping it opens the gift tab.
	 */
	LinearLayout expiredTipLayout;

	// 为 true 时显示设置支付密码入口
	boolean hasPassword;
	/**
	 * Reused for each navigation; only the most recently built intent is kept.
	 */
	Intent navIntent;
	/**
	 * Read once in onCreate and passed to every page, request and launched activity.
	 */
	String passId;

	String accountName;
	Context context;

	/**
	 * Together these decide whether the tip may stay hidden: onResume sets pageSettled true and
	 * expiredTipDismissed false, a scroll state change sets pageSettled false, and a tap on the
	 * tip sets expiredTipDismissed true.
	 */
	boolean pageSettled = true;
	boolean expiredTipDismissed = false;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.context = this;
		// Layouts, ids, strings and colors are all resolved by name through ResourceUtil, so these
		// names must match the resources.
		int layout = ResourceUtil.getLayout(this.context, "activity_my_migu");
		this.setContentView(layout);

		int imageviewId = ResourceUtil.getId(context, "iv_title_back");
		ImageView backBtn = (ImageView) this.findViewById(imageviewId);

		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyMiGuActivity.this.finish();
			}
		});

		int titleTextId = ResourceUtil.getId(context, "tv_title_name");
		TextView titleNameView = (TextView) findViewById(titleTextId);
		int mymiguactivity = ResourceUtil.getString(context,
				"mymiguactivity");
		titleNameView.setText(mymiguactivity);

		// 咪币
		int donateMiguViewId = ResourceUtil.getId(context, "tv_donate_migu");
		donateMiguView = (TextView) this.findViewById(donateMiguViewId);

		int chargedMiguViewId = ResourceUtil.getId(context, "tv_charged_migu");
		chargedMiguView = (TextView) this.findViewById(chargedMiguViewId);

		int totalMiguViewId = ResourceUtil.getId(context, "tv_total_migu");
		totalMiguView = (TextView) this.findViewById(totalMiguViewId);

		int keyManageViewId = ResourceUtil.getId(context, "tv_key_manage");
		// 密码管理
		this.keyManageView = (TextView) this.findViewById(keyManageViewId);

		int expiredNumViewId = ResourceUtil.getId(context, "tv_expired_num");
		expiredNumView = (TextView) this.findViewById(expiredNumViewId);

		int expiredTipId = ResourceUtil.getId(context, "ll_tip_expired");
		expiredTipLayout = (LinearLayout) this.findViewById(expiredTipId);
		expiredTipLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Marks the tip dismissed so a later refresh during tab scrolling keeps it hidden;
				// onResume clears this again.
				expiredTipDismissed = true;
				expiredTipLayout.setVisibility(View.GONE);

				// Index 2 is the gift record page, the third one added to pages below.
				viewPager.setCurrentItem(2);
				// Loads from the fixed start timestamp, written in the same yyyyMMddHHmmss layout
				// that currentTimestamp produces, up to now.
				pages.get(2).loadData("20151201000000", currentTimestamp());
			}
		});

		int chargeButtonId = ResourceUtil.getId(context, "btn_charge");
		chargeButton = (Button) this.findViewById(chargeButtonId);

		// 密码管理
		keyManageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// hasPassword true: account types 1 and 3 go to PasswordManageStepOneActivity with
				// type 1, any other type to PasswordByUserCenter in set-password mode. hasPassword
				// false: PayPasswordManageActivity with type 2 and the account name as phoneNo.
				if (hasPassword) {
					if (PayPreferences.getAccountType(context) == 1
							|| PayPreferences.getAccountType(context) == 3) {
						navIntent = new Intent(context,
								PasswordManageStepOneActivity.class);
						navIntent.putExtra("passwordManageType", 1);
						navIntent.putExtra("passId", passId);
						navIntent.putExtra("entrance_type", 0);
						startActivity(navIntent);
					} else {
						navIntent = new Intent(context,
								PasswordByUserCenter.class);
						navIntent.putExtra("isSetPassword", true);
						startActivity(navIntent);
					}
				} else {
					navIntent = new Intent(context, PayPasswordManageActivity.class);
					navIntent.putExtra("entrance_type", 0);
					navIntent.putExtra("passwordManageType", 2);
					navIntent.putExtra("passId", passId);
					navIntent.putExtra("phoneNo", accountName);
					startActivity(navIntent);
				}
			}
		});
		chargeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				navIntent = new Intent(context, ChargeMiguMoneyActivity.class);
				navIntent.putExtra("passId", passId);
				navIntent.putExtra("entrance_type", 0);
				startActivity(navIntent);
			}
		});

		// Same view id as backBtn above; a view keeps only one click listener, so this replaces
		// the earlier one, and both just finish.
		titleBackImage = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		titleBackImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				MyMiGuActivity.this.finish();
			}
		});

		tabStrip = (PagerSlidingTabStrip) findViewById(ResourceUtil.getId(
				context, "tabs_budget_details"));
		viewPager = (ViewPager) findViewById(ResourceUtil.getId(context,
				"vp_budget_details"));

		pageTitles = new ArrayList<String>();
		pages = new ArrayList<BasePager>();
		pageTitles.add("消费记录");
		pageTitles.add("充值记录");
		pageTitles.add("赠送记录");

		Intent intent = getIntent();

		// Account name, type (default 1) and host are written to PayPreferences before any page or
		// request is created, since the password query reads the host back from there.
		accountName = intent.getStringExtra("accountName");
		PayPreferences.setAccountName(context, accountName);

		int accountType = intent.getIntExtra("accountType", 1);
		PayPreferences.setAccountType(context, accountType);

		String urlhost = intent.getStringExtra("urlHost");
		PayPreferences.setUrlHost(context, urlhost);

		passId = intent.getStringExtra("passId");

		// Each record page gets the same passId; the add order below fixes the tab order, not the
		// creation order here.
		consumeRecordPage = new SpendRecordFragment(context, passId);

		giftRecordPage = new GiftRecordFragment(context, passId);

		rechargeRecordPage = new RechargeRecordFragment(context, passId);

		pages.add(consumeRecordPage);
		pages.add(rechargeRecordPage);
		pages.add(giftRecordPage);

		// The adapter keeps these two lists, so pages and titles must stay the same length.
		pagerAdapter = new RecordPagerAdapter(pages, pageTitles);

		viewPager.setAdapter(pagerAdapter);

		displayMetrics = getResources().getDisplayMetrics();
		// Each style change in this method is followed by invalidate, updateTabStyles or
		// notifyDataSetChanged so the strip redraws with it.
		tabStrip.indicatorColor = tabStrip.getResources().getColor(
				ResourceUtil.getColor(context, "main_theme_color"));
		tabStrip.invalidate();

		// The strip gets the pager before the adapter check and notifyDataSetChanged. The pager's
		// listener is the strip's pageListener, and this activity's callbacks go to the strip as
		// delegatePageListener rather than to the pager.
		tabStrip.pager = viewPager;
		// Cannot fire here since setAdapter ran above with a new adapter; it guards the strip
		// against a pager without one.
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager.setOnPageChangeListener(tabStrip.pageListener);
		tabStrip.notifyDataSetChanged();

		tabStrip.delegatePageListener = new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int i)
			{
				// 切换页面
				currentPage = i;
				String timestamp = currentTimestamp();
				pages.get(currentPage).loadData("20151201000000", timestamp);
			}

			@Override
			public void onPageScrolled(int i, float v, int i1)
			{

			}

			@Override
			public void onPageScrollStateChanged(int i)
			{
				// Any drag or settle marks the page as moving and refetches balances, so a
				// dismissed tip stays hidden while switching tabs.
				pageSettled = false;
				refreshBalances();
			}

		};

		// Color 0 is fully transparent in Android's ARGB ints, so the underline does not show.
		tabStrip.underlineColor = 0;
		tabStrip.invalidate();

		// Dimensions are converted to pixels and truncated to int; e.g. at density 2.0, 1 dp gives
		// 2 px and 2 dp gives 4 px, and 15 sp at scaled density 2.0 gives 30 px.
		tabStrip.underlineHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
		tabStrip.invalidate();
		tabStrip.indicatorHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
		tabStrip.invalidate();
		tabStrip.tabTextSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, displayMetrics);
		tabStrip.updateTabStyles();
		tabStrip.tabBackgroundResId = 0;
		tabStrip.updateTabStyles();

		tabStrip.indicatorColor = getResources().getColor(
				ResourceUtil.getColor(context, "main_theme_color"));
		tabStrip.invalidate();
		// Tabs are set to expand across the strip; notifyDataSetChanged follows so the tabs are
		// rebuilt with this setting.
		tabStrip.shouldExpand = true;
		tabStrip.notifyDataSetChanged();

		tabStrip.tabTextColor = getResources().getColor(
				ResourceUtil.getColor(context, "main_text_color"));
		tabStrip.updateTabStyles();

		tabStrip.selectedTabTextColor = getResources().getColor(
				ResourceUtil.getColor(context, "main_theme_color"));
		tabStrip.updateTabStyles();

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Only delegates; a new intent's extras are not read, so passId and the account fields
		// keep their onCreate values.
		super.onNewIntent(intent);
	}

	@SuppressLint("SimpleDateFormat")
	static String currentTimestamp()
	{
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		// The result is 14 digits, year down to second, in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		long ts = System.currentTimeMillis();
		String tmpTimeString = sdf.format(new Date(ts));

		return tmpTimeString;
	}

	// 返回当前页面时刷新数据
	@Override
	protected void onResume()
	{
		super.onResume();

		// Reset on every return, so a positive expired amount shows the tip again even if it was
		// dismissed before.
		pageSettled = true;
		expiredTipDismissed = false;

		refreshBalances();
		String timestamp = currentTimestamp();
		// Reloads only the current page, from the fixed start to now.
		pages.get(currentPage).loadData("20151201000000", timestamp);
	}

	/**
	 * Asks BalanceRequest for the balances, and on either callback then sends a password-state
	 * query whose listener sets hasPassword and the key label. Both callbacks run the same query;
	 * only onBalance updates the figures and the tip.
	 */
	final void refreshBalances() {
		BalanceRequest request = new BalanceRequest(this.context, this.passId);
		request.query(new BalanceRequest.BalanceListener()
		{
			@Override
			public void onBalance(Long total, Long charged, Long donate, Long expired)
			{
				totalMigu = total;
				chargedMigu = charged;
				donateMigu = donate;

				chargedMiguView.setText(AmountFormatter.format3(chargedMigu));
				donateMiguView.setText(AmountFormatter.format3(donateMigu));
				totalMiguView.setText(AmountFormatter.format3(totalMigu));

				// Hidden when nothing expired, or when tabs are moving after the user dismissed
				// it. Example: expired 3, tip tapped, then a swipe: pageSettled is false and
				// dismissed is true, so it stays hidden. After onResume both flags reset and it
				// shows again.
				if (expired == 0 ||
						(pageSettled == false &&
								expiredTipDismissed == true)) {
					expiredTipLayout.setVisibility(View.GONE);
				} else {
					expiredTipLayout.setVisibility(View.VISIBLE);
					// The text is the head string, then the formatted amount, then the middle
					// string.
					expiredNumView.setText(getString(
							ResourceUtil.getString(context, "migusdk_mymigu_tip_expired_head"))
							+ AmountFormatter.format3(expired)
							+ getString(
							ResourceUtil.getString(context, "migusdk_mymigu_tip_expired_middle")));
				}

				UserPayTypeQuery.PayTypeListener hasPasswordListener =
						new UserPayTypeQuery.PayTypeListener()
				{
					@Override
					public void onResult(boolean hasPW)
					{
						if (!hasPW) {
							hasPassword = true;
							keyManageView.setText(ResourceUtil.getString(context, "setpassword_title"));
						} else {
							hasPassword = false;
							keyManageView.setText(ResourceUtil
									.getString(context, "password_manager_title"));
						}
					}

					@Override
					public void onError()
					{
						if (hasPassword) {
							keyManageView.setText(ResourceUtil.getString(context, "setpassword_title"));
						} else {
							keyManageView.setText(ResourceUtil
									.getString(context, "password_manager_title"));
						}
					}
				};

				// Builds a query info with a fresh 20-character nonce, also kept on passwordQuery,
				// and the query's userId encrypted with the primary key. The listener is attached
				// before anything is sent.
				UserPayTypeQuery passwordQuery = new UserPayTypeQuery(context, passId);
				try {
					passwordQuery.listener = hasPasswordListener;
					QueryPayUserInfo info = new QueryPayUserInfo();
					info.setDigestAlg("MD5");
					passwordQuery.nonce = RandomUtil.randomString(20);
					info.setNonce(passwordQuery.nonce);
					info.setIDValue(AesCipher.encryptEcbHex(passwordQuery.userId.getBytes(),
							ConfigKeys.getPrimaryKey()));
					// Signed last, over a map of the fields already filled, with the secondary
					// key, so the signature is computed after those fields are set.
					info.setSign(SignUtils.sign(BeanMapper.toMap(info),
							ConfigKeys.getSecondaryKey()));
					// Posted as one form field named xml to the stored host plus the query path,
					// with passwordQuery.handler passed along to receive the result.
					HttpRequester.send("xml=" + XmlBuilder.build(info),
							PayPreferences.getUrlHost(passwordQuery.context) + "/query/queryNewPayInfo.do",
							1, passwordQuery.handler);
				} catch (PayRequestException pre) {
					// Failures are only logged; the key label keeps its previous text and
					// hasPassword its previous value.
					SdkLogger.error(pre.getLocalizedMessage(), pre);
				} catch (IOException ioe) {
					SdkLogger.error(ioe.getLocalizedMessage(), ioe);
				} catch (Exception e) {
					SdkLogger.error(e.getLocalizedMessage(), e);
				}
			}

			@Override
			public void onError()
			{
				UserPayTypeQuery.PayTypeListener hasPasswordListener =
						new UserPayTypeQuery.PayTypeListener()
				{
					@Override
					public void onResult(boolean hasPW)
					{
						if (!hasPW) {
							hasPassword = true;
							keyManageView.setText(ResourceUtil.getString(context, "setpassword_title"));
						} else {
							hasPassword = false;
							keyManageView.setText(ResourceUtil
									.getString(context, "password_manager_title"));
						}
					}

					@Override
					public void onError()
					{
						if (hasPassword) {
							keyManageView.setText(ResourceUtil.getString(context, "setpassword_title"));
						} else {
							keyManageView.setText(ResourceUtil
									.getString(context, "password_manager_title"));
						}
					}
				};

				UserPayTypeQuery passwordQuery = new UserPayTypeQuery(context, passId);
				try {
					passwordQuery.listener = hasPasswordListener;
					QueryPayUserInfo info = new QueryPayUserInfo();
					info.setDigestAlg("MD5");
					passwordQuery.nonce = RandomUtil.randomString(20);
					info.setNonce(passwordQuery.nonce);
					info.setIDValue(AesCipher.encryptEcbHex(passwordQuery.userId.getBytes(),
							ConfigKeys.getPrimaryKey()));
					info.setSign(SignUtils.sign(BeanMapper.toMap(info),
							ConfigKeys.getSecondaryKey()));
					HttpRequester.send("xml=" + XmlBuilder.build(info),
							PayPreferences.getUrlHost(passwordQuery.context) + "/query/queryNewPayInfo.do",
							1, passwordQuery.handler);
				} catch (PayRequestException pre) {
					SdkLogger.error(pre.getLocalizedMessage(), pre);
				} catch (IOException ioe) {
					SdkLogger.error(ioe.getLocalizedMessage(), ioe);
				} catch (Exception e) {
					SdkLogger.error(e.getLocalizedMessage(), e);
				}
			}
		});
	}

	/**
	 * Serves each BasePager's view as the pager item and uses that view itself as the item key, so
	 * isViewFromObject is an identity check. The same BasePager objects stay in the list, so a
	 * re-created position reuses them.
	 */
	final class RecordPagerAdapter extends PagerAdapter
	{
		private List<BasePager> pages;
		private List<String> titles;

		public RecordPagerAdapter(List<BasePager> pager, List<String> titles)
		{
			super();
			this.pages = pager;
			this.titles = titles;
		}

		@Override
		public int getCount()
		{
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Titles come from the list given at construction; a position past its end throws.
			return this.titles.get(position);
		}

		/**
		 * Removes the view that instantiateItem added for the same position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView(this.pages.get(position).view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			((ViewPager) container).addView(pages.get(position).view);

			return pages.get(position).view;
		}
	}
}
