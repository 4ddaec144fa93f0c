/*
 * Shows one circle's group page: a blurred header image, avatar, name, counts and a join/post
 * button, above a two-tab pager of topic lists. onCreate binds the views and wires the listeners.
 * It paints any cached group result at once, then fetches fresh data, caches the raw response and
 * repaints. The loaded Group is kept in the group field and shared by the header, the click
 * handler and the EventBus handlers, which update its role and member count in place when join or
 * quit events arrive. Pull-to-refresh reloads the header data and the visible topic tab.
 */
package com.obletec.cmlearning.ui.ig;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.cache.CircleInfoCache;
import com.obletec.cmlearning.event.JoinGroupEvent;
import com.obletec.cmlearning.event.QuitGroupEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.PosterActivity;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.AppBarStateChangeListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

/**
 * 群详情(小组详情)
 */
public class GroupDetailActivity extends AbstractActivity implements View.OnClickListener {
    //intent参数: 圈子id
    private static final String CIRCLE_ID = "circle_id";

    //布局
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private View back;
    private TextView title;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppBarLayout appBarLayout;
    private SimpleDraweeView groupBg, groupAvatar;
    private TextView groupName, groupDesc, memberCount, topicCount;
    private View joinPublish, publish;
    private TextView tvJoinPublish;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    //群组相关变量
    private CircleInfoCache circleInfoCache;
    /**
     * Read from the circle_id extra, and 0 when the launcher did not supply it. It is passed to
     * the cache, to the info request and to both tab fragments.
     */
    private long circleId; // 圈子id
    /**
     * Null until a cached or fetched result with an OK status arrives. initialGroup replaces it on
     * every successful load.
     */
    private Group group;   // 群组数据

    // 内部fragment -- 话题
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_detail_new);
        // Registered before any data loads so join/quit events are received for the whole life of
        // the activity; onDestroy unregisters.
        EventBus.getDefault().register(this);//事件总线注册

        circleId = getIntent().getLongExtra(CIRCLE_ID, 0);

        // Order matters: views must be looked up before initialData wires them, and initialData
        // creates circleInfoCache, which the response handler in refreshData uses.
        initialUI();//初始化界面
        initialData();//初始化数据
        refreshData();//请求获取数据+更新界面
    }

    private void initialData() {

        back.setOnClickListener(this);
        // A pull reloads the header and only the tab currently shown.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                myAdapter.refreshData();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Pull-to-refresh is enabled only in the fully expanded state. Collapsed and
                // in-between states disable it, and the in-between state also hides the toolbar
                // title and publish button.
                if (state == State.EXPANDED) {
                    publish.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                    swipeRefreshLayout.setEnabled(true);
                } else if (state == State.COLLAPSED) {
                    title.setVisibility(View.VISIBLE);
                    // The toolbar publish shortcut appears only when the role string is exactly
                    // "member". Any other role, or no group loaded yet, hides it.
                    if (group != null && "member".equals(group.getRole())) {
                        publish.setVisibility(View.VISIBLE);
                    } else {
                        publish.setVisibility(View.GONE);
                    }
                    swipeRefreshLayout.setEnabled(false);
                } else {
                    publish.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        //缓存
        circleInfoCache = new CircleInfoCache(mContext, circleId);
        // A cached result that is present and OK fills the header before the network reply
        // arrives. A failed cast or read is only logged.
        try {
            Result<Group> result = (Result<Group>) circleInfoCache.getCache();
            if ((result != null) && result.getResultInfo().isResultOK()) {
                initialGroup(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With two pages and a limit of one, both topic fragments stay alive while either is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Applies a loaded result to the header. The join/post button, the toolbar publish button and
     * the header get their click listeners only here, so those clicks reach onClick only once
     * group is non-null.
     */
    private void initialGroup(Result<Group> result) {

        group = result.getResult();

        if (group != null) {
            // Members and masters get the post-topic style and everyone else gets the join style.
            // The event handlers below reapply the same two styles.
            if (group.isMaster() || group.isMember()) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_publish_small);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the
                // intrinsic minimum size is set first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvJoinPublish.setCompoundDrawables(drawable, null, null, null);
                tvJoinPublish.setText("发话题");
                joinPublish.setBackgroundResource(R.drawable.ic_btn_black);
            } else {
                tvJoinPublish.setCompoundDrawables(null, null, null, null);
                tvJoinPublish.setText("+小组");
                joinPublish.setBackgroundResource(R.drawable.ic_btn_green_nor);
            }

            Uri uri = Uri.parse(group.getIconUrl());

            //模糊处理
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setPostprocessor(new BlurPostprocessor(mContext, 1, 1))
                    .build();

            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(groupBg.getController())
                    .build();

            groupBg.setController(controller);


            groupAvatar.setImageURI(group.getIconUrl());
            groupName.setText(group.getName());
            title.setText(group.getName());
            groupDesc.setText(group.getDescription());

            // For example, a count of 12 shows as 成员: 12.
            memberCount.setText("成员: " + group.getMemberCount());
            topicCount.setText("帖子: " + group.getTopicCount());

            joinPublish.setOnClickListener(this);
            publish.setOnClickListener(this);
            collapsingToolbarLayout.setOnClickListener(this);
        }
    }

    private void initialUI() {

        back = findViewById(R.id.ibtn_back);
        publish = findViewById(R.id.ibtn_publish);
        title = (TextView) findViewById(R.id.tv_title);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);

        groupBg = (SimpleDraweeView) findViewById(R.id.img_group_bg);
        groupAvatar = (SimpleDraweeView) findViewById(R.id.img_group_avatar);
        joinPublish = findViewById(R.id.view_join_publish);
        tvJoinPublish = (TextView) findViewById(R.id.tv_join_publish);
        groupName = (TextView) findViewById(R.id.tv_group_name);
        groupDesc = (TextView) findViewById(R.id.tv_group_desc);
        memberCount = (TextView) findViewById(R.id.tv_member_count);
        topicCount = (TextView) findViewById(R.id.tv_group_topic_count);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    /**
     * Fetches the circle info for circleId. On the UI thread it parses the reply, writes the raw
     * response to the cache and repaints the header when the status is OK. A non-OK result shows
     * its message as a long toast. The refresh spinner stops on success, on error and on network
     * failure.
     */
    public void refreshData() {
        CMRequestManager.getCircleInfo(circleId + "", new CMCallback() {
            @Override
            public void onResponse(final String strResult) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Result<Group> r = circleInfoCache.handleResult(strResult);
                            // The raw string is cached whether or not the status is OK; only the
                            // repaint depends on it.
                            circleInfoCache.cacheResult(strResult);

                            if ((r != null) && r.getResultInfo().isResultOK()) {
                                initialGroup(r);
                            } else {
                                Result.ResultInfo resultInfo = r.getResultInfo();
                                UIUtils.showLongToast(resultInfo.getResultMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onFailure(final Request request, final IOException e) {
                super.onFailure(request, e);
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Marks the local group as joined and raises the displayed count by one (12 becomes 13). It
     * then switches the button to the post-topic style without refetching.
     */
    public void onEventMainThread(JoinGroupEvent event) {
        group.setRole("member");
        group.setMemberCount(group.getMemberCount() + 1);
        memberCount.setText("成员: " + group.getMemberCount());

        Drawable drawable = getResources().getDrawable(R.drawable.ic_publish_small);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvJoinPublish.setCompoundDrawables(drawable, null, null, null);
        tvJoinPublish.setText("发话题");
        joinPublish.setBackgroundResource(R.drawable.ic_btn_black);
    }

    /**
     * Mirrors the join handler: the role becomes guest and the count drops by one, so 13 becomes
     * 12.
     */
    public void onEventMainThread(QuitGroupEvent event) {
        group.setRole("guest");
        group.setMemberCount(group.getMemberCount() - 1);
        memberCount.setText("成员: " + group.getMemberCount());

        tvJoinPublish.setCompoundDrawables(null, null, null, null);
        tvJoinPublish.setText("+小组");
        joinPublish.setBackgroundResource(R.drawable.ic_btn_green_nor);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == joinPublish) {
            // A member or master goes straight to posting. Others send a join request if logged
            // in, or see the login dialog if not.
            if (group.isMaster() || group.isMember()) {
                PosterActivity.showPostTopicActivity(mContext, group, false, true);
            } else {
                if (UserManager.getInstance().isLogin()) {
                    CMRequestManager.joinGroup(new CMRequestManager.JoinGroupCallback(group) {
                        @Override
                        public void onResult() {

                        }

                        @Override
                        public void onResultError(Result.ResultInfo resultInfo) {
                            UIUtils.showShortToast(resultInfo.getResultMsg());
                        }
                    });
                } else {
                    DialogUtil.showLoginDialog(mContext);
                }
            }
        } else if (v == publish) {
            PosterActivity.showPostTopicActivity(mContext, group, false, true);
        } else if (v == collapsingToolbarLayout) {
            // The header opens the profile page with the current group object.
            GroupDetailProfileActivity.showActivity(mContext, group);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Launcher that packs the circle id into the intent extra read by onCreate.
     */
    public static void showActivity(Context context, long circleId) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra(CIRCLE_ID, circleId);
        context.startActivity(intent);
    }

    // 返回Fragment adapter
    private class MyAdapter extends FragmentPagerAdapter {

        /**
         * Must match the length of tabTitlesCH, because getPageTitle indexes that array directly.
         */
        final int PAGE_COUNT = 2;

        private String tabTitlesCH[] = new String[]{"全部", "精华"};

        /**
         * These hold the fragment instances the pager actually shows, and refreshData calls into
         * them.
         */
        private GroupTopicsFragment allTopics;
        private GroupTopicsFragment onlyHighLightTopics;

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 is the all-topics tab (last argument false) and any other position is the
            // highlight tab (true). Each is created at most once per adapter.
            GroupTopicsFragment groupTopicsFragment;
            if (position == 0) {
                if (allTopics == null) {
                    allTopics = GroupTopicsFragment.instantiate(circleId, "onlyTopic", false);
                }
                groupTopicsFragment = allTopics;
            } else {
                if (onlyHighLightTopics == null) {
                    onlyHighLightTopics = GroupTopicsFragment.instantiate(circleId, "onlyTopic", true);
                }
                groupTopicsFragment = onlyHighLightTopics;
            }
            return groupTopicsFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment already held by the FragmentManager
            // without calling getItem, for example after the activity is recreated. The fields are
            // reassigned here so they track the instance really on screen.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                allTopics = (GroupTopicsFragment) item;
            } else {
                onlyHighLightTopics = (GroupTopicsFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitlesCH[position];
        }

        /**
         * Only the visible tab is refreshed. The fragment fields must already have been filled by
         * instantiateItem.
         */
        public void refreshData() {
            // For example, with the 精华 tab selected, currentItem is 1 and only the highlight
            // fragment reloads.
            int currentItem = viewPager.getCurrentItem();
            if (currentItem == 0) {
                allTopics.refreshData();
            } else {
                onlyHighLightTopics.refreshData();
            }
        }

    }

}
