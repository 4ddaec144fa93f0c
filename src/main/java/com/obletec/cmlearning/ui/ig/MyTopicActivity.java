/*
 * Lists the current user's own topics with pull-to-refresh and paging. Topics read from local
 * storage through getFakeTopic are set as the adapter's fake items. Cached server data for the
 * user is drawn next, and refreshData then requests page 1, with later pages coming from loadMore.
 * Each response is parsed and written to a cache keyed by the user id before initialTopic replaces
 * or appends items. EventBus events remove deleted topics, insert newly posted ones, and replace
 * or drop fake items on a TopicPostStateEvent.
 */
package com.obletec.cmlearning.ui.ig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.ResultList;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.cache.UserTopicListCache;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.event.PostTopicEvent;
import com.obletec.cmlearning.event.TopicDeleteEvent;
import com.obletec.cmlearning.event.TopicPostStateEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.PagingRequestAction;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import net.zalsabex.xrecycleview.XRecyclerView;

import pl.droidsonroids.gif.GifTextView;

public class MyTopicActivity extends AbstractActivity implements
		View.OnClickListener, PagingRequestAction {
	private SwipeRefreshLayout mSwipyRefreshLayout;
	private XRecyclerView recyclerView;
	private ProgressBar mProgressBar;
	private TopicAdapter topicAdapter;
	/**
	 * Starts at 0; refreshData sets it to 1, and initialTopic replaces the list only when it
	 * equals 1.
	 */
	private int page;
	private GifTextView mGifEmptyView;
	private UserTopicListCache userTopicListCache;
	private View emptyView;
	private View back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_topic);
		EventBus.getDefault().register(this);
		back = findViewById(R.id.ibtn_back);
		back.setOnClickListener(this);
		mSwipyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		topicAdapter = new TopicAdapter(mContext, true);
		topicAdapter.setRequestAction(this);
		recyclerView.setAdapter(topicAdapter);
		mGifEmptyView = (GifTextView) findViewById(R.id.gif_emptyview);
		emptyView = findViewById(R.id.tv_emptyview);
		mProgressBar = new ProgressBar(mContext);
		mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mSwipyRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshData();
					}
				});

		// A failing cache read is only logged, and onCreate still goes on to refresh.
		try {
			initialCache();
		} catch (Exception e) {
			e.printStackTrace();
		}

		refreshData();

	}

	/**
	 * Runs before refreshData has set page, so page is still 0 when cached data reaches
	 * initialTopic. The cached topics then take the append branch, after the fake items set just
	 * above.
	 */
	private void initialCache() throws Exception {
		final ArrayList<Topic> fakeTopic = (ArrayList<Topic>) CMSqliteManager
				.getInstance().getFakeTopic();
		topicAdapter.setFakeItems(fakeTopic);
		// Keyed by the stored user id; requestData's callback reads this field to parse and store
		// each response.
		userTopicListCache = new UserTopicListCache(mContext,
				CMPreferenceManager.getInstance().getUserId());
		Result<ResultList<ArrayList<Topic>>> result = (Result) userTopicListCache
				.getCache();
		if (result != null && result.getResultInfo().isResultOK()) {
			mGifEmptyView.setVisibility(View.GONE);
			initialTopic(result);
			mSwipyRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipyRefreshLayout.setRefreshing(true);
				}
			});
		} else if (fakeTopic != null && fakeTopic.size() > 0) {
			mSwipyRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipyRefreshLayout.setRefreshing(true);
				}
			});
		} else {
			mGifEmptyView.setVisibility(View.VISIBLE);
		}
		refreshData();
	}

	private void initialTopic(Result<ResultList<ArrayList<Topic>>> result) {
		final ArrayList<Topic> topics = result.getResult().getList();
		final int totalCount = result.getResult().getTotalCount();
		// For example, page 1 with 10 topics and totalCount 25 gives count 10 and adds the footer;
		// a later page of 5 after 20 shown gives 25 and removes it.
		int count = page == 1 ? topics.size() : topics.size()
				+ topicAdapter.getWrappedItemCount();
		if (count < totalCount) {
			if (topicAdapter.getEndlessView() == null) {
				topicAdapter.addEndlessView(recyclerView, mProgressBar, true);
			}

		} else if (count >= totalCount) {
			if (topicAdapter.getEndlessView() != null) {
				topicAdapter.removeEndlessView();
			}

		}
		if (page == 1) {
			topicAdapter.setData(topics);
		} else {
			topicAdapter.addData(topics);
		}
		mGifEmptyView.setVisibility(View.GONE);
		if (topicAdapter.getWrappedItemCount() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		mSwipyRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}

	@Override
	public void loadMore() {

		page = page + 1;
		requestData();

	}

	@Override
	public void refreshData() {
		page = 1;
		requestData();
	}

	/**
	 * Requests the user's topic list for the current page, passing null as the first argument;
	 * both callbacks end with autoLoadingFinish.
	 */
	private void requestData() {
		CMRequestManager.getUserTopicList(null, page, new CMCallback() {
			@Override
			public void onResponse(final String strResult) {
				runOnUiThreadWithStateCheck(new Runnable() {
					@Override
					public void run() {
						mSwipyRefreshLayout.setRefreshing(false);
						mGifEmptyView.setVisibility(View.GONE);
						try {
							// On a page-1 response the fake items are read from storage again and
							// passed to setFakeItems before the fresh list is applied.
							if (page == 1) {
								final ArrayList<Topic> fakeTopic = (ArrayList<Topic>) CMSqliteManager
										.getInstance().getFakeTopic();
								topicAdapter.setFakeItems(fakeTopic);
							}
							Result<ResultList<ArrayList<Topic>>> result = userTopicListCache
									.handleResult(strResult);
							userTopicListCache.cacheResult(strResult);
							if (result != null
									&& result.getResultInfo().isResultOK()) {
								initialTopic(result);
							} else if (result != null) {
								Result.ResultInfo resultInfo = result
										.getResultInfo();
								UIUtils.showLongToast(resultInfo.getResultMsg());
								mSwipyRefreshLayout.setRefreshing(false);
							}
							topicAdapter.autoLoadingFinish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				runOnUiThreadWithStateCheck(new Runnable() {
					@Override
					public void run() {
						mSwipyRefreshLayout.setRefreshing(false);
						mGifEmptyView.setVisibility(View.GONE);
						// Steps page back after a failed loadMore, so the next loadMore asks for
						// the same page again; page 1 stays.
						if (page > 1) {
							page = page - 1;
						}
						topicAdapter.autoLoadingFinish();
					}
				});
			}
		});
	}

	public void onEventMainThread(TopicDeleteEvent event) {
		topicAdapter.removeTopic(event.getTopic());
	}

	public void onEventMainThread(PostTopicEvent event) {
		if (!event.isLesson()) {
			topicAdapter.insert(0, event.getTopic());
		}
	}

	/**
	 * Only events that carry a topic and are not lessons are handled; status 103 drops the
	 * matching fake item through removeFakeComment, and any other status hands the topic to
	 * replaceFakeItem.
	 */
	public void onEventMainThread(TopicPostStateEvent event) {
		if (event.topic != null && !event.isLesson) {
			if (event.status == 103) {
				topicAdapter.removeFakeComment(event.topic);
			} else {
				topicAdapter.replaceFakeItem(event.topic);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Starts this activity from any context, with no extras.
	 */
	public static void showActivity(Context context) {
		Intent intent = new Intent(context, MyTopicActivity.class);
		context.startActivity(intent);
	}
}
