/*
 * Shows the logged-in user's lessons in a pull-to-refresh list that loads more pages at its end,
 * or a login prompt when nobody is logged in. At start the first page cached in SharedPreferences
 * for the current user is shown at once, and then page 0 is requested through CMRequestManager.
 * Each response is applied on the UI thread only if the page and sequence counters still hold the
 * values the request captured, so replies that a refresh has made stale are dropped. A refresh
 * sets the page back to 0, bumps the sequence and reattaches the loading footer. LoginEvent and
 * LearnStatusEvent from EventBus clear or reload the list.
 */
package com.obletec.cmlearning.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.event.AddLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.event.LoginEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.ui.login.LoginActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.ProgressWheel;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerView;
import net.zalsabex.xrecycleview.XRecyclerViewAdapter;
import net.zalsabex.xrecycleview.XRecyclerViewHolder;

public class MyLessonFragment1 extends AbstractFragment {
    public static final String TAG=MyLessonFragment1.class.getSimpleName();

    Button mBtnLogin;
    LinearLayout mLLytAddLesson;
    LinearLayout mLLytLogin;
    XRecyclerView mRecyclerView;
    LessonAdapter mLessonAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View mBtnAddLesson;
    ProgressBar mProgressBar;
    /**
     * Preferences file named after TAG that maps a user id to the JSON of that user's first page.
     * It is opened in initData, so initCache and the first-page write in getMyLesson depend on
     * initData having run.
     */
    SharedPreferences mCache;

    /**
     * Index of the next page to request. It advances only when a matching response arrives, so a
     * failed request leaves it unchanged and the next load retries the same page.
     */
    int page=0;
    /**
     * Bumped by every refresh. A response that was captured with an older value is ignored.
     */
    int requestSeq=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events can arrive while the view and adapter do
        // not exist yet. The LearnStatusEvent handler checks for that case.
        EventBus.getDefault().register(this);
    }

    /**
     * One listener serves both buttons and tells them apart by comparing the clicked view with the
     * fields.
     */
    View.OnClickListener mOnClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==mBtnLogin){
                MobclickAgent.onEvent(mContext,"mine_login");
                LoginActivity.showLoginActivity(mContext);
            }else if(v==mBtnAddLesson){
                // The lesson is not added here. Any subscriber to AddLessonEvent is expected to
                // handle it.
                EventBus.getDefault().post(new AddLessonEvent());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against the
        // container.
        return View.inflate(mContext, R.layout.fragment_my_lesson1, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated comes after onViewCreated, so initUI has already created the views and
        // the adapter that initData uses.
        initData();
    }

    private void initCache(){
        // Called only from the logged-in branch, where a user exists. If no entry exists for this
        // user id, the adapter keeps its current list.
        String cache=mCache.getString(UserManager.getInstance().getUser().getUserId(),null);
        if(cache!=null){
            List<ContentInfo> cacheData=GsonUtil.fromJson(cache,new TypeToken<List<ContentInfo>>() {}.getType());
            mLessonAdapter.setLessonInfos(cacheData);
        }

    }

    private void initData() {
        mCache=mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Logged in: the cached list appears first, then page 0 is fetched, because page is still
        // 0 on this first call.
        if(UserManager.getInstance().isLogin()){
            mSwipeRefreshLayout.setEnabled(true);
            mLLytAddLesson.setVisibility(View.GONE);
            mLLytLogin.setVisibility(View.GONE);
            initCache();
            getMyLesson();
        }else{
            mSwipeRefreshLayout.setEnabled(false);
            mLLytAddLesson.setVisibility(View.GONE);
            // While a login is in progress the prompt stays hidden. The LoginEvent that follows
            // sets the final state.
            if(UserManager.getInstance().getLoginState()== UserManager.LoginState.DOING_LOGIN){
                mLLytLogin.setVisibility(View.GONE);
            }else{
                mLLytLogin.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initUI(View view) {
        mLLytAddLesson=(LinearLayout)view.findViewById(R.id.llyt_add_lesson);
        mLLytLogin=(LinearLayout)view.findViewById(R.id.llyt_login);
        mBtnAddLesson=view.findViewById(R.id.btn_add_lesson);
        mBtnAddLesson.setOnClickListener(mOnClickListener);
        mBtnLogin=(Button)view.findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(mOnClickListener);
        mSwipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMyLesson();
            }
        });
        mRecyclerView=(XRecyclerView)view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mLessonAdapter=new LessonAdapter();
        mRecyclerView.setAdapter(mLessonAdapter);

        mProgressBar=new ProgressBar(mContext);
        mProgressBar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Records the footer's height once, just before its first draw, and then removes itself.
        // Returning false cancels that single draw pass. onFailure scrolls back by this height.
        mProgressBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                measuredHeight = mProgressBar.getMeasuredHeight();
                Log.e(TAG, "onPreDraw: "+ measuredHeight);
                mProgressBar.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // When the footer is reached, the adapter's onLoadMore calls getMyLesson for the next
        // page.
        mLessonAdapter.addEndlessView(mRecyclerView, mProgressBar, true);
    }

    private void getMyLesson(){
        // Both values are captured now, so the callback can tell whether they are still current
        // when the reply arrives.
        final int requestPage=page;
        final int seq=requestSeq;
        CMRequestManager.getMyLesson(requestPage,null,new CMRequestManager.LMSLessonCallback() {
            @Override
            public void onResult(final List<ContentInfo> contentInfos) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // Stale reply, example 1: a refresh runs while page 2 is in flight.
                        // requestSeq goes from 0 to 1, so the old reply, which carries seq 0, is
                        // dropped. Stale reply, example 2: two loads of page 1 are in flight. The
                        // first reply sets page to 2, so the second reply, with requestPage 1, is
                        // dropped.
                        if(seq!=requestSeq||requestPage!=page){
                            return;
                        }
                        page=requestPage+1;
                        // page is 1 only after a page-0 reply, so this branch replaces the whole
                        // list instead of appending to it.
                        if(page==1){
                            mLessonAdapter.setLessonInfos(contentInfos);

                            // An empty first page shows the add-lesson prompt and leaves the cache
                            // untouched, so an older cached list stays stored.
                            if(contentInfos.size()==0){
                                mLLytAddLesson.setVisibility(View.VISIBLE);
                                mLLytLogin.setVisibility(View.GONE);
                            }else{
                                //更新缓存
                                mCache.edit().putString(UserManager.getInstance().getUser().getUserId(), GsonUtil.toJson(contentInfos)).commit();
                            }
                        }else{
                            mLessonAdapter.addLessonInfos(contentInfos);
                        }
                        // Fewer than 20 items is treated as the last page. With 13 items the
                        // footer is removed and loading stops; with exactly 20 items the footer
                        // stays. refreshMyLesson attaches it again.
                        if(contentInfos.size()<20){
                            mLessonAdapter.removeEndlessView();
                        }
                        mLessonAdapter.autoLoadingFinish();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls back up by the footer height, which moves the loading footer out
                        // of view. measuredHeight is 0 until the pre-draw listener has run.
                        mRecyclerView.smoothScrollBy(0,-measuredHeight);
                        mSwipeRefreshLayout.setRefreshing(false);
                        mLessonAdapter.autoLoadingFinish();
                    }
                });
            }
        });
    }

    /**
     * Empties the list whatever the new login state is. When logged in it reloads through
     * refreshMyLesson; otherwise it shows the login prompt unless a login is in progress.
     */
    public void onEventMainThread(LoginEvent loginEvent){
        if(UserManager.getInstance().isLogin()){
            mLessonAdapter.setLessonInfos(new ArrayList<ContentInfo>());
            mLLytAddLesson.setVisibility(View.GONE);
            mLLytLogin.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(true);
            refreshMyLesson();
        }else{
            mSwipeRefreshLayout.setEnabled(false);
            mLLytAddLesson.setVisibility(View.GONE);
            mLessonAdapter.setLessonInfos(new ArrayList<ContentInfo>());
            if(UserManager.getInstance().getLoginState()== UserManager.LoginState.DOING_LOGIN){
                mLLytLogin.setVisibility(View.GONE);
            }else{
                mLLytLogin.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(LearnStatusEvent learnStatusEvent){
        // Without an adapter the view is not ready yet; initData loads the list once it is.
        if(mLessonAdapter==null){
            return;
        }
        // A finished lesson or an empty list always triggers a full reload.
        if(learnStatusEvent.getStatus().equals("finished")||mLessonAdapter.getWrappedItemCount()==0){
            refreshMyLesson();
        }else{
            // When the event's lesson is already the first item, the list stays as it is. For any
            // other lesson it is reloaded.
            ContentInfo firstLesson=mLessonAdapter.getWrappedItem(0);
            if(!firstLesson.getContentId().equals(learnStatusEvent.getLessonId())){
                refreshMyLesson();
            }
        }
    }

    private void refreshMyLesson(){
        page=0;
        // Invalidates every request still in flight; see the check in getMyLesson.
        requestSeq++;
        // A short last page removes the footer, so it is attached again here to make paging work
        // after the reload.
        if(mLessonAdapter.getEndlessView()==null){
            mLessonAdapter.addEndlessView(mRecyclerView, mProgressBar, true);
        }
        getMyLesson();
    }

    /**
     * Height of the loading footer, captured once in initUI. It stays 0 until that listener runs.
     */
    private int measuredHeight;

    /**
     * Holds the lesson list behind the recycler view. The wrapped positions it receives index
     * straight into lessonInfos.
     */
    class LessonAdapter extends XRecyclerViewAdapter<LessonAdapter.ViewHolder> {
        private List<ContentInfo> lessonInfos=new ArrayList<>();

        public void setLessonInfos(List<ContentInfo> lessonInfos){
            // Keeps the given list itself, without copying it. Later calls to addLessonInfos
            // append into that same list, so the list must be mutable.
            this.lessonInfos=lessonInfos;
            notifyDataSetChanged();
        }

        public void addLessonInfos(List<ContentInfo> lessonInfos){
            this.lessonInfos.addAll(lessonInfos);
            notifyDataSetChanged();
        }

        @Override
        public void onWrappedItemClick(View view, int position) {
            ContentInfo contentInfo = getWrappedItem(position);
            LessonDetailActivity.showLessonDetailActivity(mContext, contentInfo);
        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            return false;
        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
            View itemView=View.inflate(mContext,R.layout.item_my_lesson,null);
            RecyclerView.LayoutParams params=new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adds a 10dp margin on the left, top and right of each card, and none at the bottom.
            params.setMargins(UIUtils.dip2px(10),UIUtils.dip2px(10),UIUtils.dip2px(10),0);
            itemView.setLayoutParams(params);
            return new ViewHolder(itemView,this);

        }

        @Override
        public void onBindWrappedViewHolder(ViewHolder viewHolder, int position, int viewType) {
            ContentInfo contentInfo=getWrappedItem(position);
            viewHolder.tvName.setText(contentInfo.getContentName());
            CMImageLoadUtil.displayImage(contentInfo.getBigLogoUrl(),viewHolder.ivCover);
            try{
                // Progress arrives as a fraction in a string. For example, "0.456" becomes 45.6,
                // which is cast to 45; "1" becomes 100 and shows the finished label. If the value
                // cannot be parsed, the wheel and the status are not updated for that bind.
                int percent=(int)(Float.parseFloat(contentInfo.getLearnProgress())*100f);
                viewHolder.progressWheel.setProgress(percent);
                viewHolder.progressWheel.setText(percent+"%");
                viewHolder.progressWheel.invalidate();
                if(percent==100){
                    viewHolder.tvStatus.setText("已学完");
                }else{
                    viewHolder.tvStatus.setText("继续学习");
                }
            }catch (Exception e){

            }
        }

        public ContentInfo getWrappedItem(int position) {
            return lessonInfos.get(position);
        }

        @Override
        public int getWrappedItemCount() {
            return lessonInfos.size();
        }

        @Override
        public int getWrappedItemViewType(int position) {
            return 0;
        }

        @Override
        public void onLoadMore() {
            // Requests whatever page is stored in page at this moment. The staleness check in the
            // callback drops a reply if the list was refreshed meanwhile.
            getMyLesson();
        }

        /**
         * Caches the card's subviews once, so binding does not look them up again.
         */
        class ViewHolder extends XRecyclerViewHolder {
            RoundedImageView ivCover;
            TextView tvName;
            ProgressWheel progressWheel;
            TextView tvStatus;
            public ViewHolder(View itemView, XRecyclerViewAdapter xRecyclerViewAdapter) {
                super(itemView, xRecyclerViewAdapter);
                ivCover=(RoundedImageView)itemView.findViewById(R.id.iv_cover);
                tvName=(TextView)itemView.findViewById(R.id.tv_name);
                progressWheel=(ProgressWheel)itemView.findViewById(R.id.progress_wheel);
                tvStatus=(TextView)itemView.findViewById(R.id.tv_status);
            }
        }
    }
}
