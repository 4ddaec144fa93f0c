/*
 * Shows the user's monthly subscriptions in a pull-to-refresh list, loaded from a server request
 * and filled into an inner adapter. getMyMonthlyPayment starts the request when the view is
 * created and again on each swipe. It parses the "resultInfo" and "monthSubscribeList" fields of
 * the JSON reply and hands a non-empty list to the adapter. The adapter is also the list's click
 * and long-click listener. A tap opens a web details page for the item's catalog id, and a long
 * press on an active subscription asks for confirmation, sends an unsubscribe request and, on
 * success, marks that row as cancelled in place.
 */
package com.obletec.cmlearning.ui.consumption;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.MonthSubscribeInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.CMWebViewActivity;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

/**
 * These view fields are assigned in initUI, so the request callbacks below rely on onViewCreated
 * having run initUI before getMyMonthlyPayment.
 */
public class MyMonthlyPaymentFragment extends AbstractFragment {
	private SwipeRefreshLayout mSwipyRefreshLayout;
	private ListView mLvConsumption;
	private MyMonthlyPaymentAdapter myMonthlyPaymentAdapter;
	private TextView mTvEmptyView;
	private GifTextView mGifImageView;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflating with a null parent means the layout's root layout parameters are not resolved
		// against the container.
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_monthly_payment, null);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		// Loads once right away so the list fills without the user having to swipe.
		getMyMonthlyPayment();
	}

	private void initUI(View view){
		mSwipyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
		mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getMyMonthlyPayment();
			}
		});
		mLvConsumption = (ListView) view.findViewById(R.id.lv_my_consumption);
		mTvEmptyView = (TextView) view.findViewById(R.id.tv_emptyview);
		// Initial loading state: the animated GIF placeholder is visible and the text empty view
		// is hidden; the request callbacks swap them once a reply or failure arrives.
		mTvEmptyView.setVisibility(View.GONE);
		mGifImageView = (GifTextView) view.findViewById(R.id.gif_emptyview);
		mGifImageView.setVisibility(View.VISIBLE);
		// Whenever the adapter reports zero rows, the list shows this frame, which holds both
		// placeholders.
		mLvConsumption.setEmptyView(view.findViewById(R.id.flyt_emptyview));
		myMonthlyPaymentAdapter = new MyMonthlyPaymentAdapter();
		mLvConsumption.setAdapter(myMonthlyPaymentAdapter);
		// One object is the data source and both click listeners, so the position passed to each
		// handler indexes the same mOrderInfos list.
		mLvConsumption.setOnItemLongClickListener(myMonthlyPaymentAdapter);
		mLvConsumption.setOnItemClickListener(myMonthlyPaymentAdapter);
	}

	private void getMyMonthlyPayment(){
		// The spinner is shown for the initial load and for swipe-triggered reloads alike.
		mSwipyRefreshLayout.setRefreshing(true);
		CMRequestManager.getMonthlyPayment(new CMCallback(){
			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				// On a network failure the GIF gives way to the text message and the spinner
				// stops; the view changes are posted through runOnUiThreadWithStateCheck.
				runOnUiThreadWithStateCheck(new Runnable() {
					@Override
					public void run() {
						mTvEmptyView.setVisibility(View.VISIBLE);
						mGifImageView.setVisibility(View.GONE);
						mSwipyRefreshLayout.setRefreshing(false);
					}
				});
			}

			@Override
			public void onResponse(final String strResult) {
				runOnUiThreadWithStateCheck(new Runnable() {
					@Override
					public void run() {
						// Any reply replaces the GIF with the text message; with rows present the
						// list hides the whole empty frame anyway.
						mTvEmptyView.setVisibility(View.VISIBLE);
						mGifImageView.setVisibility(View.GONE);
						try {
							JSONObject object = new JSONObject(strResult);
							Result.ResultInfo resultInfo = GsonUtil.fromJson(object.optString("resultInfo"), new TypeToken<Result.ResultInfo>() {
							}.getType());
							// resultInfo comes from the "resultInfo" field; if that field is
							// absent, it is handled as a non-OK result.
							if(resultInfo != null && resultInfo.isResultOK()){
								final List<MonthSubscribeInfo>  orderInfos = GsonUtil.fromJson(object.optString("monthSubscribeList"), new TypeToken<List<MonthSubscribeInfo>>() {
								}.getType());

								// A missing or empty list leaves the adapter's previous rows
								// untouched; only a non-empty list replaces them.
								if (orderInfos != null && orderInfos.size() > 0) {
									runOnUiThreadWithStateCheck(new Runnable() {
										@Override
										public void run() {
											mTvEmptyView.setVisibility(View.GONE);
											myMonthlyPaymentAdapter.setData(orderInfos);
										}
									});
								}
								mSwipyRefreshLayout.setRefreshing(false);
							}else{
								mSwipyRefreshLayout.setRefreshing(false);
								// No toast appears when the reply carried no resultInfo.
								if (resultInfo != null) {
									UIUtils.showLongToast(resultInfo.getResultMsg());
								}
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON is only logged, with the raw text as
							// the log message.
							LogUtil.e(strResult, e);
						}
					}
				});
			}
		});
	}

	private class MyMonthlyPaymentAdapter extends BaseAdapter implements AdapterView.OnItemLongClickListener ,AdapterView.OnItemClickListener{
		/**
		 * Starts empty so getCount returns 0 before any data arrives; setData swaps in the
		 * caller's list reference.
		 */
		List<MonthSubscribeInfo> mOrderInfos = new ArrayList<>();

		public void setData(List<MonthSubscribeInfo> orderInfos) {
			mOrderInfos = orderInfos;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mOrderInfos.size();
		}

		@Override
		public MonthSubscribeInfo getItem(int position) {
			return mOrderInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// View-holder reuse: the four text views are looked up once per inflated row and read
			// back from the tag when a row is recycled.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_monthly_payment, null);
				viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tvPurchaseTime = (TextView) convertView.findViewById(R.id.tv_purchase_time);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MonthSubscribeInfo orderInfo=getItem(position);
			viewHolder.tvName.setText(orderInfo.getMonthName());
			viewHolder.tvPurchaseTime.setText(orderInfo.getSubscribedate());

			String status=orderInfo.getStatus();
			StringBuilder statusString=new StringBuilder();
			// Status "1" is the state that allows unsubscribing, "9" is what a successful
			// unsubscribe sets and appends the unsubscribe date in brackets, and any other value
			// shows the failure text.
			if (status.equals("1")){
				statusString.append("已包月");
			}else if(status.equals("9")){
				statusString.append("已退订 【").append(orderInfo.getUnsubscribedate()).append("退订】");
			}else{
				statusString.append("订购失败");
			}
			viewHolder.tvStatus.setText(statusString.toString());

			// The fee string is divided by 100 before formatting, so "1500" becomes 15.0 and is
			// shown as "15.00" per month.
			float infoFee=Float.parseFloat(orderInfo.getInfofee())/100F;
			DecimalFormat decimalFormat=new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
			viewHolder.tvPrice.setText("￥"+decimalFormat.format(infoFee)+"/月");

			return convertView;
		}

		class ViewHolder {
			TextView tvName;
			TextView tvPrice;
			TextView tvPurchaseTime;
			TextView tvStatus;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final MonthSubscribeInfo item = getItem(position);
			boolean consumed = false;
			// Only rows with status "1" open the dialog and consume the long press; returning
			// false for other rows leaves the press unhandled.
			if (item.getStatus().equals("1")) {
				showDeleteLessonDialog(item);
				consumed = true;
			}
			return consumed;
		}

		private void showDeleteLessonDialog(final MonthSubscribeInfo item) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("包月退订");
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog stays up until one of the two callbacks below dismisses
					// it.
					showProgressDialog("正在退出");
					CMRequestManager.unMonthSubscribe(item.getCatlogId(), new CMCallback() {
						@Override
						public void onResponse(String strResult) {
							dismissProgressDialog();
							Type type = new TypeToken<Result<?>>() {}.getType();
							Result<?> result = GsonUtil.fromJson(strResult, type);
							Result.ResultInfo resultInfo = result.getResultInfo();
							if (resultInfo.isResultOK()) {
								// The row is updated locally instead of reloading the list: status
								// "9" makes getView show the cancelled text with today's date and
								// makes later long presses on it do nothing.
								item.setStatus("9");
								Calendar c=Calendar.getInstance();
								// Calendar.MONTH is zero-based
								item.setUnsubscribedate(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH));
								// The data change is announced on the UI thread, where the list
								// reads the adapter.
								runOnUiThreadWithStateCheck(new Runnable() {
									@Override
									public void run() {
										notifyDataSetChanged();
									}
								});
							} else {
								UIUtils.showShortToast(resultInfo.getResultMsg());
							}
						}

						@Override
						public void onFailure(Request request, IOException e) {
							super.onFailure(request, e);
							dismissProgressDialog();
						}
					});
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MonthSubscribeInfo item=getItem(position);
			// Opens the details page in the in-app web view, passing the item's catalog id as the
			// nid query parameter.
			CMWebViewActivity.showCMWebViewActivity(mContext,"http://m.learning.example/client/p/month_details.jsp?nid="+item.getCatlogId());
		}
	}
}
