/*
 * Shows a user's paged consumption records in a pull-to-refresh list. createView builds the views
 * and the shared records list and wires pull-down to reload the first page and pull-up to ask for
 * the next one. loadRecords signs a GiveRecordsRequestParams into XML and sends it with the load
 * mode as the reply's message code. messageHandler parses the JSON reply, replaces (mode 1) or
 * extends (mode 2) the records, and marks the first record of each month so the adapter draws a
 * month header. createView must run before loadData, since loading uses the views and list it
 * creates.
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

/**
 * 根据user passId 请求查询消费记录
 **/
public final class SpendRecordFragment extends BasePager{

	/**
	 * The list the adapter shows. It is created in createView, and only messageHandler clears or
	 * extends it.
	 */
	List<AccountDetailItem> records;
	SpendRecordAdapter adapter;
	String queryTime;
	/**
	 * Page sent on every mode-1 load, while pageNumber is reset to 1 after each mode-1 reply.
	 */
	private final String initialPage = "1";
	/**
	 * Last page requested. Pull-up raises it before sending, and a failed pull-up lowers it again
	 * (never below 0), so the next pull-up asks for the same page.
	 */
	int pageNumber = 1;
	private final String pageSize="20";//分页参数
	private String channel = "2";//渠道号
	private String digestAlg = "MD5";
	private String orderNo;

	/**
	 * list load mode: 1.initial/pullDown 2.pullUp
	 */
	int loadMode = 1;
	/**
	 * Rebuilt for mode 1 and mode 2; for any other mode, loadRecords resends the previous request.
	 */
	private GiveRecordsRequestParams request;
	List<AccountDetailItem> fetchedRecords;
	AccountDetailResponse response;
	private ListView listView;
	PullToRefreshListView refreshListView;
	private View contentView;
	ProgressBar progressBar;
	RelativeLayout noDataLayout;
	/**
	 * In mode 1, true shows the progress bar. In mode 2, true uses the passed query time instead
	 * of the fixed start timestamp. Pull-down and loadData both set it to false.
	 */
	boolean refreshOnStart;
	/**
	 * if need show progressBar before load data 
	 */
	boolean progressOnLoad;

	/**
	 * Replies arrive with what equal to the load mode (1 or 2), and failures arrive as 9999 or
	 * 9998.
	 */
	private Handler messageHandler = new Handler() {
		private InputStream inputStream;
		// Only ever set to false; a mode-1 reply re-enables load-more by passing true directly.
		private boolean hasMoreData;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress bar is hidden for every message, whatever the outcome.
			progressBar.setVisibility(View.GONE);

			switch (msg.what) {
			// 第一次或下拉刷新的加载
			case 1:
				SdkLogger.debug("spent_record", msg.obj.toString());
				new JsonParser();
				try {
					inputStream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					SdkLogger.error(e.getLocalizedMessage(),e);
				}
				// The parsed response is kept in a field, so the outer default branch shows the
				// message of the last parsed response.
				response = (AccountDetailResponse) JsonParser.parse(inputStream, AccountDetailResponse.class);
				// Only "200" fills the list. "9110", "9108" and any other code empty it and show
				// the no-data layout, with a toast for every code except "9110".
				switch (response.code) {
				case "200":

					SdkLogger.debug("赠送记录", response.message);
					// 返回码代表成功，取出消费列表AccountDetail部分。
					fetchedRecords = response.AccountDetail;
					// The list is cleared even on success, so a mode-1 reply always replaces the
					// records rather than adding to them.
					records.clear();
					if (fetchedRecords != null) {
						noDataLayout.setVisibility(View.GONE);
						for (int i = 0; i < fetchedRecords.size(); i++) {
							records.add(fetchedRecords.get(i));
						}
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
						records.clear();
					}

					// The first six characters of createTime decide the month, so each createTime
					// needs at least six characters. If three records start with A, A and B, their
					// tags become true, false and true, and headers appear above the first and
					// third rows.
					for (int i = 0;i < records.size();i++) {// 对集合进行判断，相同的月份只显示一次title，切换月份时显示title
						if (i == 0) { 
							records.get(i).tag = true; //第一个数据总是要显示
						} else {
							String month = records.get(i).createTime.substring(0, 6);
							String lastMonth = records.get(i - 1).createTime.substring(0, 6);
							if (month.equals(lastMonth)) { //如果月份一样，title不显示
								records.get(i).tag = false;
								
							} else { //月份改变，title显示一次
								records.get(i).tag = true;
							}
						}
					}

					break;

				case "9110": // 无消费记录
					noDataLayout.setVisibility(View.VISIBLE);
					records.clear();
					break;
				case "9108":
					noDataLayout.setVisibility(View.VISIBLE);
					records.clear();
					Toast.makeText(context, "message" + response.code + "____" + "message=" + response.message, Toast.LENGTH_SHORT).show();
					break;
				default:
					noDataLayout.setVisibility(View.VISIBLE);
					records.clear();
					Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
					break;
				}
				
				// Reset after every mode-1 reply, successful or not, so the next pull-up requests
				// page 2.
				pageNumber = 1; //默认加载的页数都从第一页开始
				progressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged(); //通知listView更新
				refreshListView.onPullDownRefreshComplete(); //更新完毕
				refreshListView.onPullUpRefreshComplete();
				// 首次更新或下拉刷新setHasMoreData(true)
				refreshListView.setHasMoreData(true);

				break;
			// 上拉加载更多列表
			case 2:
				SdkLogger.debug("spent_record", msg.obj.toString());
				new JsonParser();
				try {
					inputStream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					SdkLogger.error(e.getLocalizedMessage(),e);
				}
				response = (AccountDetailResponse) JsonParser.parse(inputStream, AccountDetailResponse.class);
				// The page is appended, and tags are recomputed over the whole list, because the
				// first new record may belong to the same month as the last record of the previous
				// page.
				if ("200".equals(response.code)) {
					SdkLogger.debug("赠送记录", response.message);
					{
						fetchedRecords = response.AccountDetail; //取出本页的消费集合

						if (fetchedRecords != null) {
							for (int i = 0; i < fetchedRecords.size(); i++) {
								records.add(fetchedRecords.get(i)); //追加所加载页的每条数据
							}
						}
						
						
						for (int i = 0; i < records.size(); i++) { // 对集合进行判断，相同的月份只显示一次title，切换月份时显示title
							if (i == 0)  
								records.get(i).tag = true;
							else {
								String month = records.get(i).createTime.substring(0, 6);
								String lastMonth = records.get(i - 1).createTime.substring(0, 6);
								if (month.equals(lastMonth)) {
									records.get(i).tag = false;
								} else {
									records.get(i).tag = true;
								}
							}
						}

						adapter.notifyDataSetChanged();
						refreshListView.onPullUpRefreshComplete();
						// 根据has_next_page值判断是否还有更多数据
						if ("F".equals(response.has_next_page)) {//已经到最后一页了
							hasMoreData = false;
							refreshListView.setHasMoreData(hasMoreData);
						}
					}
				} else {
					// Rolling back the page makes the next pull-up retry it. Unlike mode 1, the
					// records already shown are kept.
					if (pageNumber > 0) {
						pageNumber--;
					}
					refreshListView.onPullUpRefreshComplete();
				}

				break;
			case 9999:
				//网络错误
				if (loadMode == 2) {
					if (pageNumber > 0) {
						pageNumber--;
					}
				}
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				Toast.makeText(context, "网络失败", Toast.LENGTH_SHORT).show();
				break;
			case 9998: 
				// 系统错误
				if (loadMode == 2) {
					if (pageNumber > 0) {
						pageNumber--;
					}

				}
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				break;
			// Any other message code empties the list and shows the last parsed response's
			// message.
			default:
				noDataLayout.setVisibility(View.VISIBLE);
				records.clear();
				Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	public SpendRecordFragment(Context context, String passId) {
		super(context, passId);
	}

	@Override
	public View createView() {
		// records and fetchedRecords are created here, so messageHandler and the adapter depend on
		// this having run.
		contentView = View.inflate(context, ResourceUtil.getLayoutId(context, "fragment_account_detail"), null);// 数据显示样式
		refreshListView = (PullToRefreshListView) contentView.findViewById(ResourceUtil.getId(context, "pf_lv_account_detail"));
		progressBar = (ProgressBar) contentView.findViewById(ResourceUtil.getId(context, "iv_progress_bar"));
		noDataLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getId(context, "rl_no_data"));

			fetchedRecords = new ArrayList<>();
			records = new ArrayList<>();
			// 开启刷新和加载更多
			refreshListView.setPullRefreshEnabled(true);
			refreshListView.setScrollLoadEnabled(true);
			listView = refreshListView.getRefreshableView();
			listView.setDivider(null);

			// 设置加载更多显示内容
			FooterLoadingLayout loadingLayout = (FooterLoadingLayout) refreshListView.getFooterLoadingLayout();
			loadingLayout.setNoMoreDataText("无更多消费记录");

			// 下拉刷新
			refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 重新加载数据
					noDataLayout.setVisibility(View.GONE);
					// Clearing both flags keeps loadRecords from showing the progress bar, since
					// the pull indicator is already visible. Pull-down always queries from the
					// fixed start timestamp.
					loadMode = 1; 
					refreshOnStart = false;
					progressOnLoad = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					String queryTime = sdf.format(new Date(System.currentTimeMillis()));
					loadRecords("20151201000000",loadMode,refreshOnStart);
				}

				// 上拉加载更多
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 从集合加载更多数据
					loadMode = 2;
					// Passes the queryTime field stored by loadData, which loadRecords uses only
					// when refreshOnStart is true.
					loadRecords(queryTime,loadMode,refreshOnStart);
				}

			});

			// 适配器
			adapter = new SpendRecordAdapter();
			// 将适配器设置给listview
			listView.setAdapter(adapter);

		return contentView;
	}

	/**
	 * 根据查询日期、模式、设置参数
	 * @param queryDate 查询日期
	 * @param mode 查询模式（下拉刷新/上拉加载更多）
	 * @param refreshOnLoad 是否使用传入的查询日期
	 */
	public void loadRecords(String queryDate, int mode , boolean refreshOnLoad) {
		// Mode 1 shows the progress bar when either flag is set, always asks for initialPage and
		// scrolls to the top. Mode 2 raises pageNumber before building the request. The request
		// map is signed with the tertiary key, and the XML is sent as "xml=" + body with the mode
		// as the reply code. A send failure is only logged, and nothing is posted to
		// messageHandler.
		if(mode == 1){//下拉刷新
			if(refreshOnLoad){
				noDataLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
			if(progressOnLoad){
				noDataLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		
		//初始化request 下拉刷新默认查询第一页
		request = new GiveRecordsRequestParams(passId,initialPage,pageSize,queryDate,null,digestAlg,null,channel);
		listView.setSelection(0);
		}
		else if(mode == 2) {//上拉加载更多
			//加载下一页，refreshOnLoad时用传入的时间，否则固定用20151201000000
			if (refreshOnLoad) {//根据不同的标记加载指定时间
				// The pre-increment means that after page 1 the request asks for page "2".
				request = new GiveRecordsRequestParams(passId,(++pageNumber)+"",pageSize,queryDate,null,digestAlg,null,channel);
			} else {
				request = new GiveRecordsRequestParams(passId,(++pageNumber)+"",pageSize,"20151201000000",null,digestAlg,null,channel);
			}
		}
		
		// 加载对应页的消费记录
		String url = PayPreferences.getUrlHost(context) + "/query/queryRecord.do";
		// 签名
		String signXml = SignUtils.sign(BeanMapper.toMap(request), ConfigKeys.getTertiaryKey());
		String xmlStr = XmlBuilder.build(request, signXml);
		SdkLogger.debug("spend______record", "xml=" + xmlStr);
		// 连接网络，发送请求，获取数据
		try {
			// Passing mode as the message code routes the reply to case 1 or case 2 of
			// messageHandler.
			HttpRequester.send("xml=" + XmlBuilder.build(request, signXml), url, mode, messageHandler);
		} catch (PayRequestException e) {
			SdkLogger.error(e.getLocalizedMessage(),e);
		}
				
	}

	/**
	 * getItem and getItemId both return the position, not the record; getView reads records
	 * directly.
	 */
	public final class SpendRecordAdapter extends BaseAdapter {//适配器
		private View itemView;
		private ViewHolder holder;
		@Override
		public int getCount() {
			
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a new
			// row is inflated.
			if (convertView != null) { // 旧的view不为空，则复用旧的view，不再创建新的view
				itemView = convertView;
				holder = (ViewHolder) itemView.getTag();
			} else {
				itemView = View.inflate(context, ResourceUtil.getLayoutId(context, "item_spend_record"), null);// 数据显示样式
				holder = new ViewHolder();
				holder.date = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_date"));// 初始化日期
				holder.time = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_time"));// 初始化时间
				holder.spendCount = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_spend_count"));// 初始化信息
				holder.spendSource = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_spend_source"));// 初始化来源信息

				holder.payCondition = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_pay_condition"));// 初始化支付信息
				holder.yearMonth = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_year_month"));// 初始化日期标题
				holder.monthTitle = (LinearLayout) itemView.findViewById(ResourceUtil.getId(context, "ll_month_title"));// 显示一次标题

				itemView.setTag(holder); // 将holder存储在itemView中
			}
			
			// 显示标题
			if (records.get(position).tag) { // 如果是该月的第一个item
				holder.monthTitle.setVisibility(View.VISIBLE);
				holder.yearMonth.setText(records.get(position).createTime.substring(0, 4) + "年" + records.get(position).createTime.substring(4, 6)
						+ "月");
			} else {
				holder.monthTitle.setVisibility(View.GONE);
			}

			// 当前时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String countTime = sdf.format(new Date(System.currentTimeMillis()));

			// 显示日期
			if (countTime.substring(0, 8).equals(records.get(position).createTime.substring(0, 8))) {
				holder.date.setText("今日");
			} else {
				holder.date.setText(records.get(position).createTime.substring(4, 6) + "-" + records.get(position).createTime.substring(6, 8));
			}

			// 显示时间
			holder.time.setText(records.get(position).createTime.substring(8, 10) + ":" + records.get(position).createTime.substring(10, 12));
			holder.spendCount.setText("-" + records.get(position).miguPrice + "个");

			holder.spendSource.setText(records.get(position).producatInfo);

			// "0" to "3" set the status text and colors. Any other value leaves the text and
			// colors that a recycled row already had.
			switch (records.get(position).orderResult) {
			case "0":
				holder.payCondition.setText("支付成功");
				holder.payCondition.setTextColor(Color.parseColor("#3a3a3a"));
				holder.spendCount.setTextColor(Color.parseColor("#3a3a3a"));
				break;
			case "1":
				holder.payCondition.setText("支付失败");
				holder.payCondition.setTextColor(Color.parseColor("#ea2525"));
				holder.spendCount.setTextColor(Color.parseColor("#a4a4a4"));
				break;
			case "2":
				holder.payCondition.setText("支付中");
				holder.payCondition.setTextColor(Color.parseColor("#3f9e00"));
				holder.spendCount.setTextColor(Color.parseColor("#3a3a3a"));
				break;
			case "3":
				holder.payCondition.setText("订单关闭");
				holder.payCondition.setTextColor(Color.parseColor("#a4a4a4"));
				holder.spendCount.setTextColor(Color.parseColor("#3a3a3a"));
				break;
			default:
				
				break;
			}

			return itemView;

		}

		final class ViewHolder {// 消费记录的每个item显示的信息
			public TextView yearMonth;// 年月标题
			public TextView date;// item中显示日期的地方
			public TextView time;// item中显示时间的地方
			public TextView spendCount;// item中显示消费数量的地方
			public TextView spendSource;// item中显示消费来源
			public TextView payCondition;// item中支付状态
			public LinearLayout monthTitle;// 显示一次标题
		}
	}

	/**
	 * loadRecords runs before the fields below are set. This first load therefore sees the earlier
	 * progressOnLoad and refreshOnStart values, and the new values apply only to later loads.
	 */
	@Override
	public void loadData(String loadTime,String orderNo) {
		//加载第一页

		loadRecords(loadTime, 1 ,false);
		this.queryTime = loadTime;
		this.orderNo = orderNo;
		this.refreshOnStart = false;
		this.progressOnLoad = true; //刷新的过程中需要显示progressbar
		
	}
	

	
	
}
