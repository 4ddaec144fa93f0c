/*
 * Shows the logged-in user's group timeline: a header view with up to four of the user's groups
 * above a paged list of topics. Loading starts in initialCache. It runs once the fragment has both
 * been shown to the user and built its view, or again on a login event. It paints cached groups
 * and topics first, then calls refreshData. refreshData resets page to 1 and fires two requests,
 * one for the topic timeline through requestData and one for the group list. Each response is
 * parsed and written back to its cache before the screen is rebuilt, and EventBus events keep the
 * list in step with login, posting and deletion.
 */
package com.obletec.cmlearning.ui.ig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.ResultList;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.cache.CircleListCache;
import com.obletec.cmlearning.cache.TopicPublicTimelineCache;
import com.obletec.cmlearning.event.LoginEvent;
import com.obletec.cmlearning.event.PostTopicEvent;
import com.obletec.cmlearning.event.TopicDeleteEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.PagingRequestAction;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.group.MyGroupActivity;
import com.obletec.cmlearning.ui.login.LoginActivity;
import com.obletec.cmlearning.util.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import net.zalsabex.xrecycleview.XRecyclerView;

import pl.droidsonroids.gif.GifTextView;

public class MyGroupTopicFragment extends AbstractFragment implements
		View.OnClickListener, PagingRequestAction {
	private SwipeRefreshLayout mSwipyRefreshLayout;
	private XRecyclerView recyclerView;
	private ProgressBar mProgressBar;
	private TopicAdapter topicAdapter;
	/**
	 * One-based page number of the topic timeline; refreshData resets it and loadMore increments
	 * it, and initialTopic reads it to choose between replacing and appending.
	 */
	private int page = 1;
	private GifTextView mGifEmptyView;
	private TopicPublicTimelineCache topicPublicTimelineCache;
	private CircleListCache circleListCache;
	private View loginIntr;
	private View login;
	private View view;
	private View mEmptyView;
	private View joinGroup;
	/**
	 * Set the first time the fragment becomes visible and never cleared, so setUserVisibleHint
	 * starts loading only once; onViewCreated reads it for the case where visibility came before
	 * the view existed.
	 */
	private boolean firstVisibleToUser;
	/**
	 * Supplied through setRoot; onClick dereferences it without a null check, so setRoot has to
	 * run before the join-group button is tapped.
	 */
	private GroupTabFragment root;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept in a field and returned again when the view is recreated, so
		// widgets, adapter and listeners are built once per fragment instance.
		if (view != null) {
			return view;
		}
		view = inflater.inflate(R.layout.fragment_my_group_topics, null);
		mSwipyRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		topicAdapter = new TopicAdapter(mContext, true);
		topicAdapter.setRequestAction(this);
		recyclerView.setAdapter(topicAdapter);
		loginIntr = view.findViewById(R.id.llyt_login);
		login = view.findViewById(R.id.btn_login);
		login.setOnClickListener(this);
		mGifEmptyView = (GifTextView) view.findViewById(R.id.gif_emptyview);
		mEmptyView = view.findViewById(R.id.llyt_join_group);
		joinGroup = view.findViewById(R.id.btn_join_group);
		joinGroup.setOnClickListener(this);
		// Not part of the layout; initialTopic hands it to the adapter as the footer shown while
		// more pages remain.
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
		// The header is added to the adapter so it scrolls with the topics; viewContent is the
		// block inside it that initialGroup shows or hides.
		View headView = LayoutInflater.from(mContext).inflate(
				R.layout.view_group_topic_head, null);
		viewContent = headView.findViewById(R.id.view_content);
		topicAdapter.addHeaderView(headView);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Catches the case where setUserVisibleHint saw visibility before any view existed and
		// could not load; isInitialCache stops a second load if both paths fire.
		if (firstVisibleToUser && !isInitialCache) {
			initialCache();
		}
	}

	/**
	 * Set by initialCache; only onViewCreated checks it, while setUserVisibleHint relies on
	 * firstVisibleToUser instead.
	 */
	private boolean isInitialCache;

	/**
	 * Creates the two caches that the request callbacks also read, then, for a logged-in user,
	 * draws cached groups and topics and refreshes; otherwise it only shows the login prompt.
	 */
	private void initialCache() {
		isInitialCache = true;
		topicPublicTimelineCache = new TopicPublicTimelineCache(mContext);
		circleListCache = new CircleListCache(mContext);
		if (UserManager.getInstance().isLogin()) {
			try {
				// getCache returns a raw Result that is cast unchecked; an exception from either
				// cache read jumps to the catch and also skips refreshData.
				Result<ResultList<ArrayList<Group>>> cache = (Result) circleListCache
						.getCache();
				if (cache != null && cache.getResultInfo().isResultOK()) {
					initialGroup(cache);
				}
				Result<ResultList<ArrayList<Topic>>> result = (Result) topicPublicTimelineCache
						.getCache();
				if (result != null && result.getResultInfo().isResultOK()) {
					mGifEmptyView.setVisibility(View.GONE);
					initialTopic(result);

					// With cached topics on screen the spinner is shown while refreshData fetches
					// fresh ones; the call is posted to the view's queue instead of running during
					// setup.
					mSwipyRefreshLayout.post(new Runnable() {
						@Override
						public void run() {
							mSwipyRefreshLayout.setRefreshing(true);
						}
					});
				} else {
					// With no cached topics, the animated empty view stays until the first
					// response arrives.
					mGifEmptyView.setVisibility(View.VISIBLE);
				}
				refreshData();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			loginIntr.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the header's four slots from the front of the list. Each slot is hidden first and
	 * given a listener that opens the group at a fixed index. The switch then falls through from
	 * the highest shown slot down to slot 1. A list of 3 shows group3, group2 and group1 with
	 * dividers 2 and 1, and a list of 6 shows only the first four.
	 */
	private void initialGroup(Result<ResultList<ArrayList<Group>>> result) {
		final ArrayList<Group> groups = result.getResult().getList();
		if (groups != null && groups.size() > 0) {
			viewContent.setVisibility(View.VISIBLE);
			View myGroup = viewContent.findViewById(R.id.my_group);
			myGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyGroupActivity.showMyGroupActivity(mContext);
				}
			});
			final View group4 = viewContent.findViewById(R.id.group4);
			group4.setVisibility(View.GONE);
			// The listener reads index 3 of the captured list; the slot becomes visible only when
			// the list has at least four entries, so the index exists whenever the slot can be
			// tapped.
			group4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Group group = groups.get(3);
					GroupDetailActivity.showActivity(mContext, group.getId());
				}
			});
			final View group3 = viewContent.findViewById(R.id.group3);
			group3.setVisibility(View.GONE);
			group3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Group group = groups.get(2);
					GroupDetailActivity.showActivity(mContext, group.getId());
				}
			});
			final View group2 = viewContent.findViewById(R.id.group2);
			group2.setVisibility(View.GONE);
			group2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Group group = groups.get(1);
					GroupDetailActivity.showActivity(mContext, group.getId());
				}
			});
			final View group1 = viewContent.findViewById(R.id.group1);
			group1.setVisibility(View.GONE);
			group1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Group group = groups.get(0);
					GroupDetailActivity.showActivity(mContext, group.getId());
				}
			});
			View divider1 = viewContent.findViewById(R.id.divider1);
			View divider2 = viewContent.findViewById(R.id.divider2);
			View divider3 = viewContent.findViewById(R.id.divider3);
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			// No case ends with break, so each case falls into the next and the lower slots are
			// filled too; case 0 is not reached here because the outer check needs a non-empty
			// list.
			switch (groups.size()) {
			case 0:
				return;
			default:
				// four or more groups: only the first four are shown
				group4.setVisibility(View.VISIBLE);
				divider3.setVisibility(View.VISIBLE);
				SimpleDraweeView pic4 = (SimpleDraweeView) viewContent
						.findViewById(R.id.sd_pic4);
				TextView groupName4 = (TextView) viewContent
						.findViewById(R.id.tv_group_name4);
				TextView groupSubName4 = (TextView) viewContent
						.findViewById(R.id.tv_group_sub_name4);
				Group item4 = groups.get(3);
				pic4.setImageURI(item4.getIconUrl());
				groupName4.setText(item4.getName());
				groupSubName4.setText(item4.getDescription());
			// Entered directly for exactly three groups, or by falling through from default.
			case 3:
				divider2.setVisibility(View.VISIBLE);
				group3.setVisibility(View.VISIBLE);
				SimpleDraweeView pic3 = (SimpleDraweeView) viewContent
						.findViewById(R.id.sd_pic3);
				TextView groupName3 = (TextView) viewContent
						.findViewById(R.id.tv_group_name3);
				TextView groupSubName3 = (TextView) viewContent
						.findViewById(R.id.tv_group_sub_name3);
				Group item3 = groups.get(2);
				pic3.setImageURI(item3.getIconUrl());
				groupName3.setText(item3.getName());
				groupSubName3.setText(item3.getDescription());
			case 2:
				divider1.setVisibility(View.VISIBLE);
				group2.setVisibility(View.VISIBLE);
				SimpleDraweeView pic2 = (SimpleDraweeView) viewContent
						.findViewById(R.id.sd_pic2);
				TextView groupName2 = (TextView) viewContent
						.findViewById(R.id.tv_group_name2);
				TextView groupSubName2 = (TextView) viewContent
						.findViewById(R.id.tv_group_sub_name2);
				Group item2 = groups.get(1);
				pic2.setImageURI(item2.getIconUrl());
				groupName2.setText(item2.getName());
				groupSubName2.setText(item2.getDescription());
			case 1:
				group1.setVisibility(View.VISIBLE);
				SimpleDraweeView pic1 = (SimpleDraweeView) viewContent
						.findViewById(R.id.sd_pic1);
				TextView groupName1 = (TextView) viewContent
						.findViewById(R.id.tv_group_name1);
				TextView groupSubName1 = (TextView) viewContent
						.findViewById(R.id.tv_group_sub_name1);
				Group item1 = groups.get(0);
				pic1.setImageURI(item1.getIconUrl());
				groupName1.setText(item1.getName());
				groupSubName1.setText(item1.getDescription());
			}
		} else {
			// An empty or missing group list hides the whole group block of the header.
			if (viewContent != null) {
				viewContent.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Applies one page of topics. It adds or removes the load-more footer, replaces the list on
	 * page 1 and appends on later pages, toggles the join-group panel, and stops the spinner.
	 */
	private void initialTopic(Result<ResultList<ArrayList<Topic>>> result) {
		final ArrayList<Topic> topics = result.getResult().getList();
		final int totalCount = result.getResult().getTotalCount();
		// This count includes items already in the adapter, except on page 1, where setData
		// replaces the current list.
		int count = topics.size() + (page == 1 ? 0 : topicAdapter.getWrappedItemCount());
		// For example, on page 2 with 20 topics already counted by getWrappedItemCount, 20 new and
		// totalCount 50, count is 40 and the footer stays; on page 3 with 10 new, count reaches 50
		// and the footer is removed.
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
		// After a successful load, an empty adapter shows the join-group panel in place of the
		// animated view.
		if (topicAdapter.getWrappedItemCount() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
		mSwipyRefreshLayout.setRefreshing(false);
	}

	@Override
	public void loadMore() {
		// The page is bumped before the request. A failed load steps it back, so the next
		// loadMore retries that page.
		page = page + 1;
		requestData();
	}

	/**
	 * Starts two independent requests, for the timeline and the group list; their responses may
	 * arrive in either order, and each updates only its own part of the screen.
	 */
	@Override
	public void refreshData() {
		page = 1;
		requestData();
		CMRequestManager.getMyGroupList(1, "interest", new CMCallback() {
			@Override
			public void onResponse(final String strResult) {
				runOnUiThreadWithStateCheck(new Runnable() {
					@Override
					public void run() {
						try {
							Result<ResultList<ArrayList<Group>>> result = circleListCache
									.handleResult(strResult);
							// The raw string is cached whatever the result code, as long as
							// handleResult returned without throwing.
							circleListCache.cacheResult(strResult);
							if (result != null
									&& result.getResultInfo().isResultOK()) {
								initialGroup(result);
							} else {
								Result.ResultInfo resultInfo = result
										.getResultInfo();
								UIUtils.showLongToast(resultInfo.getResultMsg());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}

			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				// A failed group-list request only clears the spinner; the header keeps whatever
				// it showed before.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSwipyRefreshLayout.setRefreshing(false);
					}
				});

			}
		});
	}

	/**
	 * Fetches the current page of the public timeline; autoLoadingStart here is matched by
	 * autoLoadingFinish in both callbacks.
	 */
	protected void requestData() {
		topicAdapter.autoLoadingStart();
		CMRequestManager.getPublicTimeline(page, new CMCallback() {
			@Override
			public void onResponse(final String strResult) {
				runOnUiThreadWithStateCheck(new Runnable() {
					@Override
					public void run() {
						try {
							Result<ResultList<ArrayList<Topic>>> result = topicPublicTimelineCache
									.handleResult(strResult);
							topicPublicTimelineCache.cacheResult(strResult);
							if (result != null
									&& result.getResultInfo().isResultOK()) {
								initialTopic(result);
							} else {
								// A non-OK result shows the server's message; a null result shows
								// nothing, and both paths stop the spinner.
								if (result != null) {
									Result.ResultInfo resultInfo = result
											.getResultInfo();
									UIUtils.showLongToast(resultInfo.getResultMsg());
								}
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
						topicAdapter.autoLoadingFinish();
						mSwipyRefreshLayout.setRefreshing(false);
						if (page > 1) {
							page = page - 1;
						}
						// After a failure the join-group panel is shown even if the adapter still
						// holds topics from the cache.
						mGifEmptyView.setVisibility(View.GONE);
						mEmptyView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	/**
	 * Logging in hides the prompt and calls initialCache directly, without the visibility check,
	 * so the caches are rebuilt and the data refreshed; any other state only shows the prompt and
	 * leaves the list as it was.
	 */
	public void onEventMainThread(LoginEvent event) {
		if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGIN) {
			loginIntr.setVisibility(View.GONE);
			initialCache();
		} else {
			loginIntr.setVisibility(View.VISIBLE);
		}
	}

	public void onEventMainThread(TopicDeleteEvent event) {
		topicAdapter.removeTopic(event.getTopic());
	}

	/**
	 * Topics posted elsewhere go to the top of the list unless the event marks them as a lesson.
	 */
	public void onEventMainThread(PostTopicEvent event) {
		if (!event.isLesson()) {
			topicAdapter.insert(0, event.getTopic());
		}
	}

	private View viewContent;

	@Override
	public void onClick(View v) {
		if (v == login) {
			LoginActivity.showLoginActivity(mContext);
		} else if (v == joinGroup) {
			root.joinGroup();
		}
	}

	public void setRoot(GroupTabFragment root) {
		this.root = root;
	}

	/**
	 * Only the first change to visible counts; if the view already exists, loading starts here,
	 * otherwise onViewCreated starts it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !firstVisibleToUser) {
			firstVisibleToUser = true;
			if (view != null) {
				initialCache();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus stops delivering events to this
		// fragment once it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
