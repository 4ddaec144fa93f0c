/*
 * Fetches a user's recharge records from the server page by page and shows them in a
 * pull-to-refresh list through the inner adapter. createView builds the views and the shared
 * records list, so it must run before loadData or any query. Pulling down requests the first page
 * and pulling up requests the next one. queryRecords signs each request and posts it, and the
 * handler parses the JSON reply. Message 1 replaces the list and message 2 appends to it, and both
 * then re-mark month boundaries before the adapter redraws.
 */
package pay.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.customview.pullrefresh.FooterLoadingLayout;
import com.cmcc.migupaysdk.customview.pullrefresh.PullToRefreshBase;
import com.cmcc.migupaysdk.customview.pullrefresh.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class RechargeRecordFragment extends BasePager {
	/**
	 * pageIndex is the last page number requested. loadMode is 1 for a first-page reload and 2 for
	 * loading the next page, and the failure branches in the handler read it to decide whether to
	 * roll back pageIndex.
	 */
	int pageIndex, loadMode;
	private final String firstPage, pageSize;
	ProgressBar progressBar;
	RelativeLayout noDataLayout;
	AccountDetailResponse response;
	PullToRefreshListView refreshListView;
	List<AccountDetailItem> accountDetails, records;
	private String accountNo, channel, signType;
	private ListView listview;
	private RecordAdapter adapter;
	private View rootView;
	boolean autoRefresh;
	boolean showLoading;
	private String userId;
	private GiveRecordsRequestParams request;
	/**
	 * Created at field initialisation, so it runs on the looper of the thread that builds the
	 * fragment. Messages 9999 and 9998 are failure reports and carry no parsed response.
	 */
	private Handler handler = new Handler(){
		private InputStream stream;
		private boolean hasMoreData;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message hides the spinner, whichever branch runs next.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				SdkLogger.debug("spent_record", msg.obj.toString());
				JsonParser parser = new JsonParser();
				try {
					// JsonParser reads from a stream, so the reply text is turned back into UTF-8
					// bytes.
					stream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					SdkLogger.error(e.getLocalizedMessage(), e);
				}
				response = (AccountDetailResponse) parser.parse(stream, AccountDetailResponse.class);
				switch (response.code) {
					case "200":
						SdkLogger.debug("赠送记录", response.message);
						accountDetails = response.AccountDetail;
						// Message 1 is a full reload, so earlier pages are dropped before the new
						// first page is copied in.
						records.clear();
						if (accountDetails != null) {
							noDataLayout.setVisibility(View.GONE);
							for(int i = 0; i < accountDetails.size(); i ++) {
								records.add(accountDetails.get(i));
							}
						}else {
							noDataLayout.setVisibility(View.VISIBLE);
							records.clear();
						}
						// mark the first record of each month so its month header is shown
						for(int i = 0; i < records.size(); i ++) {
							if (i != 0) {
								// Compares the yyyyMM prefix of createTime with the previous
								// record. For example, "20160315093000" after "20160228120000"
								// differs ("201603" vs "201602"), so it gets tag true and its own
								// month header.
								if (records.get(i).createTime.substring(0, 6).equals(records.get(i-1).createTime.substring(0, 6))) {
									records.get(i).tag = false;
								} else {
									records.get(i).tag = true;
								}
							} else {
								records.get(i).tag = true;
							}
						}
						break;
					case "9110":
						noDataLayout.setVisibility(View.VISIBLE);
						records.clear();
						break;
					case "9108":
						noDataLayout.setVisibility(View.VISIBLE);
						records.clear();
						Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
						break;
					default:
						noDataLayout.setVisibility(View.VISIBLE);
						records.clear();
						Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
						break;
				}
				// After a reload the page counter returns to 1, so the next pull-up asks for page
				// 2. The footer is re-enabled in case an earlier page had reported no more data.
				pageIndex = 1;
				progressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(true);
				break;
			case 2:
				SdkLogger.debug("spent_record",msg.obj.toString());
				JsonParser parser1 = new JsonParser();
				try {
					stream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					SdkLogger.error(e.getLocalizedMessage(), e);
				}
				response = (AccountDetailResponse) parser1.parse(stream, AccountDetailResponse.class);
				if ("200".equals(response.code)) {
					SdkLogger.debug("赠送记录", response.message);
					accountDetails = response.AccountDetail;
					if (accountDetails != null) {
						for(int i = 0; i < accountDetails.size(); i ++) {
							records.add(accountDetails.get(i));
						}
					}
					// Tags are recomputed over the whole list, not only the new page. Otherwise
					// the first appended record would always show a header, even when it falls in
					// the same month as the last record of the previous page.
					for(int i = 0; i < records.size(); i ++) {
						if (i != 0) {
							if (records.get(i).createTime.substring(0, 6).equals(records.get(i-1).createTime.substring(0, 6))) {
								records.get(i).tag = false;
							} else {
								records.get(i).tag = true;
							}
						} else {
							records.get(i).tag = true;
						}
					}
					adapter.notifyDataSetChanged();
					refreshListView.onPullUpRefreshComplete();
					// Only the exact value "F" turns off further loading. Any other value,
					// including null, leaves the footer able to load again.
					if ("F".equals(response.has_next_page)) {
						hasMoreData = false;
						refreshListView.setHasMoreData(hasMoreData);
					}
				} else {
					// A failed page reply undoes the pre-increment made in queryRecords, so the
					// next pull-up asks for the same page again. The guard keeps the counter from
					// going below zero.
					if(pageIndex > 0){
						pageIndex--;
					}
					refreshListView.onPullUpRefreshComplete();
				}
				break;
			case 9999:
				// pageIndex was only incremented for a next-page request, so it is only rolled
				// back when the last gesture was a pull-up.
				if(loadMode == 2){
					if(pageIndex > 0){
						pageIndex--;	
						}
				}
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				Toast.makeText(context, "网络失败", Toast.LENGTH_SHORT).show();
				break;
			case 9998:
				if(loadMode == 2){
					if(pageIndex > 0){
						pageIndex--;	
						}
				}
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				break;
			// Any other message code is treated as an empty result.
			default:
				noDataLayout.setVisibility(View.VISIBLE);
				records.clear();
				Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * The page size is fixed at "20", the sign type at MD5 and the channel at "1". The fragment
	 * starts in first-page mode on page 1.
	 */
	public RechargeRecordFragment(Context context, String passId) {
		super(context, passId);
		firstPage = "1";
		pageIndex = 1;
		pageSize = "20";
		channel = "1";
		signType = "MD5";
		loadMode = 1;
	}
	
	@Override
	public View createView() {
		// Layouts and view ids are looked up by name through ResourceUtil rather than through
		// generated resource constants.
		rootView = View.inflate(context, ResourceUtil.getLayout(context, "fragment_account_detail"), null);		
		refreshListView = (PullToRefreshListView) rootView.findViewById(ResourceUtil.getId(context, "pf_lv_account_detail"));
		progressBar = (ProgressBar) rootView.findViewById(ResourceUtil.getId(context, "iv_progress_bar"));
		noDataLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId(context, "rl_no_data"));
		accountDetails = new ArrayList<AccountDetailItem>();
		records = new ArrayList<AccountDetailItem>();
		
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setScrollLoadEnabled(true);
		listview = (ListView) refreshListView.getRefreshableView();
		listview.setDivider(null);
		
		FooterLoadingLayout mFooterLoadingLayout = (FooterLoadingLayout) refreshListView.getFooterLoadingLayout();
		mFooterLoadingLayout.setNoMoreDataText("无更多充值记录");
		// The pull-down path clears both spinner flags, so only the list's own refresh header
		// shows while the first page loads. The pull-up path reuses whatever autoRefresh was last
		// set to.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				noDataLayout.setVisibility(View.GONE);
				loadMode = 1;
				autoRefresh = false;
				showLoading = false;
				SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				String currentDate = sdfFormat.format(new Date(System.currentTimeMillis()));
				queryRecords("20151201000000", loadMode, autoRefresh);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMode = 2;
				queryRecords(accountNo, loadMode, autoRefresh);
			}
		});	
		adapter = new RecordAdapter();
		listview.setAdapter(adapter);
		return rootView;
	}
	
	public void queryRecords(String accountNo, int loadMode, boolean autoRefresh) {
		// A first-page request always asks for page "1" of "20" records and does not touch
		// pageIndex. The spinner shows when either autoRefresh or showLoading is set, and the list
		// scrolls back to the top.
		if (loadMode == 1) {
			if (autoRefresh) {
				noDataLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
			if (showLoading) {
				noDataLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
			request = new GiveRecordsRequestParams(passId, "1", "20", accountNo, null, signType, null,channel);
			listview.setSelection(0);
		} else if (loadMode == 2) {
			// Both branches pre-increment pageIndex before building the request. Starting from 1
			// after a reload, the first pull-up requests "2". The handler decrements it again if
			// that request fails.
			if (autoRefresh) {
				request = new GiveRecordsRequestParams(passId, String.valueOf(++pageIndex),
						pageSize, accountNo, null,signType, null,channel);
			} else {
				request = new GiveRecordsRequestParams(passId, String.valueOf(++pageIndex),
						pageSize, "20151201000000", null,signType, null,channel);
			}
		} 
		String requestUrl = PayPreferences.getUrlHost(context) + "/query/queryRecord.do";
		// The signature is computed over the request fields as a map with the tertiary key. The
		// same request and signature are then serialised to XML and posted as the form field
		// "xml".
		final String sign = SignUtils.sign(BeanMapper.toMap(request), ConfigKeys.getTertiaryKey());
		SdkLogger.debug("spend______record", "xml=" + XmlBuilder.build(request, sign));
		try {
			HttpRequester.send("xml=" + XmlBuilder.build(request, sign), requestUrl, loadMode, handler);
		} catch (PayRequestException e) {
			// A send failure is only logged here, with no toast shown.
			SdkLogger.error(e.getLocalizedMessage(), e);
		}
	}
	
	@Override
	public void loadData(String accountNo, String userId) {
		this.accountNo = accountNo;
		this.userId = userId;
		autoRefresh = false;
		showLoading = true;
		queryRecords(accountNo, 1, false);
	}
	
	/**
	 * Reads the fragment's shared records list directly, so handler changes appear after
	 * notifyDataSetChanged. getItem and getItemId both return the position rather than the record.
	 */
	public final class RecordAdapter extends BaseAdapter {
		private View itemView;
		private ViewHolder holder;

		final class ViewHolder {
			public TextView textDate;
			public TextView textTime;
			public TextView textCount;
			public TextView textSource;
			public TextView textMoney;
			public TextView textStatus;
			public TextView textYearMonth;
			public LinearLayout layoutMonthTitle;
		}

		public int getCount() {
			return records.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as its tag, so the findViewById
			// lookups only happen for newly inflated rows.
			if (convertView != null) {
				itemView = convertView;
				holder = (ViewHolder) itemView.getTag();
			} else {
				itemView = View.inflate(context, ResourceUtil.getLayout(context, "item_recharge_record"), null);
				holder = new ViewHolder();
				holder.textDate = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_date"));
				holder.textTime = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_time"));
				holder.textCount = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_recharge_count"));
				holder.textSource = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_recharge_source"));
				holder.textMoney = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_money"));
				holder.textStatus = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_recharge_status"));
				holder.textYearMonth = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_year_month"));
				holder.layoutMonthTitle = (LinearLayout) itemView.findViewById(ResourceUtil.getId(context, "ll_month_title"));
				itemView.setTag(holder);
			}
			
			// The header text comes from the first six characters of createTime. For example,
			// "201603…" is shown as "2016年03月".
			if (records.get(position).tag) {
				holder.layoutMonthTitle.setVisibility(View.VISIBLE);
				holder.textYearMonth.setText(records.get(position).createTime.substring(0,4)+"年"+records.get(position).createTime.substring(4,6)+"月");
			} else {
				holder.layoutMonthTitle.setVisibility(View.GONE);
			}
			
			SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String currentDate = sdfFormat.format(new Date(System.currentTimeMillis()));
			// Compares the yyyyMMdd part of the device clock with the record. A match shows the
			// today label, and any other day shows "MM-dd", so "20160315…" becomes "03-15".
			if (currentDate.substring(0, 8).equals(records.get(position).createTime.substring(0, 8))) {
				holder.textDate.setText("今日");
			} else {
				holder.textDate.setText(records.get(position).createTime.substring(4,6)+"-"+records.get(position).createTime.substring(6,8));
			}
			
			// Characters 8 to 12 of createTime give HH:mm, so "…0930…" shows as "09:30".
			holder.textTime.setText(records.get(position).createTime.substring(8,10)+":"+records.get(position).createTime.substring(10,12));
			if (records.get(position).miguPrice != null) {
				holder.textCount.setText("+"+records.get(position).miguPrice+"个");
			} else {
				holder.textCount.setText("+0个");
			}
			
			// payType "6" takes its label from otherType. Other payType values are labelled
			// directly. An unmatched code skips setText and leaves the row's current text in
			// place.
			if (records.get(position).payType.equals("6")) {
				switch (records.get(position).otherType) {
					case "0": holder.textSource.setText("未选择");
						break;
					case "1": holder.textSource.setText("和包充值");
						break;
					case "2": holder.textSource.setText("支付宝充值");
						break;
					case "3": holder.textSource.setText("财付通充值");
						break;
					case "4": holder.textSource.setText("微信充值");
						break;
					case "5": holder.textSource.setText("银联充值");
						break;
					case "6": holder.textSource.setText("银行充值");
						break;
					default:
						break;
				}
			} else {
				switch (records.get(position).payType) {
					case "1": holder.textSource.setText("综合充值");
						break;
					case "2": holder.textSource.setText("咪咕币充值");
						break;
					case "3": holder.textSource.setText("话费充值");
						break;
					case "4": holder.textSource.setText("电子支付卡充值");
						break;
					case "5": holder.textSource.setText("实体充值卡充值");
						break;
					case "7": holder.textSource.setText("未选择支付方式");
						break;
					default:
						break;
				}
			}
			// totalPrice is parsed as a double and divided by 100. For example, "1050" is shown as
			// "¥ 10.5元".
			holder.textMoney.setText("¥ "+Double.parseDouble(records.get(position).totalPrice)/100 +"元");
			// Each known orderResult sets the status label and the text colours of the status,
			// count and money fields together. The default case changes none of them, so a
			// recycled row keeps its earlier text and colours.
			switch (records.get(position).orderResult) {
				case "0": holder.textStatus.setText("充值成功");
						holder.textStatus.setTextColor(Color.parseColor("#3a3a3a"));
						holder.textCount.setTextColor(Color.parseColor("#3a3a3a"));
						holder.textMoney.setTextColor(Color.parseColor("#3a3a3a"));
					break;
				case "1": holder.textStatus.setText("充值失败");
						holder.textStatus.setTextColor(Color.parseColor("#ea2525"));
						holder.textCount.setTextColor(Color.parseColor("#a4a4a4"));
						holder.textMoney.setTextColor(Color.parseColor("#a4a4a4"));
					break;
				case "2": holder.textStatus.setText("充值中");
						holder.textStatus.setTextColor(Color.parseColor("#3f9e00"));
						holder.textCount.setTextColor(Color.parseColor("#3a3a3a"));
						holder.textMoney.setTextColor(Color.parseColor("#3a3a3a"));
					break;
				case "3": holder.textStatus.setText("订单关闭");
						holder.textStatus.setTextColor(Color.parseColor("#a4a4a4"));
						holder.textCount.setTextColor(Color.parseColor("#3a3a3a"));
						holder.textMoney.setTextColor(Color.parseColor("#3a3a3a"));
					break;
	
				default:
					break;
			}
			return itemView;
		}
	}
	
}
