/*
 * Lets a user search lessons by keyword, showing hot keywords and a saved search history while the
 * field is empty, and a paged result list once a search runs. Typing calls getAssociative for
 * suggestions. A search is started by the keyboard search action, a suggestion, a hot keyword, a
 * history row or a key passed at start-up; each of these calls search, which resets the page,
 * stores the key in history and requests page 1. Scrolling to the end of the list requests the
 * next page with the same key and filters and appends the rows. The price and live buttons in a
 * popup set the filter values sent with every request, and changing one reruns the search; the key
 * and page fields are shared by search, the load-more listener and the row highlighting.
 */
package com.obletec.cmlearning.ui.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.HotKeywordInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.ExpandListView;
import com.obletec.cmlearning.widget.FlowLayout;
import com.obletec.cmlearning.widget.LoadMoreListView;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonSearchActivity extends AbstractActivity {

	/**
	 * Besides tagging log lines, TAG also names the SharedPreferences file that holds the search
	 * history.
	 */
	public static final String TAG = LessonSearchActivity.class
			.getSimpleName();
	ImageButton mIbtnFilter;
	AutoCompleteTextView mEtSearch;
	SwipeRefreshLayout mSwipyRefreshLayout;
	LoadMoreListView mLvLesson;
	TextView mTvLessonCount;
	LessonAdapter mLessonAdapter;
	View mEmptyView;
	FlowLayout mFlowLayoutSearchKey;
	Button mBtnAllPrice, mBtnCharge, mBtnFree, mBtnAllLive, mBtnHasLive,
			mBtnNoLive, mBtnSelectPrice, mBtnSelectLive;
	LinearLayout mLlytCancel;
	ExpandListView mLvHistory;
	SearchHistoryAdapter mHistoryAdapter;
	/**
	 * Past search keys, most recent first, read directly by the history adapter and saved as JSON
	 * under "history" after every change.
	 */
	List<String> mHistories = new ArrayList<String>();
	View mViewPopupMenu;
	PopupWindow mPopupWindow;
	private View title;
	SharedPreferences mSharedPreferences;

	/**
	 * Page number of the last requested result page, starting at 1; load-more raises it before a
	 * request and lowers it again if the request fails.
	 */
	int page = 1;
	/**
	 * Text of the last search run, reused by load-more requests and by the red highlight in result
	 * rows; it is null until the first search sets it.
	 */
	String key = null;
	private View resultEmpty;

	/**
	 * Opens the screen with only a category id, which is used to request the hot keywords.
	 */
	public static void showLessonSearchActivity(Context context,
			String categoryId) {
		Intent intent = new Intent(context, LessonSearchActivity.class);
		intent.putExtra("categoryId", categoryId);
		context.startActivity(intent);
	}

	/**
	 * Also passes a key, so the screen searches for it at once; NEW_TASK is added when the context
	 * is not an activity, because starting an activity from a non-activity context needs that
	 * flag.
	 */
	public static void showLessonSearchActivity(Context context,
			String categoryId, String key) {
		Intent intent = new Intent(context, LessonSearchActivity.class);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("key", key);
		if (!(context instanceof Activity)
				&& !(context instanceof FragmentActivity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Uses the lesson category kept in the preference manager.
	 */
	public static void showLessonSearchActivity(Context context) {
		showLessonSearchActivity(context, CMPreferenceManager.getInstance()
				.getLessonCategory());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_search);
		// initUI must run first because the later steps use its views; initSharePreferences must
		// come before initParam, since the search there calls saveHistory, which writes through
		// mSharedPreferences.
		initUI();
		getHotKeywords();
		initSharePreferences();
		initParam();
	}

	private void initParam() {
		if (!TextUtils.isEmpty(getIntent().getStringExtra("key"))) {
			// The watcher is removed while the text is set from code, so afterTextChanged does not
			// request suggestions for it; it is added back after the search. The same pattern is
			// used for hot keywords, suggestions and history rows.
			mEtSearch.removeTextChangedListener(mTextWatcher);
			mEtSearch.setText(getIntent().getStringExtra("key"));
			mEtSearch.setSelection(mEtSearch.length());
			search(true);
			mEtSearch.addTextChangedListener(mTextWatcher);
		}
	}

	private void initSharePreferences() {
		mSharedPreferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		List<String> histories = (List<String>) GsonUtil.fromJson(
				mSharedPreferences.getString("history", null),
				new TypeToken<List<String>>() {
				}.getType());
		// A null result from the parse leaves the history list empty.
		if (histories != null) {
			mHistories.addAll(histories);
		}
		initHistories();
	}

	private void saveHistory(String history) {
		// An existing key is moved to the front, so the list never holds duplicates:
		// ["java","art"] plus "art" becomes ["art","java"].
		if (mHistories.contains(history)) {
			mHistories.remove(history);
		}
		mHistories.add(0, history);
		// commit writes the preference synchronously before returning.
		mSharedPreferences.edit()
				.putString("history", GsonUtil.toJson(mHistories)).commit();
	}

	private void removeHistory(String history) {
		mHistories.remove(history);
		mSharedPreferences.edit()
				.putString("history", GsonUtil.toJson(mHistories)).commit();
	}

	private void cleanHistory() {
		// A new list replaces the old one; the history adapter reads the field on each call, so it
		// sees the new list after a notify.
		mHistories = new ArrayList<String>();
		mSharedPreferences.edit()
				.putString("history", GsonUtil.toJson(mHistories)).commit();
	}

	private void initUI() {
		// The popup layout is inflated once and reused by every PopupWindow created later; all
		// filter buttons and the cancel area live inside it.
		mViewPopupMenu = LayoutInflater.from(mContext).inflate(
				R.layout.layout_search_popup_window, null);
		mBtnAllPrice = (Button) mViewPopupMenu.findViewById(R.id.btn_all_price);
		mBtnAllPrice.setOnClickListener(mOnClickListener);
		mBtnCharge = (Button) mViewPopupMenu.findViewById(R.id.btn_charge);
		mBtnCharge.setOnClickListener(mOnClickListener);
		mBtnFree = (Button) mViewPopupMenu.findViewById(R.id.btn_free);
		mBtnFree.setOnClickListener(mOnClickListener);
		mBtnAllLive = (Button) mViewPopupMenu.findViewById(R.id.btn_all_live);
		mBtnAllLive.setOnClickListener(mOnClickListener);
		mBtnHasLive = (Button) mViewPopupMenu.findViewById(R.id.btn_has_live);
		mBtnHasLive.setOnClickListener(mOnClickListener);
		mBtnNoLive = (Button) mViewPopupMenu.findViewById(R.id.btn_no_live);
		mBtnNoLive.setOnClickListener(mOnClickListener);
		mLlytCancel = (LinearLayout) mViewPopupMenu.findViewById(R.id.llyt_cancel);
		mLlytCancel.setOnClickListener(mOnClickListener);

		// Both filter groups start on their "all" button, which maps to the request value -1.
		mBtnSelectPrice = mBtnAllPrice;
		mBtnSelectPrice.setSelected(true);
		mBtnSelectLive = mBtnAllLive;
		mBtnSelectLive.setSelected(true);

		title = findViewById(R.id.rlyt_toolbar);

		mIbtnFilter = (ImageButton) findViewById(R.id.ibtn_filter);
		mIbtnFilter.setOnClickListener(mOnClickListener);
		mEtSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
		mEtSearch.addTextChangedListener(mTextWatcher);
		mEtSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							search(true);
						}
						// Returning false lets the default editor action handling run as well.
						return false;
					}
				});
		mSwipyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		// The swipe gesture is turned off; the layout only serves as a container whose visibility
		// is switched between the empty view and the results.
		mSwipyRefreshLayout
				.setEnabled(false);
		
		//无结果UI
		resultEmpty = findViewById(R.id.result_empty);
		mLvLesson = (LoadMoreListView) findViewById(R.id.lv_lesson);
		mLvLesson
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// The page is raised before the request, so the request asks for the next
						// page.
						page++;
						CMRequestManager.searchLesson(key, getSelectPrice(),
								getSelecLive(), page, new CMCallback() {

									@Override
									public void onFailure(Request request, IOException e) {
										super.onFailure(request, e);
										// Restores the page number after a network failure, so the
										// next load-more retries the same page.
										page--;
										runOnUiThreadWithStateCheck(new Runnable() {

											@Override
											public void run() {
												mLvLesson.onLoadMoreComplete();
											}
										});
									}

									@Override
									public void onResponse(String strResult) {
										try {
											JSONObject object = new JSONObject(
													strResult);
											JSONArray array = object
													.optJSONArray("contentList");
											// Entries whose contentInfo parses to null are
											// skipped, so the page may add fewer rows than the
											// server sent.
											final List<ContentInfo> contentInfos = new ArrayList<ContentInfo>();
											if (array != null) {
												Type contentType = new TypeToken<ContentInfo>() {
												}.getType();
												for (int i = 0; i < array
														.length(); i++) {
													ContentInfo contentInfo = (ContentInfo) GsonUtil
															.fromJson(
																	array.getJSONObject(
																			i)
																			.getString(
																					"contentInfo"),
																	contentType);
													if (contentInfo != null) {
														contentInfos
																.add(contentInfo);
													}
												}
											}
											// optInt yields 0 when the field is absent, and a page
											// number of 0 never matches, so the end of the list is
											// then only detected by an empty page.
											final int pageCount = object
													.optInt("pageCount");
											final int totalCount = object
													.optInt("totalCount");
											runOnUiThreadWithStateCheck(new Runnable() {

												@Override
												public void run() {
													mTvLessonCount
															.setText(String.format(
																	getString(R.string.search_result_count),
																	totalCount));

												}
											});
											if (contentInfos != null
													&& contentInfos.size() > 0) {
												// Reaching the last page stops further loads, for
												// example pageCount 3 after page 3 has loaded.
												if (page == pageCount) {
													mLvLesson.onLoadAll(true);
												}
												runOnUiThreadWithStateCheck(new Runnable() {

													@Override
													public void run() {
														mLessonAdapter.addContentInfos(contentInfos);
													}
												});

											} else {
												// An empty page is treated as the end of the list,
												// and a toast tells the user so.
												mLvLesson.onLoadAll(true);
												UIUtils.showShortToast(R.string.load_all);
											}
										} catch (Exception e) {
											LogUtil.e(TAG, e);
										}
										// Completion is signalled after success and after a parse
										// error alike, so the list can start another load.
										runOnUiThreadWithStateCheck(new Runnable() {

											@Override
											public void run() {
												mLvLesson.onLoadMoreComplete();
											}
										});

									}
								});

					}
				});
		// The count label is added as a list header, which shifts item positions by one;
		// onItemClick in LessonAdapter corrects for this.
		mTvLessonCount = new TextView(mContext);
		int padding = (int) UIUtils.getDimension(R.dimen.margin);
		mTvLessonCount.setPadding(padding, padding, padding, padding);
		mLvLesson.addHeaderView(mTvLessonCount);
		mLessonAdapter = new LessonAdapter();
		mLvLesson.setAdapter(mLessonAdapter);
		mLvLesson.setOnItemClickListener(mLessonAdapter);
		mEmptyView = findViewById(R.id.emptyview);
		mFlowLayoutSearchKey = (FlowLayout) mEmptyView
				.findViewById(R.id.flow_search_key);
		mLvHistory = (ExpandListView) mEmptyView.findViewById(R.id.lv_history);
		mHistoryAdapter = new SearchHistoryAdapter();
		mLvHistory.setAdapter(mHistoryAdapter);
		mLvHistory.setOnItemClickListener(mHistoryAdapter);
		// Initial state shows the empty view with hot keywords and history, and hides the results.
		mSwipyRefreshLayout.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);

	}

	private void showPricePopupWindow() {
		dismisPopupWindow();
		// A new full-size, focusable window is built each time around the same popup view; outside
		// touch and a background drawable are set before it drops below the toolbar.
		mPopupWindow = new PopupWindow(mViewPopupMenu, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAsDropDown(title);
	}

	private void dismisPopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	private void setSelectPrice(Button button) {
		// Clicking the button that is already selected does nothing. Otherwise the selection
		// moves, the popup closes and the search reruns with the current filters kept.
		if (button != mBtnSelectPrice) {
			mBtnSelectPrice.setSelected(false);
			button.setSelected(true);
			mBtnSelectPrice = button;
			dismisPopupWindow();
			search(false);
		}
	}

	private String getSelectPrice() {
		// Maps the selected price button to its request value: all gives -1, charge gives 1 and
		// free gives 0, with -1 for any other button.
		return mBtnAllPrice == mBtnSelectPrice ? "-1"
				: (mBtnCharge == mBtnSelectPrice ? "1"
						: (mBtnFree == mBtnSelectPrice ? "0" : "-1"));
	}

	private void setSelectLive(Button button) {
		if (button != mBtnSelectLive) {
			mBtnSelectLive.setSelected(false);
			button.setSelected(true);
			mBtnSelectLive = button;
			dismisPopupWindow();
			search(false);
		}
	}

	private String getSelecLive() {
		// Same mapping for the live filter: all gives -1, has-live gives 1 and no-live gives 0.
		return mBtnAllLive == mBtnSelectLive ? "-1"
				: (mBtnHasLive == mBtnSelectLive ? "1"
						: (mBtnNoLive == mBtnSelectLive ? "0" : "-1"));
	}

	private void getAssociative(String key) {
		// Requests suggestions for the typed text. Empty keywords are dropped, and only a
		// non-empty result replaces the dropdown adapter and shows it on the UI thread; a reply
		// without a list changes nothing.
		CMRequestManager.getSearchAssociativeKeywords(key, new CMCallback() {

			@Override
			public void onResponse(String strResult) {
				try {
					JSONObject object = new JSONObject(strResult);
					JSONArray array = object.optJSONArray("keywordList");
					if (array != null) {
						final List<String> keywords = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String keyword = obj.optString("keyword");
							if (!TextUtils.isEmpty(keyword)) {
								keywords.add(keyword);
							}
						}
						if (keywords.size() > 0) {
							runOnUiThreadWithStateCheck(new Runnable() {

								@Override
								public void run() {
									final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
											mContext,
											android.R.layout.simple_list_item_1,
											keywords);
									mEtSearch.setAdapter(adapter);

									mEtSearch
											.setOnItemClickListener(new OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													// Picking a suggestion puts it in the field and
													// searches with both filters reset.
													String keyword = adapter
															.getItem(position);
													mEtSearch
															.removeTextChangedListener(mTextWatcher);
													mEtSearch.setText(keyword);
													mEtSearch
															.setSelection(mEtSearch
																	.length());
													search(true);
													mEtSearch
															.addTextChangedListener(mTextWatcher);
												}
											});
									mEtSearch.showDropDown();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void search(boolean clearFilter) {
		// With clearFilter true, both groups return to "all"; with false, the user's filters are
		// kept, as when a filter button triggers the search.
		if (clearFilter) {
			mBtnSelectPrice.setSelected(false);
			mBtnSelectPrice = mBtnAllPrice;
			mBtnSelectPrice.setSelected(true);
			mBtnSelectLive.setSelected(false);
			mBtnSelectLive = mBtnAllLive;
			mBtnSelectLive.setSelected(true);
		}

		// The key captured here is what later load-more requests and row highlighting use; empty
		// text only shows a toast.
		key = mEtSearch.getText().toString();
		if (TextUtils.isEmpty(key)) {
			UIUtils.showShortToast(R.string.search_key_error);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mSwipyRefreshLayout.setVisibility(View.VISIBLE);
			mLvLesson.setVisibility(View.VISIBLE);
			mIbtnFilter.setVisibility(View.VISIBLE);
			// Old rows are cleared and the count is hidden until the reply arrives.
			mLessonAdapter.setContentInfos(new ArrayList<ContentInfo>());
			mTvLessonCount.setVisibility(View.GONE);
			UIUtils.hideInputMethod(mEtSearch);
			// Restarts at page 1 and allows loading more again, since a previous search may have
			// reached its last page.
			page = 1;
			mLvLesson.onLoadAll(false);
			saveHistory(key);
			// Refreshes the history list so the new key shows the next time the empty view
			// appears.
			initHistories();
			showProgressDialog(R.string.searching);
			CMRequestManager.searchLesson(key, getSelectPrice(),
					getSelecLive(), page, new CMCallback() {

						@Override
						public void onFailure(Request request, IOException e) {
							// Only network failure closes the dialog here. A reply that cannot be
							// parsed goes to the catch block below, where the progress dialog is
							// also dismissed.
							super.onFailure(request, e);
							dismissProgressDialog();
						}

						@Override
						public void onResponse(String strResult) {
							try {
								JSONObject object = new JSONObject(strResult);
								JSONArray array = object
										.optJSONArray("contentList");
								final List<ContentInfo> contentInfos = new ArrayList<ContentInfo>();
								if (array != null) {
									Type contentType = new TypeToken<ContentInfo>() {
									}.getType();
									for (int i = 0; i < array.length(); i++) {
										ContentInfo contentInfo = (ContentInfo) GsonUtil
												.fromJson(array.getJSONObject(i)
														.getString(
																"contentInfo"),
														contentType);
										if (contentInfo != null) {
											contentInfos.add(contentInfo);
										}
									}
								}
								final int pageCount = object
										.optInt("pageCount");
								final int totalCount = object
										.optInt("totalCount");
								runOnUiThreadWithStateCheck(new Runnable() {

									@Override
									public void run() {
										// The count header is shown even when the total is zero.
										mTvLessonCount.setVisibility(View.VISIBLE);
										mTvLessonCount
												.setText(String
														.format(getString(R.string.search_result_count),
																totalCount));
									}
								});
								if (contentInfos != null
										&& contentInfos.size() > 0) {
									// For a single-page result (pageCount 1, page 1), load-more is
									// turned off right away.
									if (page == pageCount) {
										mLvLesson.onLoadAll(true);
									}
									dismissProgressDialog();
									runOnUiThreadWithStateCheck(new Runnable() {

										@Override
										public void run() {
											resultEmpty.setVisibility(View.GONE);
											// The first page replaces the adapter's rows instead
											// of appending to them.
											mLessonAdapter.setContentInfos(contentInfos);
										}
									});
									
								} else {
									// With no items, the no-result view is shown and the adapter
									// keeps the empty list set earlier.
									dismissProgressDialog();
									runOnUiThreadWithStateCheck(new Runnable() {
										
										@Override
										public void run() {
											resultEmpty.setVisibility(View.VISIBLE);
										}
									});
									UIUtils.showShortToast(R.string.no_search_result);
								}
							} catch (Exception e) {
								LogUtil.e(TAG, e);
								dismissProgressDialog();
							}
						}
					});
		}
	}

	private void getHotKeywords() {
		// Hot keywords are requested for the category in the intent and shown only when resultInfo
		// reports OK; only JSON errors are caught here.
		CMRequestManager.getHotKeywords(
				getIntent().getStringExtra("categoryId"), new CMCallback() {
					@Override
					public void onResponse(String strResult) {
						try {
							final JSONObject object = new JSONObject(strResult);
							Type resultType = new TypeToken<Result.ResultInfo>() {
							}.getType();
							Result.ResultInfo resultInfo = (Result.ResultInfo) GsonUtil
									.fromJson(
											object.getString("resultInfo"),
											resultType);
							if (resultInfo.isResultOK()) {
								Type keyList = new TypeToken<List<HotKeywordInfo>>() {
								}.getType();

								final List<HotKeywordInfo> hotKeywordInfos = (List<HotKeywordInfo>) GsonUtil
										.fromJson(object.getString("list"),
												keyList);

								runOnUiThreadWithStateCheck(new Runnable() {

									@Override
									public void run() {
										initHotKeywordInfos(hotKeywordInfos);
									}
								});

							}
						} catch (JSONException e) {
							LogUtil.e(strResult, e);
						}
					}
				});
	}

	/**
	 * 初始化热推词
	 * 
	 * 
	 * @param hotKeywordInfos
	 */
	public void initHotKeywordInfos(final List<HotKeywordInfo> hotKeywordInfos) {
		// Each keyword becomes a rounded gray label added to the flow layout; a null or empty list
		// adds nothing.
		if (hotKeywordInfos != null && hotKeywordInfos.size() > 0) {
			for (final HotKeywordInfo hotKeyword : hotKeywordInfos) {
				TextView textView = new TextView(mContext);
				ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = UIUtils.dip2px(10);
				lp.bottomMargin = UIUtils.dip2px(10);
				textView.setLayoutParams(lp);
				// The padding is in raw pixels, while the margins above are converted from dp.
				textView.setPadding(10, 10, 10, 10);
				textView.setSingleLine();
				textView.setBackgroundResource(R.drawable.ic_round_rectangle_gray);
				textView.setTextColor(UIUtils.getColor(R.color.gray));
				textView.setText(hotKeyword.getName());
				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a label searches for that keyword with both filters reset.
						mEtSearch.removeTextChangedListener(mTextWatcher);
						mEtSearch.setText(hotKeyword.getName());
						mEtSearch.setSelection(hotKeyword.getName().length());
						search(true);
						mEtSearch.addTextChangedListener(mTextWatcher);
						
						
					}
				});
				mFlowLayoutSearchKey.addView(textView);
			}
		}
	}

	/**
	 * Only notifies the adapter; the data itself lives in mHistories.
	 */
	public void initHistories() {
		mHistoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows mHistories rows with a delete button each; tapping a row searches for that key with
	 * filters reset.
	 */
	class SearchHistoryAdapter extends BaseAdapter implements
			OnItemClickListener {

		@Override
		public int getCount() {
			return mHistories.size();
		}

		@Override
		public String getItem(int position) {
			return mHistories.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used by either list, so 0 is returned for all of them.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_search_history, null);
				viewHolder.tvKey = (TextView) convertView
						.findViewById(R.id.tv_key);
				viewHolder.ibtnDelete = (ImageButton) convertView
						.findViewById(R.id.ibtn_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final String key = getItem(position);
			viewHolder.tvKey.setText(key);
			// The listener is bound again on every getView, because a recycled row may now show a
			// different key; the captured key is this row's own.
			viewHolder.ibtnDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the key from the list and storage, then redraws the list.
					removeHistory(key);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mEtSearch.removeTextChangedListener(mTextWatcher);
			mEtSearch.setText(getItem(position));
			mEtSearch.setSelection(getItem(position).length());
			search(true);
			mEtSearch.addTextChangedListener(mTextWatcher);
		}

		class ViewHolder {
			TextView tvKey;
			ImageButton ibtnDelete;
		}
	}

	/**
	 * Holds the result rows; setContentInfos replaces the list for a new search and
	 * addContentInfos appends a loaded page to it.
	 */
	class LessonAdapter extends BaseAdapter implements OnItemClickListener {

		List<ContentInfo> contentInfos = new ArrayList<ContentInfo>();

		public void setContentInfos(List<ContentInfo> contentInfos) {
			this.contentInfos = contentInfos;
			notifyDataSetChanged();
		}

		public void addContentInfos(List<ContentInfo> contentInfos) {
			this.contentInfos.addAll(contentInfos);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contentInfos.size();
		}

		@Override
		public ContentInfo getItem(int position) {
			return contentInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_lesson, null);
				viewHolder.ivCheck = (ImageView) convertView
						.findViewById(R.id.iv_check);
				viewHolder.ivLogo = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				viewHolder.tvLessonName = (TextView) convertView
						.findViewById(R.id.tv_lesson_name);
				viewHolder.tvLessonOrganization = (TextView) convertView
						.findViewById(R.id.tv_lesson_organization);
				viewHolder.tvLearningCount = (TextView) convertView
						.findViewById(R.id.tv_learning_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ContentInfo contentInfo = getItem(position);
			// Rows whose content name is empty are not filled in.
			if (!TextUtils.isEmpty(contentInfo.getContentName())) {
				CMImageLoadUtil.displayImage(contentInfo.getSmallLogoUrl(),
						viewHolder.ivLogo);
				SpannableString ss = new SpannableString(
						contentInfo.getContentName());
				// Highlights the first case-sensitive match of the key in red: for the name "Intro
				// to Java" and the key "Java", indexOf gives 9 and the span covers 9 to 13.
				if (contentInfo.getContentName().indexOf(key) != -1) {
					ss.setSpan(
							new ForegroundColorSpan(UIUtils
									.getColor(R.color.red)),
							contentInfo.getContentName().indexOf(key),
							contentInfo.getContentName().indexOf(key)
									+ key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				viewHolder.tvLessonName.setText(ss);
				// Charge mode "1" shows the formatted fee in red, then " | " and the provider
				// short name; any other mode shows the free label with its first two characters in
				// the primary color.
				if ("1".equals(contentInfo.getChargeMode())) {
					SpannableString spannable = new SpannableString(
							contentInfo.getContentExtInfo()
									.getFormattedInfoFee()
									+ " | "
									+ contentInfo.getMcpShortName());
					spannable.setSpan(new ForegroundColorSpan(UIUtils
							.getColor(R.color.red)), 0, contentInfo
							.getContentExtInfo().getFormattedInfoFee()
							.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.tvLessonOrganization.setText(spannable);
				} else {
					SpannableString spannable = new SpannableString(
							UIUtils.getString(R.string.free)
									+ " | "
									+ contentInfo.getMcpShortName());
					spannable.setSpan(new ForegroundColorSpan(UIUtils
							.getColor(R.color.primary)), 0, 2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.tvLessonOrganization.setText(spannable);
				}
				viewHolder.tvLearningCount.setText(contentInfo.getStudyCount());
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions count the header, so the header count is subtracted to reach the adapter
			// index and taps on the header are ignored; with one header, a tap at position 1 opens
			// item 0.
			if (position >= mLvLesson.getHeaderViewsCount()) {
				LessonDetailActivity.showLessonDetailActivity(mContext,
						getItem(position - mLvLesson.getHeaderViewsCount()));
			}
		}

		class ViewHolder {
			ImageView ivCheck;
			ImageView ivLogo;
			TextView tvLessonName;
			TextView tvLessonOrganization;
			TextView tvLearningCount;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {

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
			// Clearing the field returns to the empty view and hides the results and filter
			// button; any other edit requests new suggestions.
			if (TextUtils.isEmpty(s)) {
				mEmptyView.setVisibility(View.VISIBLE);
				mSwipyRefreshLayout.setVisibility(View.GONE);
				mLvLesson.setVisibility(View.GONE);
				mIbtnFilter.setVisibility(View.GONE);
			} else {
				getAssociative(s.toString());
			}
		}
	};

	/**
	 * A single listener serves the filter button, the popup buttons and the cancel area, telling
	 * them apart by view identity.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mIbtnFilter) {
				// An analytics event is recorded before the filter popup opens.
				MobclickAgent.onEvent(mContext, "search_filter");
				showPricePopupWindow();
			} else if (v == mBtnAllPrice) {
				setSelectPrice(mBtnAllPrice);
			} else if (v == mBtnFree) {
				setSelectPrice(mBtnFree);
			} else if (v == mBtnCharge) {
				setSelectPrice(mBtnCharge);
			} else if (v == mLlytCancel) {
				dismisPopupWindow();
			} else if (v == mBtnAllLive) {
				setSelectLive(mBtnAllLive);
			} else if (v == mBtnHasLive) {
				setSelectLive(mBtnHasLive);
			} else if (v == mBtnNoLive) {
				setSelectLive(mBtnNoLive);
			}
		}
	};
}
