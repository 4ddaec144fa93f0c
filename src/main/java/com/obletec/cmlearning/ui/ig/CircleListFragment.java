/*
 * Lists groups in a paged, pull-to-refresh recycler view: either the groups of one category or,
 * for a negative id, the user's own groups. Loading waits until the fragment both has a view and
 * has been visible once. Whichever of onViewCreated or setUserVisibleHint first sees both
 * conditions calls initialCache, which creates the matching cache, shows any stored first page and
 * then requests page one. requestData fetches the current page, stores first pages only, and
 * passes the list to initialData, which replaces or appends rows and adds or removes the loading
 * footer. EventBus join, quit and login events keep the rows up to date.
 */
package com.obletec.cmlearning.ui.ig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.abstracts.AbstractXRecyclerViewAdapter;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.ResultList;
import com.obletec.cmlearning.cache.CircleListCache;
import com.obletec.cmlearning.cache.CircleListWithCategoryCache;
import com.obletec.cmlearning.event.JoinGroupEvent;
import com.obletec.cmlearning.event.LoginEvent;
import com.obletec.cmlearning.event.QuitGroupEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.PagingRequestAction;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import net.zalsabex.xrecycleview.XRecyclerView;

import pl.droidsonroids.gif.GifTextView;

/**
 * 显示某个分类下的小组，分类 id 小于 0 时显示我的小组
 */
public class CircleListFragment extends AbstractFragment implements PagingRequestAction {

    /**
     * Argument key read in onCreate and written only by instantiate.
     */
    private static final String CIRCLE_CATEGORY_ID = "circle_category_id";

    private MyAdapter myAdapter;

    private XRecyclerView recyclerView;

    private SwipeRefreshLayout mSwipyRefreshLayout;

    /**
     * One-based page of the latest request. refreshData resets it to 1, loadMore increments it,
     * and a failed request steps it back when it is above 1.
     */
    private int page = 1;

    private CircleListCache circleListCache;

    /**
     * Only the cache that matches the sign of circleCategoryId is created, in initialCache.
     * requestData parses through that same object, so it depends on initialCache having run first.
     */
    private CircleListWithCategoryCache circleListWithCategoryCache;

    /**
     * True once the fragment has been visible to the user. instantiate presets it for fragments
     * outside a pager, so those load as soon as their view exists.
     */
    private boolean firstVisibleToUser;

    /**
     * Stops onViewCreated from starting initialCache a second time when the view is created again.
     */
    private boolean isInitialCache;

    /**
     * view is kept after the first inflation and returned again by onCreateView, so the rows
     * survive when the pager tears the view down.
     */
    private View view, emptyView;

    private GifTextView mGifEmptyView;

    /**
     * Created once and reused as the endless loading footer that initialData adds and removes.
     */
    private ProgressBar mProgressBar;

    private int circleCategoryId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Written by instantiate. A fragment created without this argument reads 0 from getInt and
        // is treated as a category list.
        circleCategoryId = getArguments().getInt(CIRCLE_CATEGORY_ID);
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole life, even while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager can call this again after destroying the view. Returning the stored view skips
        // inflation and keeps the same adapter and data.
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_circle_list, null);

        mSwipyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        myAdapter = new MyAdapter(mContext);

        recyclerView.setAdapter(myAdapter);

        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        mGifEmptyView = (GifTextView) view.findViewById(R.id.gif_emptyview);
        emptyView = view.findViewById(R.id.tv_emptyview);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads here only if the fragment has already been visible. Otherwise setUserVisibleHint
        // starts the load the first time it becomes visible.
        if (firstVisibleToUser && !isInitialCache) {
            try {
                initialCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadMore() {
        // Advanced before the request so initialData appends the results; onFailure rolls it back.
        page++;
        requestData();
    }

    @Override
    public void refreshData() {
        page = 1;
        requestData();
    }

    private void requestData() {
        // Both callbacks of both branches call autoLoadingFinish, so the flag set here is cleared
        // whether the request succeeds or fails.
        myAdapter.autoLoadingStart();

        // Category lists and the user's own groups come from different requests and caches but are
        // processed the same way.
        if (circleCategoryId >= 0) {
            CMRequestManager.getCircleListBy(circleCategoryId, page, new CMCallback() {

                @Override
                public void onResponse(final String strResult) {
                    myAdapter.autoLoadingFinish();
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // Any response ends the swipe spinner, whether a pull or initialCache
                            // started it, and hides the animated placeholder shown when no cache
                            // existed.
                            mSwipyRefreshLayout.setRefreshing(false);
                            mGifEmptyView.setVisibility(View.GONE);

                            try {
                                Result<ResultList<ArrayList<Group>>> result = circleListWithCategoryCache.handleResult(strResult);

                                // Only first pages are stored, so the cache always holds the start
                                // of the list, which initialCache shows as page 1.
                                if (page == 1) {
                                    circleListWithCategoryCache.cacheResult(strResult);
                                }

                                // A parsed result that is not OK shows the server's message and
                                // leaves the rows unchanged.
                                if (result != null && result.getResultInfo().isResultOK()) {
                                    ArrayList<Group> items = result.getResult().getList();
                                    initialData(items, result.getResult().getTotalCount());
                                }
                                else {
                                    Result.ResultInfo resultInfo = result.getResultInfo();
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
                    // Stepping back makes a later loadMore retry the same page. If page 3 fails,
                    // page becomes 2 and the next loadMore asks for 3 again. A failed refresh
                    // leaves page at 1.
                    if (page > 1) {
                        page--;
                    }
                    myAdapter.autoLoadingFinish();
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            mGifEmptyView.setVisibility(View.GONE);
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            });
        }
        else {
            // This callback calls autoLoadingFinish on success, as the category branch does.
            CMRequestManager.getMyGroupList(page, "interest", new CMCallback() {
                @Override
                public void onResponse(final String strResult) {
                    myAdapter.autoLoadingFinish();
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            mSwipyRefreshLayout.setRefreshing(false);
                            mGifEmptyView.setVisibility(View.GONE);

                            try {
                                Result<ResultList<ArrayList<Group>>> result = circleListCache.handleResult(strResult);

                                if (page == 1) {
                                    circleListCache.cacheResult(strResult);
                                }

                                if (result != null && result.getResultInfo().isResultOK()) {
                                    ArrayList<Group> items = result.getResult().getList();
                                    initialData(items, result.getResult().getTotalCount());
                                }
                                else {
                                    Result.ResultInfo resultInfo = result.getResultInfo();
                                    UIUtils.showLongToast(resultInfo.getResultMsg());
                                }

                                // Only the user's own list uses the text empty view. It is
                                // re-evaluated from the adapter after every response, including
                                // one with an error result.
                                int dataCount = myAdapter.getWrappedItemCount();
                                if (dataCount > 0) {
                                    emptyView.setVisibility(View.GONE);
                                }
                                else {
                                    emptyView.setVisibility(View.VISIBLE);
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
                    if (page > 1) {
                        page--;
                    }
                    myAdapter.autoLoadingFinish();
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            mGifEmptyView.setVisibility(View.GONE);
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            });
        }
    }

    private void initialData(ArrayList<Group> items, int totalCount) {
        // Page 1 replaces the rows, which both a refresh and the cached first page need; later
        // pages append.
        if (page == 1) {
            myAdapter.setData(items);
        }
        else {
            myAdapter.addData(items);
        }

        // getWrappedItemCount already counts the items just added, so they are not added again.
        // For example, 10 shown plus 10 new gives 20; with a totalCount of 25, the footer
        // stays while 5 items remain.
        int curDataSize = myAdapter.getWrappedItemCount();
        // The null checks keep at most one footer. It is added only while items remain and none is
        // showing, and removed once all totalCount items are present.
        if (curDataSize < totalCount && myAdapter.getEndlessView() == null) {
            myAdapter.addEndlessView(recyclerView, mProgressBar, true);
        }
        else if (curDataSize >= totalCount && myAdapter.getEndlessView() != null) {
            myAdapter.removeEndlessView();
        }
    }

    private void initialCache() throws Exception {
        // Set before any work, so onViewCreated cannot start a second load even if this method
        // throws.
        isInitialCache = true;
        Result<ResultList<ArrayList<Group>>> cache;

        if (circleCategoryId < 0) {
            circleListCache = new CircleListCache(mContext);
            cache = (Result<ResultList<ArrayList<Group>>>) circleListCache.getCache();
        }
        else {
            circleListWithCategoryCache = new CircleListWithCategoryCache(mContext, circleCategoryId);
            cache = (Result<ResultList<ArrayList<Group>>>) circleListWithCategoryCache.getCache();
        }

        // A usable cached page is shown at once, with the refresh spinner on because refreshData
        // below is still fetching. setRefreshing is posted to the view's message queue rather than
        // called during setup.
        if (cache != null && cache.getResultInfo().isResultOK()) {
            ArrayList<Group> items = cache.getResult().getList();
            initialData(items, cache.getResult().getTotalCount());
            mSwipyRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipyRefreshLayout.setRefreshing(true);
                }
            });
        }
        else {
            // With no cache, the animated placeholder stays until the first response hides it.
            mGifEmptyView.setVisibility(View.VISIBLE);
        }

        // Runs whether or not the cache was usable, so page one is always requested.
        refreshData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the fragment becomes visible counts. If no view exists yet,
        // onViewCreated starts the load instead.
        if (isVisibleToUser && !firstVisibleToUser) {
            firstVisibleToUser = true;

            if (view != null) {
                try {
                    initialCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onEventMainThread(JoinGroupEvent event) {
        // In the user's own list a joined group is inserted at the top. In a category list the
        // matching row is only marked as joined.
        if (circleCategoryId < 0) {
            myAdapter.insert(0, event.getGroup());
            int dataCount = myAdapter.getWrappedItemCount();
            if (dataCount > 0) {
                emptyView.setVisibility(View.GONE);
            }
            else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        else {
            myAdapter.notifyDataSetChanged(event);
        }
    }

    public void onEventMainThread(QuitGroupEvent event) {
        // Mirrors the join handler: the user's own list drops the group, and a category list marks
        // its row as not joined.
        if (circleCategoryId < 0) {
            myAdapter.removeGroup(event.getGroup());
            int dataCount = myAdapter.getWrappedItemCount();
            if (dataCount > 0) {
                emptyView.setVisibility(View.GONE);
            }
            else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        else {
            myAdapter.notifyDataSetChanged(event);
        }
    }

    public void onEventMainThread(LoginEvent event) {
        // A login can change membership, so the list reloads from page 1.
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * When viewPageItem is false, firstVisibleToUser is preset, so the fragment loads as soon as
     * its view is created instead of waiting for setUserVisibleHint.
     */
    public static Fragment instantiate(int circleCategoryId, boolean viewPageItem) {
        CircleListFragment circleListFragment = new CircleListFragment();

        if (!viewPageItem) {
            circleListFragment.firstVisibleToUser = true;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(CIRCLE_CATEGORY_ID, circleCategoryId);
        circleListFragment.setArguments(bundle);

        return circleListFragment;
    }

    private class MyAdapter extends AbstractXRecyclerViewAdapter<Group, AbstractXRecyclerViewAdapter.ViewHolder> {

        protected MyAdapter(Context context) {
            super(context);
        }

        @Override
        public void onWrappedItemClick(View view, int position) {
            Group group = getItem(position);
            GroupDetailActivity.showActivity(CircleListFragment.this.mContext, group.getId());
        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            final Group item = getItem(position);
            StringBuilder stringBuilder = new StringBuilder();
            // The message names the group, asks for confirmation, and warns that the group will no
            // longer appear in the user's own groups.
            stringBuilder.append("是否确认退出【").append(item.getName()).append("】？")
                    .append("退出后该小组将不再显示在【我的小组】中。");

            AlertDialog.Builder builder = new AlertDialog.Builder(CircleListFragment.this.mContext);
            builder.setMessage(stringBuilder.toString());
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CMRequestManager.quitGroup(new CMRequestManager.QuitGroupCallback(item) {

                        @Override
                        public void onResult() {

                        }

                        @Override
                        public void onResultError(Result.ResultInfo resultInfo) {
                            UIUtils.showShortToast(resultInfo.getResultMsg());
                        }
                    });
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            return true;
        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CircleListFragment.this.mContext).inflate(R.layout.item_circle, null);
            // Inflating without a parent leaves the row without layout params from its XML root,
            // so full width and wrapped height are set explicitly.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindWrappedViewHolder(ViewHolder viewHolder, int position, int viewType) {
            SimpleDraweeView groupAvatar = (SimpleDraweeView) viewHolder.getView(R.id.img_group_avatar);
            TextView groupName = (TextView) viewHolder.getView(R.id.tv_group_name);
            TextView groupDesc = (TextView) viewHolder.getView(R.id.tv_group_desc);
            TextView memberCount = (TextView) viewHolder.getView(R.id.tv_member_count);
            TextView topicCount = (TextView) viewHolder.getView(R.id.tv_group_topic_count);
            final TextView joinStatus = (TextView) viewHolder.getView(R.id.tv_join_status);

            final Group item = getItem(position);

            // 只有头像地址变化时才重新加载图片
            String imgUrl = (String) groupAvatar.getTag();
            if (!TextUtils.isEmpty(imgUrl)) {
                if (!imgUrl.equals(item.getIconUrl())) {
                    groupAvatar.setImageURI(item.getIconUrl());
                }
            }
            else {
                groupAvatar.setImageURI(item.getIconUrl());
            }
            // The tag is updated on every bind, so a recycled row compares against the URL it now
            // shows.
            groupAvatar.setTag(item.getIconUrl());

            groupName.setText(item.getName());
            groupDesc.setText(item.getDescription());
            memberCount.setText("成员: " + item.getMemberCount());
            topicCount.setText("帖子: " + item.getTopicCount());

            // Rows are recycled, so a join listener left from an earlier bind is cleared before
            // deciding whether this row needs one.
            joinStatus.setOnClickListener(null);

            // The join button is hidden in the user's own list. In a category list it shows the
            // joined state for a master or member, or a join action otherwise.
            if (circleCategoryId < 0) {
                joinStatus.setVisibility(View.GONE);
            }
            else {
                if (item.isMaster() || item.isMember()) {
                    joinStatus.setVisibility(View.VISIBLE);
                    joinStatus.setBackgroundResource(R.drawable.ic_btn_black);
                    joinStatus.setText("已加入");
                }
                else {
                    joinStatus.setVisibility(View.VISIBLE);
                    joinStatus.setBackgroundResource(R.drawable.ic_btn_green_nor);
                    joinStatus.setText("+小组");
                    joinStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Joining needs a logged-in user. Otherwise the login dialog opens and
                            // no request is sent.
                            if (!UserManager.getInstance().isLogin()) {
                                DialogUtil.showLoginDialog(CircleListFragment.this.mContext);
                            }
                            else {
                                CMRequestManager.joinGroup(new CMRequestManager.JoinGroupCallback(item) {

                                    @Override
                                    public void onResult() {

                                    }

                                    @Override
                                    public void onResultError(Result.ResultInfo resultInfo) {
                                        UIUtils.showShortToast(resultInfo.getResultMsg());
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getWrappedItemViewType(int position) {
            // All rows share one layout, so one view type is enough.
            return 0;
        }

        @Override
        public void onLoadMore() {
            CircleListFragment.this.loadMore();
        }

        public void autoLoadingStart() {
            // Sets the inherited flag when a request starts; autoLoadingFinish clears it.
            isAutoLoading = true;
        }

        public void removeGroup(Group group) {
            // Removes only the first row with the same id. Breaking right after remove avoids
            // walking over the shifted indices.
            for (int i = 0; i < this.getWrappedItemCount(); i++) {
                Group item = this.getItem(i);
                if (item.getId() == group.getId()) {
                    this.remove(i);
                    break;
                }
            }
        }

        public void notifyDataSetChanged(JoinGroupEvent event) {
            Group group = event.getGroup();
            for (int i = 0; i < this.getWrappedItemCount(); i++) {
                Group item = this.getItem(i);
                if (item.getId() == group.getId()) {
                    item.setRole("member");
                    // Adapter positions include header rows, so the data index is offset by
                    // getHeaderCount before the row is rebound with its new role.
                    this.notifyItemChanged(this.getHeaderCount() + i);
                    break;
                }
            }
        }

        public void notifyDataSetChanged(QuitGroupEvent event) {
            Group group = event.getGroup();
            for (int i = 0; i < this.getWrappedItemCount(); i++) {
                Group item = this.getItem(i);
                if (item.getId() == group.getId()) {
                    // Same lookup as the join variant, setting the role back to guest.
                    item.setRole("guest");
                    this.notifyItemChanged(this.getHeaderCount() + i);
                    break;
                }
            }
        }

    }
}
