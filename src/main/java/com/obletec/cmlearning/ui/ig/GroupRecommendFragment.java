/*
 * Shows a lazily loaded "recommended groups" screen: a header with an image banner and a category
 * grid, above a paged, pull-to-refresh list of hot topics. Nothing loads until the fragment is
 * first visible and its view exists; then initialCache shows any cached first page and calls
 * refreshData. refreshData sends two independent requests: requestData for topic page 1, and a
 * group-recommend request that fills the header. Each response is handled on the UI thread through
 * runOnUiThreadWithStateCheck, and initialTopic merges topic pages into the adapter. The fragment
 * is registered on EventBus from onCreate to onDestroy so deleted topics leave the list.
 */
package com.obletec.cmlearning.ui.ig;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.adapter.CBPageAdapter;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.GMSGroupRecommend;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.ResultList;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.cache.TopicHotCache;
import com.obletec.cmlearning.event.TopicDeleteEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.PagingRequestAction;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMWebView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.dorlarex.adapter.AdapterViewHolder;
import com.dorlarex.adapter.SimpleBaseAdapter;
import com.dorlarex.widget.ExpandGridView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerView;

import pl.droidsonroids.gif.GifTextView;

import yjm.com.templatelib.bean.Img;

public class GroupRecommendFragment extends AbstractFragment implements PagingRequestAction {

    /**
     * Root view kept across onCreateView calls so the layout, adapter and header are built once;
     * setUserVisibleHint also treats a non-null value as "layout ready".
     */
    private View view;

    private SwipeRefreshLayout mSwipyRefreshLayout;
    private XRecyclerView recyclerView;
    private TopicAdapter topicAdapter;
    private GifTextView mGifEmptyView;
    private ProgressBar mProgressBar;
    private ConvenientBanner convenientBanner;
    private CBLoopViewPager viewPager;
    private View headViewContent;
    private ExpandGridView groups;

    /**
     * 1-based page of hot topics last requested: refreshData resets it to 1, loadMore raises it,
     * and a failed request lowers it again unless it is 1.
     */
    private int page = 1;
    /**
     * Created only in initialCache; requestData's response handler parses and stores every topic
     * response through it.
     */
    private TopicHotCache topicHotCache;
    /**
     * Becomes true the first time the fragment is visible and never goes back; with isInitialCache
     * it lets initialCache run once, whichever of visibility or view creation comes second.
     */
    private boolean firstVisibleToUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so TopicDeleteEvent is delivered for the
        // fragment's whole life, including while its view is not shown.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the kept view skips inflation, so the listeners and header views below are set
        // up only on the first call.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_group_recommend, null);
        mSwipyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);

        // recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter receives this fragment as its PagingRequestAction, which gives it access to
        // loadMore and refreshData.
        topicAdapter = new TopicAdapter(mContext, true);
        topicAdapter.setRequestAction(this);
        recyclerView.setAdapter(topicAdapter);

        mGifEmptyView = (GifTextView) view.findViewById(R.id.gif_emptyview);
        // Built in code rather than in the layout; initialTopic attaches it as the list's loading
        // footer while more pages remain on the server.
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 下拉刷新
        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        View headView = LayoutInflater.from(mContext).inflate(R.layout.view_group_recomend_head, null);
        headViewContent = headView.findViewById(R.id.view_content);
        // Stays hidden until a group-recommend response succeeds; refreshData shows or hides it on
        // each reply.
        headViewContent.setVisibility(View.GONE);
        convenientBanner = (ConvenientBanner) headView.findViewById(R.id.convenientBanner);
        // Banner height is 40% of screen width, truncated to int: a 1080 px wide screen gives 432
        // px.
        convenientBanner.getLayoutParams().height = (int) (UIUtils.getScreenWidth() * 0.4);
        // disable pull-to-refresh while the banner is being dragged
        viewPager = (CBLoopViewPager) convenientBanner.findViewById(R.id.cbLoopViewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only SCROLL_STATE_DRAGGING disables the refresh layout; once the finger lifts
                // (settling) or the pager stops (idle), pull-to-refresh works again.
                if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
                    mSwipyRefreshLayout.setEnabled(true);
                } else {
                    mSwipyRefreshLayout.setEnabled(false);
                }
            }
        });

        groups = (ExpandGridView) headView.findViewById(R.id.gv_group);

        // Added as a header of the topic adapter, so the banner and category grid scroll with the
        // list as its first row.
        topicAdapter.addHeaderView(headView);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where setUserVisibleHint(true) ran before the view existed; that call
        // skipped initialCache because view was still null.
        if (firstVisibleToUser) {
            if (!isInitialCache) {
                initialCache();
            }
        }
    }

    /**
     * Set at the start of initialCache so neither lifecycle path can run it twice.
     */
    private boolean isInitialCache;

    /**
     * Shows the cached topic page at once (or the GIF empty view when there is none or it is not
     * OK), then always asks the network via refreshData. Any exception in this sequence is printed
     * and swallowed.
     */
    private void initialCache() {
        isInitialCache = true;
        topicHotCache = new TopicHotCache(mContext);
        try {
            Result<ResultList<ArrayList<Topic>>> result = (Result<ResultList<ArrayList<Topic>>>) topicHotCache.getCache();
            if (result != null && result.getResultInfo().isResultOK()) {
                mGifEmptyView.setVisibility(View.GONE);
                initialTopic(result);
                // setRefreshing is queued with post so it runs after the current UI pass; the
                // spinner then shows while fresh data loads over the cached list.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Name follows the greenrobot EventBus convention, so it is called on the main thread and can
     * touch the adapter directly.
     */
    public void onEventMainThread(TopicDeleteEvent event) {
        topicAdapter.removeTopic(event.getTopic());
    }

    /**
     * Applies one successful topic page, cached or fresh: first adds or removes the loading
     * footer, then replaces or appends the data, then hides the empty view and stops the refresh
     * spinner.
     */
    private void initialTopic(Result<ResultList<ArrayList<Topic>>> result) {
        ArrayList<Topic> topics = result.getResult().getList();
        int totalCount = result.getResult().getTotalCount();

        // Items already shown plus this page are compared with the server's total count. Example:
        // 20 shown, 10 arriving, total 45 gives 30 < 45, so the loading footer stays; with total
        // 30 it is removed. On page 1 only the arriving items count, since setData replaces the
        // ones shown.
        int size = (page == 1 ? 0 : topicAdapter.getWrappedItemCount()) + topics.size();
        if (size < totalCount && topicAdapter.getEndlessView() == null) {
            topicAdapter.addEndlessView(recyclerView, mProgressBar, true);
        } else if (size >= totalCount && topicAdapter.getEndlessView() != null) {
            topicAdapter.removeEndlessView();
        }

        // Page 1 comes from a refresh or the cache and replaces the list; later pages append to
        // it.
        if (page == 1) {
            topicAdapter.setData(topics);
        } else {
            topicAdapter.addData(topics);
        }
        mGifEmptyView.setVisibility(View.GONE);
        mSwipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void loadMore() {
        // The page number goes up before the request is sent. A failed network request rolls it
        // back, so the next loadMore asks for the same page again.
        page++;
        requestData();
    }

    @Override
    public void refreshData() {
        // Resetting to 1 makes initialTopic replace the list and count only the arriving items
        // against the total.
        page = 1;
        requestData();
        // Header request, sent alongside the topic request without waiting for it; either reply
        // may arrive first.
        CMRequestManager.getGroupRecommend(new CMCallback() {
            @Override
            public void onResponse(final String strResult) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        Type type = new TypeToken<GMSGroupRecommend>() {
                        }.getType();
                        GMSGroupRecommend result = GsonUtil.fromJson(strResult, type);
                        // Needs both a parsed result and an OK result code; otherwise the header
                        // content is hidden, and a server message is toasted only when the JSON
                        // parsed.
                        if (result != null && result.getResultInfo().isResultOK()) {
                            headViewContent.setVisibility(View.VISIBLE);
                            GMSGroupRecommend.Data data = result.getData();
                            // 设置轮播
                            final ArrayList<Img> imgs = data == null ? null : data.getBanner();
                            // A null data or banner list hides the banner, and a null data
                            // leaves the category list empty.
                            if (imgs == null || imgs.size() == 0) {
                                convenientBanner.setVisibility(View.GONE);
                            } else {
                                convenientBanner.setVisibility(View.VISIBLE);
                                convenientBanner.setPages(new CBViewHolderCreator<BannerHolderView>() {
                                    @Override
                                    public BannerHolderView createHolder() {
                                        // Every holder gets the same imgs list; the banner tells
                                        // each one which position to draw through UpdateUI.
                                        return new BannerHolderView(this, imgs);
                                    }
                                }, imgs).setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // The click position indexes the same imgs list the pages
                                        // were built from, and the link goes to
                                        // CMWebView.checkUrl.
                                        String href = imgs.get(position).getHref();
                                        CMWebView.checkUrl(mContext, href);
                                    }
                                });
                                // With one image the banner neither loops nor auto-turns, and both
                                // indicator drawables are transparent, so no dot shows. With two
                                // or more it loops, shows normal/selected dots and advances every
                                // 5000 ms (5 seconds).
                                if (imgs.size() == 1) {
                                    convenientBanner.setCanLoop(false);
                                    convenientBanner.setPageIndicator(new int[]{R.drawable.transparent, R.drawable.transparent})
                                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                                } else {
                                    convenientBanner.setCanLoop(true);
                                    convenientBanner.setPageIndicator(new int[]{R.drawable.banner_point_nor, R.drawable.banner_point_hover})
                                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                                    convenientBanner.startTurning(5000);
                                }
                            }

                            ArrayList<Group> category = data == null ? null : data.getCategory();
                            // A null or empty category list hides the grid; otherwise a new
                            // adapter replaces the old one on each refresh.
                            if (category != null && category.size() > 0) {
                                groups.setVisibility(View.VISIBLE);
                                CategoryAdapter categoryAdapter = new CategoryAdapter(mContext, category);
                                groups.setAdapter(categoryAdapter);
                                // The same adapter object also handles grid clicks, so clicks read
                                // from the data it displays.
                                groups.setOnItemClickListener(categoryAdapter);
                            } else {
                                groups.setVisibility(View.GONE);
                            }
                        } else {
                            headViewContent.setVisibility(View.GONE);
                            if (result != null) {
                                UIUtils.showShortToast(result.getResultInfo().getResultMsg());
                            }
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
                        // A network failure on the header request only hides the header; the topic
                        // list is left as it was.
                        headViewContent.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Marks the adapter as loading, then fetches the current page. On a reply it parses through
     * the cache, writes the raw string to the cache and applies the page, or toasts the server
     * message and stops the spinner; autoLoadingFinish then clears the loading state.
     */
    protected void requestData() {
        topicAdapter.autoLoadingStart();
        CMRequestManager.getHotTopic(page, new CMCallback() {
            @Override
            public void onResponse(final String strResult) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Result<ResultList<ArrayList<Topic>>> result = topicHotCache.handleResult(strResult);
                            // The raw response is stored whatever its result code; initialCache
                            // reads this stored value on a later start.
                            topicHotCache.cacheResult(strResult);
                            if (result != null && result.getResultInfo().isResultOK()) {
                                initialTopic(result);
                            } else {
                                if (result != null) {
                                    Result.ResultInfo resultInfo = result.getResultInfo();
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
                        // Undoes loadMore's increment: if the request for page 3 fails, page goes
                        // back to 2 and the next loadMore asks for 3 again. Page 1 is never
                        // lowered.
                        if (page > 1) {
                            page--;
                        }

                        // The empty view is hidden even when no topics are shown, and the refresh
                        // spinner stops.
                        mGifEmptyView.setVisibility(View.GONE);
                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Lazy start for pager-hosted fragments: the first time it becomes visible, initialCache runs
     * here if the layout is ready, otherwise later in onViewCreated. Later visibility changes do
     * nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!firstVisibleToUser) {
                firstVisibleToUser = true;
                if (view != null) {
                    initialCache();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Banner page holder: createView builds a full-size, center-cropped ImageView and keeps it in
     * the field, and UpdateUI loads the image URL into that view. Each holder comes from its own
     * createHolder call, so it has its own ImageView.
     */
    private class BannerHolderView extends CBPageAdapter<Img> implements Holder<Img> {

        private ImageView imageView;

        public BannerHolderView(CBViewHolderCreator holderCreator, List<Img> datas) {
            super(holderCreator, datas);
        }

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Img img) {
            CMImageLoadUtil.displayImage(img.getImgUrl(), imageView);
        }
    }

    /**
     * Adapter for the header's category grid that also acts as its click listener. Each cell shows
     * a group's icon and name from the item_group layout.
     */
    private class CategoryAdapter extends SimpleBaseAdapter<Group, AdapterViewHolder>
            implements AdapterView.OnItemClickListener {

        public CategoryAdapter(Context context, List<Group> data) {
            super(context, data);
        }

        @Override
        public int getItemResource(int position) {
            return R.layout.item_group;
        }

        @Override
        public View getItemView(int position, View convertView, AdapterViewHolder holder) {
            Group group = getItem(position);

            SimpleDraweeView icon = holder.getView(R.id.iv_icon);
            String iconUrl = group.getIconUrl();
            // SimpleDraweeView loads the icon straight from the URL string.
            icon.setImageURI(iconUrl);

            TextView name = holder.getView(R.id.tv_name);
            name.setText(group.getName());
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Group group = getItem(position);
            // An id of -1 opens the category screen with no group id; any other id opens it for
            // that group.
            if (group.getId() == -1) {
                CircleCategoryActivity.showActivity(mContext);
            } else {
                CircleCategoryActivity.showActivity(mContext, group.getId());
            }
        }
    }

}
