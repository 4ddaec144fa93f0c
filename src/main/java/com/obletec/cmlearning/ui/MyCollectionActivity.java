/*
 * Shows a pull-to-refresh list of lessons collected by the current user, first from a JSON copy
 * stored per user id in SharedPreferences and then from the server. onCreate wires the views,
 * fills the adapter from that stored copy, and then requests the list; a successful reply
 * overwrites both the stored copy and the adapter's list. The inner adapter also runs a choice
 * mode that holds selected row positions. In that mode, Edit toggles it, taps toggle rows, Select
 * All fills or clears the set, and Delete sends the joined content ids to the server after a
 * confirmation dialog.
 */
package com.obletec.cmlearning.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.event.RefreshCollectionConsumptionEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;

public class MyCollectionActivity extends AbstractActivity {
	public static final String TAG = MyCollectionActivity.class.getSimpleName();

	private SwipeRefreshLayout mSwipyRefreshLayout;

	private ImageButton mIbtnBack;
	private Button mBtnEdit;
	private LinearLayout mLlytAction;
	private Button mBtnSelectAll;
	private Button mBtnDelete;

	private ListView mLvMyCollection;
	private CollectionAdapter mCollectionAdapter;

	/**
	 * Private preferences file named after TAG, holding one JSON-encoded list per user id; written
	 * in getMyCollection and read in initCache.
	 */
	SharedPreferences mCache;
	TextView mTvEmptyView;
	GifTextView mGifEmptyView;

	/**
	 * One listener serves all four buttons and dispatches by view identity. The select-all and
	 * delete branches expect choice mode to be active, since selectedItems is only non-null then.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mIbtnBack) {
				finish();
			} else if (v == mBtnEdit) {
				mCollectionAdapter.startChoice();
			} else if (v == mBtnDelete) {
				// getSelectedIds yields null when the selection is empty, which deleteCollection
				// treats as nothing to delete.
				deleteCollection(mCollectionAdapter.getSelectedIds());
			} else if (v == mBtnSelectAll) {
				mCollectionAdapter.selectAll();
			}
		}
	};

	public static void showMyCollectionActivity(Context context) {
		Intent intent = new Intent(context, MyCollectionActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);

		// Order matters: initUI creates mCache, the adapter and the refresh layout that initCache
		// and getMyCollection then use.
		initUI();
		initCache();
		getMyCollection();
	}

	private void initUI() {
		mCache = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);

		mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		mIbtnBack.setOnClickListener(mOnClickListener);

		mBtnEdit = (Button) findViewById(R.id.btn_edit);
		mBtnEdit.setOnClickListener(mOnClickListener);

		mLlytAction = (LinearLayout) findViewById(R.id.llyt_action);
		mBtnSelectAll = (Button) findViewById(R.id.btn_select_all);
		mBtnSelectAll.setOnClickListener(mOnClickListener);
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		mBtnDelete.setOnClickListener(mOnClickListener);

		mSwipyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getMyCollection();
			}
		});

		mLvMyCollection = (ListView) findViewById(R.id.lv_my_collection);

		mTvEmptyView = (TextView) findViewById(R.id.tv_emptyview);
		mGifEmptyView = (GifTextView) findViewById(R.id.gif_emptyview);
		// Until a load attempt finishes, the empty area shows the GIF instead of the text; each
		// getMyCollection callback swaps them.
		mTvEmptyView.setVisibility(View.GONE);
		mGifEmptyView.setVisibility(View.VISIBLE);

		mLvMyCollection.setEmptyView(findViewById(R.id.flyt_emptyview));
		mCollectionAdapter = new CollectionAdapter();
		mLvMyCollection.setAdapter(mCollectionAdapter);
		// The adapter is also the click listener, so what a tap does depends on whether choice
		// mode is on.
		mLvMyCollection.setOnItemClickListener(mCollectionAdapter);
	}

	private void initCache() {
		// Only a non-empty stored string is parsed; with no entry for this user, the list stays
		// empty until the server replies.
		if (!TextUtils.isEmpty(mCache.getString(UserManager.getInstance().getUser().getUserId(), null))) {
			mCollectionAdapter.setContentInfos((List<ContentInfo>) GsonUtil.fromJson(
					mCache.getString(UserManager.getInstance().getUser().getUserId(), null),
					new TypeToken<List<ContentInfo>>() {
					}.getType()));
		}
	}

	/**
	 * ids is a comma-joined string such as "12,34"; null shows no dialog.
	 */
	private void deleteCollection(final String ids) {
		if (ids != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.confirm_delete_collection);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CMRequestManager.deleteFavorite(ids, new CMRequestManager.CMCommonCallback() {
						@Override
						public void onResult() {
							// Subscribers to RefreshCollectionConsumptionEvent are notified from
							// the callback before the local list is changed.
							EventBus.getDefault().post(new RefreshCollectionConsumptionEvent());
							// Adapter and view changes are handed to runOnUiThreadWithStateCheck
							// rather than made directly in the network callback.
							runOnUiThreadWithStateCheck(new Runnable() {
								@Override
								public void run() {
									// Splitting "12,34" gives ["12","34"], and deleteIds drops
									// every item with one of those content ids. cancelChoice then
									// discards the now-stale position set.
									mCollectionAdapter.deleteIds(Arrays.asList(ids.split(",")));
									mCollectionAdapter.cancelChoice();
								}
							});
						}

						// On a server error nothing is changed: choice mode and the list stay as
						// they were.
						@Override
						public void onResultError(Result.ResultInfo resultInfo) {
						}
					});
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		}
	}

	private void getMyCollection() {
		// The spinner is turned off again in each of the three callbacks below.
		mSwipyRefreshLayout.setRefreshing(true);
		// Only page 1 is requested; this screen loads no further pages.
		CMRequestManager.getMyCollection(1, new CMRequestManager.MyCollectionCallback() {
			@Override
			public void onResult(final List<ContentInfo> contentInfos) {
				// The reply is stored under the user id before the UI update, so the next onCreate
				// can show it at once; commit() writes synchronously on the callback's thread.
				mCache.edit()
						.putString(UserManager.getInstance().getUser().getUserId(), GsonUtil.toJson(contentInfos))
						.commit();
				runOnUiThreadWithStateCheck(new Runnable() {
					@Override
					public void run() {
						mTvEmptyView.setVisibility(View.VISIBLE);
						mGifEmptyView.setVisibility(View.GONE);
						// Replacing the list makes position-based selections meaningless, so
						// choice mode is ended right after.
						mCollectionAdapter.setContentInfos(contentInfos);
						mCollectionAdapter.cancelChoice();
						mSwipyRefreshLayout.setRefreshing(false);
					}
				});
			}

			@Override
			public void onResultError(Result.ResultInfo resultInfo) {
				// On an error reply or network failure, whatever list was already shown stays in
				// place.
				runOnUiThreadWithStateCheck(new Runnable() {
					@Override
					public void run() {
						mTvEmptyView.setVisibility(View.VISIBLE);
						mGifEmptyView.setVisibility(View.GONE);
						mSwipyRefreshLayout.setRefreshing(false);
					}
				});
			}

			@Override
			public void onFailure(Request request, IOException e) {
				// The callback base class's own failure handling runs before the UI is updated.
				super.onFailure(request, e);
				runOnUiThreadWithStateCheck(new Runnable() {
					@Override
					public void run() {
						mTvEmptyView.setVisibility(View.VISIBLE);
						mGifEmptyView.setVisibility(View.GONE);
						mSwipyRefreshLayout.setRefreshing(false);
					}
				});
			}
		});
	}

	class CollectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		/**
		 * Starts empty so getCount works before any data arrives. setContentInfos keeps the
		 * caller's list object, and deleteIds removes from that same object.
		 */
		List<ContentInfo> contentInfos = new ArrayList<ContentInfo>();

		public void setContentInfos(List<ContentInfo> contentInfos) {
			this.contentInfos = contentInfos;
			notifyDataSetChanged();
		}

		public void deleteIds(List<String> ids) {
			// Removal goes through the iterator so the list can be changed while it is walked.
			for (Iterator<ContentInfo> iter = contentInfos.iterator(); iter.hasNext();) {
				ContentInfo contentInfo = iter.next();
				if (ids.contains(contentInfo.getContentId())) {
					iter.remove();
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * null means normal mode and non-null, even when empty, means choice mode. Entries are row
		 * positions, not content ids.
		 */
		HashSet<Integer> selectedItems;

		public void startChoice() {
			// A second press of Edit while in choice mode acts as cancel.
			if (selectedItems != null) {
				cancelChoice();
			} else {
				mLlytAction.setVisibility(View.VISIBLE);
				mBtnEdit.setText(R.string.cancel);
				selectedItems = new HashSet<Integer>();
				notifyDataSetChanged();
			}
		}

		public void cancelChoice() {
			mLlytAction.setVisibility(View.GONE);
			mBtnEdit.setText(R.string.edit);
			selectedItems = null;
			notifyDataSetChanged();
		}

		public void selectAll() {
			// If not every row is selected, all positions are added; if all are, the set is
			// cleared. With three rows and {1}, a press gives {0,1,2}, and the next press gives
			// {}.
			if (selectedItems.size() != getCount()) {
				for (int i = 0; i < getCount(); i++) {
					selectedItems.add(i);
				}
			} else {
				selectedItems = new HashSet<Integer>();
			}
			notifyDataSetChanged();
		}

		public String getSelectedIds() {
			String result = null;
			// Selection is stored as list positions, not content ids, so it is only meaningful
			// while contentInfos is unchanged; a refresh that replaces the list ends choice mode.
			for (int position : selectedItems) {
				ContentInfo contentInfo = getItem(position);
				// Ids are joined in HashSet iteration order. Positions {0,2} with ids "a" and "c"
				// give "a,c" or "c,a", and an empty set returns null.
				if (result == null) {
					result = contentInfo.getContentId();
				} else {
					result += "," + contentInfo.getContentId();
				}
			}
			return result;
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
			// Every row reports id 0; selection and clicks use positions instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and reused through their ViewHolder tag, so every field set
			// below must be set on both branches to clear values left from a recycled row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_lesson, null);
				viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
				viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
				viewHolder.ivPurchased = (ImageView) convertView.findViewById(R.id.iv_purchased);
				viewHolder.tvLessonName = (TextView) convertView.findViewById(R.id.tv_lesson_name);
				viewHolder.tvLessonOrganization = (TextView) convertView.findViewById(R.id.tv_lesson_organization);
				viewHolder.tvLearningCount = (TextView) convertView.findViewById(R.id.tv_learning_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Checkboxes are hidden outside choice mode and show the row's selected state inside
			// it.
			if (selectedItems == null) {
				viewHolder.ivCheck.setVisibility(View.GONE);
			} else {
				viewHolder.ivCheck.setVisibility(View.VISIBLE);
				if (selectedItems.contains(position)) {
					viewHolder.ivCheck.setImageResource(R.drawable.ic_checkbox_pressed);
				} else {
					viewHolder.ivCheck.setImageResource(R.drawable.ic_checkbox_nor);
				}
			}

			ContentInfo contentInfo = getItem(position);
			// The purchased badge appears only for charged content whose ordered flag is "1".
			if (contentInfo.isCharge() && "1".equals(contentInfo.getContentExtInfo().getIsOrdered())) {
				viewHolder.ivPurchased.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivPurchased.setVisibility(View.GONE);
			}
			CMImageLoadUtil.displayImage(contentInfo.getSmallLogoUrl(), viewHolder.ivLogo);
			viewHolder.tvLessonName.setText(contentInfo.getContentName());
			// For charge mode "1", the red span covers exactly the length of the formatted fee,
			// leaving " | " and the short name uncolored.
			if ("1".equals(contentInfo.getChargeMode())) {
				SpannableString ss = new SpannableString(contentInfo.getContentExtInfo().getFormattedInfoFee() + " | "
						+ contentInfo.getMcpShortName());
				ss.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.red)), 0, contentInfo.getContentExtInfo()
						.getFormattedInfoFee().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tvLessonOrganization.setText(ss);
			} else {
				SpannableString ss = new SpannableString(UIUtils.getString(R.string.free) + " | "
						+ contentInfo.getMcpShortName());
				// In the free branch, the first two characters of the label are colored in the
				// primary color.
				ss.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.primary)), 0, 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tvLessonOrganization.setText(ss);
			}
			viewHolder.tvLearningCount.setText(contentInfo.getStudyCount());

			return convertView;
		}

		/**
		 * Caches a row's subviews so getView avoids repeated findViewById calls on recycled rows.
		 */
		class ViewHolder {
			ImageView ivCheck;
			ImageView ivLogo;
			ImageView ivPurchased;
			TextView tvLessonName;
			TextView tvLessonOrganization;
			TextView tvLearningCount;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In choice mode a tap toggles the boxed position in the set and redraws. Otherwise
			// the tap opens the lesson's detail screen.
			if (selectedItems != null) {
				if (selectedItems.contains(position)) {
					selectedItems.remove(position);
				} else {
					selectedItems.add(position);
				}
				notifyDataSetChanged();
			} else {
				ContentInfo contentInfo = getItem(position);
				LessonDetailActivity.showLessonDetailActivity(mContext, contentInfo);
			}
		}
	}

}
