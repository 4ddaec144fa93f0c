/*
 * Shows one course's detail screen. The screen has a header with cover, price and action buttons,
 * a three-page tab pager (summary, catalogue, comments), and a player fragment that is swapped
 * into the header when a lesson plays inline. onCreate registers with EventBus, reads the
 * ContentInfo extra, builds every view, and then starts the network requests. Their callbacks post
 * UI work through runOnUiThreadWithStateCheck. Those callbacks and the EventBus handlers fill
 * shared fields such as mNavInfos, mLessonInfos, mLearnStatuses, mLastLearn, mLessonInfo and
 * mIsMyLesson, which are read whenever the catalogue is rebuilt or the player asks about lessons.
 * As IPlayer and IPushScreen, the activity also receives the player fragment's callbacks for full
 * screen, play, pause, lesson navigation and pushing to a TV device.
 */
package com.obletec.cmlearning.ui.lesson;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.ContentNavInfo;
import com.obletec.cmlearning.bean.CourseComment;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.LearnStatus;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.TeacherInfo;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.bean.WebcastInfo;
import com.obletec.cmlearning.event.FileLoadingEvent;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.event.LessonCommentEvent;
import com.obletec.cmlearning.event.LessonPurchaseEvent;
import com.obletec.cmlearning.event.LoginEvent;
import com.obletec.cmlearning.event.MiguPayEvent;
import com.obletec.cmlearning.event.RefreshCollectionConsumptionEvent;
import com.obletec.cmlearning.greendao.GreenDaoDBManager;
import com.obletec.cmlearning.greendao.LessonMedia;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.BBCLessonActivity;
import com.obletec.cmlearning.ui.LessonAnnouncementsActivity;
import com.obletec.cmlearning.ui.LessonAttachmentsActivity;
import com.obletec.cmlearning.ui.LessonPlayerActivity;
import com.obletec.cmlearning.ui.PurchaseLessonActivity;
import com.obletec.cmlearning.ui.group.GroupDetailActivity;
import com.obletec.cmlearning.ui.login.LoginListener;
import com.obletec.cmlearning.ui.note.NotesFilterActivity;
import com.obletec.cmlearning.ui.player.AbstractLessonFragment;
import com.obletec.cmlearning.ui.player.IPlayer;
import com.obletec.cmlearning.ui.player.IPushScreen;
import com.obletec.cmlearning.ui.player.PushScreenActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.LessonMediaDownloadUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.util.UMStatistics;
import com.obletec.cmlearning.widget.ExpandListView;
import com.obletec.cmlearning.widget.SearchTvDeviceView;
import com.obletec.cmlearning.widget.ShareMenu;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.lansalix.filedownloader.download.DownLoadService;
import com.lansalix.filedownloader.download.TaskInfo;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalsabex.xrecycleview.XRecyclerView;
import net.zalsabex.xrecycleview.XRecyclerViewAdapter;
import net.zalsabex.xrecycleview.XRecyclerViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情页
 */
public class LessonDetailActivity extends AbstractActivity implements IPlayer, IPushScreen {

    /**
     * Log tag passed to LogUtil calls in this class.
     */
    public static final String TAG = LessonDetailActivity.class.getSimpleName();
    static final int PLAYER_HEIGHT = UIUtils.getScreenWidth() * 9 / 16;
    static final int PLAYER_COLLAPSING_HEIGHT = PLAYER_HEIGHT - UIUtils.dip2px(48.0f);
    /**
     * Starts as the partial ContentInfo from the intent and is replaced by the full object when
     * getLessonDetail succeeds; its content id keys every request the screen makes.
     */
    ContentInfo mContentInfo;
    /**
     * Non-null only while a lesson plays inline in the header. Back handling, the notes button,
     * catalogue highlighting and study-time reporting all branch on whether it is null.
     */
    AbstractLessonFragment mPlayerFragment;
    RelativeLayout mRlytToolbar;
    CoordinatorLayout mCoordinatorLayout;
    AppBarLayout mAppBarLayout;
    LinearLayout mLlytAction;
    private View pushScreen;
    ImageButton mIbtnBack;
    Button mBtnPurchase;
    Button mBtnStart;
    Button mBtnTry;
    Button mBtnJoin;
    ImageButton mIbtnCollect;
    ImageButton mIbtnShare;
    ImageButton mIbtnNotice;
    TextView mTvTopic;
    TextView mTvNote;
    TextView mTvAsk;
    LinearLayout mLLytActionLearning;
    ViewGroup mLLytActionNotLearning;
    TabLayout mTabLayout;
    ViewPager mViewPager;
    LinearLayout mLlytLessonChapter;
    LinearLayout mLlytLiveChapter;
    ExpandListView mLvRecommendLesson0;
    RecyclerView mRecyclerSummary;
    RecyclerView mRecyclerChapter;
    XRecyclerView mRecyclerLessonComment;
    View mViewComment;
    View mViewSummary;
    View mHeaderViewComment;
    LinearLayout mLlytRecommendLesson;
    RecommendLessonAdapter mRecommendLessonAdapter;
    ProgressBar mProgressBar;
    LessonCommentAdapter mLessonCommentAdapter;
    TextView mTvLiveChapter;
    private AppBarLayout.LayoutParams collapsingToolbarLayoutParams;
    ImageView mIvCover;
    TextView mTvLessonName;
    TextView mTvLessonPrice;
    TextView mTvLessonOriginalPrice;
    TextView mTvLessonStudyCount;
    TextView mTvLessonTopRating;
    LinearLayout mLlytLessonLearningProgress;
    ProgressBar mPbLessonLearningProgress;
    TextView mTvLessonLearningProgress;
    private TextView mTvLessonRecommend;
    private View mLvLessonRecommend;
    private LinearLayout mLvTeachers;
    TextView mTvCp;
    TextView mTvLessonDescription;
    private ImageView mImLessonDescMore;
    TextView mTvLessonAudience;
    TextView mTvLessonGoals;
    private LinearLayout mLvTeacher;
    private LinearLayout mLvMcp;
    private LinearLayout mLvLessonDesc;
    private LinearLayout mLvLessonAudience;
    private LinearLayout mLvLessonGoals;
    RatingBar mRatingBarLessonSelf;
    RatingBar mRatingBarLesson;
    View mEmptyViewComment;
    Button mBtnComment;
    TextView mTvLessonRating;
    /**
     * Catalogue tree from getContentNavigation; null until the first response arrives, and each
     * rebuild of the chapter views starts from it.
     */
    List<ContentNavInfo> mNavInfos = null;
    /**
     * Lessons flattened from mNavInfos in tree order; the start button, next/previous and the
     * enabled checks all index into this list.
     */
    List<LessonInfo> mLessonInfos = null;
    /**
     * Lesson id to status string ("learning" or "finished"), used to pick each catalogue dot. It
     * is replaced wholesale by getLessonLearningStatus and updated entry by entry by
     * LearnStatusEvent.
     */
    Map<String, String> mLearnStatuses = new HashMap<>();
    /**
     * Most recently updated learning record; the start and try buttons resume the lesson with this
     * id, and its presence switches the start text to the continue wording.
     */
    LearnStatus mLastLearn = null;
    /**
     * Lesson loaded into the inline player. It is set only after setPlayerFragment runs and stays
     * set after the player is removed.
     */
    LessonInfo mLessonInfo = null;
    /**
     * Discussion group for the course, filled by getLessonGroup; while it is null the topic and
     * ask buttons and onOpenLessonTopic do nothing.
     */
    Group mGroup = null;
    /**
     * True when getLessonRole returned a non-empty role or a JoinMyLessonEvent said so; it gates
     * commenting, downloads and the learning-status request.
     */
    boolean mIsMyLesson = false;
    /**
     * Picks the analytics page name in onPageStart and onPageEnd, so it must only change between
     * an end and a start.
     */
    boolean isFullScreen = false;
    private View mComment;
    /**
     * The user's own comment, handed to LessonCommentDialog so it can be edited. getMyComment only
     * assigns it when the response has a result object, so an earlier value stays otherwise.
     */
    private CourseComment mCourseComment;
    /**
     * One listener serves all header controls. It tells them apart by comparing the clicked view
     * with the fields assigned in initUI, so a control that is not one of those fields is ignored.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mIbtnBack) {
                LessonDetailActivity.this.onBackPressed();
            } else if (v == mIbtnShare) {
                // Each action logs an analytics event keyed by the content id before acting.
                UMStatistics.onEvent("course_share", mContentInfo.getContentId());
                ShareMenu shareMenu = new ShareMenu(mContext, mContentInfo);
                shareMenu.show();
            } else if (v == mIbtnCollect) {
                addToCollection();
            } else if (v == mBtnStart || v == mBtnTry) {
                if (v == mBtnTry) {
                    UMStatistics.onEvent("course_try", mContentInfo.getContentId());
                } else {
                    UMStatistics.onEvent("course_go_on", mContentInfo.getContentId());
                }
                // Clicks before the catalogue has loaded do nothing, since there is no lesson list
                // to pick from.
                if (mLessonInfos == null) {
                    return;
                }
                // Looks for the lesson whose id matches the last learning record; if the catalogue
                // no longer holds that id, the loop ends and nothing opens.
                if (mLastLearn != null) {
                    for (LessonInfo lessonInfo : mLessonInfos) {
                        if (lessonInfo.getLessonId().equals(mLastLearn.getLessonId())) {
                            getLessonContent(lessonInfo);
                            break;
                        }
                    }
                } else if (!mLessonInfos.isEmpty()) {
                    getLessonContent(mLessonInfos.get(0));
                }
            } else if (v == mBtnPurchase) {
                submitOrder(null);
            } else if (v == mBtnJoin) {
                UMStatistics.onEvent("course_join", mContentInfo.getContentId());
                joinMyLesson();
            } else if (v == mIbtnNotice) {
                LessonAnnouncementsActivity.showLessonAnnouncementsActivity(mContext, mContentInfo.getContentId());
            } else if (v == mTvTopic) {
                UMStatistics.onEvent("course_discuss", mContentInfo.getContentId());
                if (mGroup == null) {
                    return;
                }
                GroupDetailActivity.showGroupDetailActivity(mContext, mGroup, mLessonInfos);
            } else if (v == mTvNote) {
                UMStatistics.onEvent("course_note", mContentInfo.getContentId());
                // The notes screen gets a fresh ArrayList copy of the catalogue, empty when it has
                // not loaded. It gets the current lesson only while the player is shown, otherwise
                // null.
                ArrayList<ContentNavInfo> navInfos = new ArrayList<>();
                if (mNavInfos != null) {
                    navInfos.addAll(mNavInfos);
                }
                if (mPlayerFragment == null || mLessonInfo == null) {
                    NotesFilterActivity.showActivity(mContext, mContentInfo.getContentId(), null, navInfos);
                } else {
                    NotesFilterActivity.showActivity(mContext, mContentInfo.getContentId(), mLessonInfo, navInfos);
                }
            } else if (v == mTvAsk) {
                UMStatistics.onEvent("course_ask", mContentInfo.getContentId());
                if (mGroup == null) {
                    return;
                }
                // Unlike the topic button, which passes mGroup itself, ask builds a new Group
                // carrying only the group id and the content id.
                Group group = new Group();
                group.setId(mGroup.getId());
                group.setContentId(mContentInfo.getContentId());
                GroupDetailActivity.showGroupDetailActivity(mContext, group, mLessonInfos);
            } else if (v == pushScreen) {
                // The TV device search view is created on first use, reused on later clicks and
                // released in onDestroy.
                if (searchTvDeviceView == null) {
                    searchTvDeviceView = new SearchTvDeviceView(mContext, LessonDetailActivity.this);
                }
                View root = findViewById(android.R.id.content);
                searchTvDeviceView.show(root);
            }
        }
    };
    /**
     * Wall-clock milliseconds when the current inline lesson started; 0 means no lesson has
     * started, and postLessonStudyTime then posts nothing.
     */
    private long lessonStudyStartTime = 0;
    /**
     * Set by onPlayerPlay and read by postVideoStudyTime to measure how long playback ran before a
     * pause.
     */
    private long videoStudyStartTime = 0;
    private SearchTvDeviceView searchTvDeviceView;

    /**
     * Entry point for opening a course. A course whose mcp id equals a fixed value, ignoring case,
     * goes to BBCLessonActivity instead, and no intent for this class is built.
     */
    public static void showLessonDetailActivity(Context context, ContentInfo bean) {
        if ("BBC".equalsIgnoreCase(bean.getMcpId())) {
            BBCLessonActivity.showBBCLessonDetailActivity(context, bean);
        } else {
            Intent intent = new Intent(context, LessonDetailActivity.class);
            intent.putExtra(ContentInfo.class.getSimpleName(), bean);
            // Starting an activity from a non-activity context such as an application context
            // needs FLAG_ACTIVITY_NEW_TASK, or Android rejects the call.
            if (!(context instanceof Activity) && !(context instanceof FragmentActivity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the extra must be read before initData, because every request reads
        // the content id, and the views must exist before any callback writes to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);
        // Registering before any request is sent means events posted while loading, such as the
        // JoinMyLessonEvent from getLessonRole, reach this activity.
        EventBus.getDefault().register(this);
        initExtra();
        initUI();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus keeps no handler for a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        if (searchTvDeviceView != null) {
            searchTvDeviceView.release();
        }
    }

    @Override
    protected void onResume() {
        // Analytics page tracking is done by hand here and in onPause, because isAutoStatistical
        // returns false.
        onPageStart();
        super.onResume();
    }

    private void onPageStart() {
        // The page name is the package plus the local class name; in full screen ".fullScreen" is
        // added, so analytics counts the two modes as separate pages.
        String pageName = getPackageName() + '.' + getLocalClassName();
        if (isFullScreen) {
            MobclickAgent.onPageStart(pageName + ".fullScreen");
        } else {
            MobclickAgent.onPageStart(pageName);
        }
    }

    @Override
    protected void onPause() {
        onPageEnd();
        super.onPause();
    }

    private void onPageEnd() {
        // Must build the same name as onPageStart did, so callers end the page before flipping
        // isFullScreen and start it again afterwards.
        String pageName = getPackageName() + '.' + getLocalClassName();
        if (isFullScreen) {
            MobclickAgent.onPageEnd(pageName + ".fullScreen");
        } else {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    @Override
    protected boolean isAutoStatistical() {
        // Returns false because this class reports its pages itself through onPageStart and
        // onPageEnd.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the screen started for request code 10000 returns RESULT_OK, the course is marked
        // ordered locally and the purchase button gives way to start; nothing is fetched again.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            mContentInfo.getContentExtInfo().setIsOrdered("1");
            mBtnPurchase.setVisibility(View.GONE);
            mBtnStart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initExtra() {
        // Reads the extra under the class's simple name, the same key showLessonDetailActivity
        // writes.
        mContentInfo = (ContentInfo) getIntent().getSerializableExtra(ContentInfo.class.getSimpleName());
    }

    /**
     * Course detail, catalogue and comments load for every visitor; data tied to the user loads
     * only when logged in, and guests just see the try button.
     */
    private void initData() {
        getLessonDetail();
        getLessonChapter();
        getLessonComment();
        if (UserManager.getInstance().isLogin()) {
            getLoginedData();
        } else {
            mBtnTry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The four requests that need a logged-in user. The LoginEvent handler repeats three of them
     * but not getMyComment.
     */
    private void getLoginedData() {
        getLessonLearningStatus();
        getLessonRole();
        getLessonProgress();
        getMyComment();
    }

    /**
     * Binds the header views and gives every clickable one the shared mOnClickListener; a new
     * button must also be kept in a field, or the listener's identity checks will not find it.
     */
    private void initUI() {
        mRlytToolbar = (RelativeLayout) findViewById(R.id.rlyt_toolbar);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        mLlytAction = (LinearLayout) findViewById(R.id.llyt_lesson_action);
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);
        mBtnPurchase = (Button) findViewById(R.id.btn_purchase);
        mBtnPurchase.setOnClickListener(mOnClickListener);
        mBtnStart = (Button) findViewById(R.id.btn_start);
        mBtnStart.setOnClickListener(mOnClickListener);
        mBtnJoin = (Button) findViewById(R.id.btn_join);
        mBtnJoin.setOnClickListener(mOnClickListener);
        mIbtnCollect = (ImageButton) findViewById(R.id.ibtn_collect);
        mIbtnCollect.setOnClickListener(mOnClickListener);
        mIbtnShare = (ImageButton) findViewById(R.id.ibtn_share);
        mIbtnShare.setOnClickListener(mOnClickListener);
        pushScreen = findViewById(R.id.btn_push_screen);
        pushScreen.setOnClickListener(mOnClickListener);
        mIbtnNotice = (ImageButton) findViewById(R.id.ibtn_notice);
        mIbtnNotice.setOnClickListener(mOnClickListener);
        mTvTopic = (TextView) findViewById(R.id.tv_topic);
        mTvTopic.setOnClickListener(mOnClickListener);
        mTvNote = (TextView) findViewById(R.id.tv_note);
        mTvNote.setOnClickListener(mOnClickListener);
        mTvAsk = (TextView) findViewById(R.id.tv_ask);
        mTvAsk.setOnClickListener(mOnClickListener);
        mIvCover = (ImageView) findViewById(R.id.iv_cover);
        mBtnTry = (Button) findViewById(R.id.btn_try);
        mBtnTry.setOnClickListener(mOnClickListener);
        mTvLessonName = (TextView) findViewById(R.id.tv_lesson_name);
        mTvLessonPrice = (TextView) findViewById(R.id.tv_lesson_price);
        mTvLessonOriginalPrice = (TextView) findViewById(R.id.tv_lesson_original_price);
        // Draws the original price struck through. setFlags replaces the paint's whole flag set
        // with these two flags.
        mTvLessonOriginalPrice.getPaint().setFlags(Paint.HINTING_ON | Paint.STRIKE_THRU_TEXT_FLAG);
        mTvLessonStudyCount = (TextView) findViewById(R.id.tv_lesson_study_count);
        mTvLessonTopRating = (TextView) findViewById(R.id.tv_lesson_rating);
        mLlytLessonLearningProgress = (LinearLayout) findViewById(R.id.llyt_lesson_learning_progress);
        mPbLessonLearningProgress = (ProgressBar) findViewById(R.id.pb_lesson_learning_progress);
        mTvLessonLearningProgress = (TextView) findViewById(R.id.tv_lesson_learning_progress);
        mLLytActionLearning = (LinearLayout) findViewById(R.id.llyt_lesson_action_learning);
        mLLytActionNotLearning = (ViewGroup) findViewById(R.id.llyt_lesson_action_not_learning);

        // Kept so playback can change the collapsing toolbar's scroll flags: onPlayerPlay pins the
        // header open and pause or removal lets it collapse again.
        collapsingToolbarLayoutParams = (AppBarLayout.LayoutParams) findViewById(R.id.collapsing_toolbar_layout).getLayoutParams();
        View flytPlayer = findViewById(R.id.flyt_player);
        ViewGroup.LayoutParams lp = flytPlayer.getLayoutParams();
        // Player area height is 16:9 of the screen width, e.g. 720 px wide gives 720 * 9 / 16 =
        // 405 px.
        lp.height = UIUtils.getScreenWidth() * 9 / 16;
        initLessonTabs();
    }

    /**
     * The three tab pages are plain views built here, not fragments; LessonTabAdpater hands back
     * these same objects each time a page is instantiated.
     */
    private void initLessonTabs() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 3 with only three pages keeps every page attached. The adapter does not
        // override destroyItem, whose PagerAdapter default throws, so pages must never be
        // destroyed.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new LessonTabAdpater());
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);
        // Opens on page 1, the catalogue.
        mViewPager.setCurrentItem(1);

        mRecommendLessonAdapter = new RecommendLessonAdapter();

        //课程目录
        mLlytLessonChapter = new LinearLayout(mContext);
        // The catalogue is one vertical LinearLayout holding the live banner followed by the
        // generated chapter rows; it is shown as the only item of mRecyclerChapter.
        mLlytLessonChapter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLlytLessonChapter.setOrientation(LinearLayout.VERTICAL);
        // The live banner is inflated once. resetLessonChapter adds it back as the first child on
        // every rebuild, and initLessonChapter fills it for a live lesson in the started state.
        mLlytLiveChapter = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_live_banner, null);
        mTvLiveChapter = (TextView) mLlytLiveChapter.findViewById(R.id.tv_live_chapter);
        mLlytLessonChapter.addView(mLlytLiveChapter);
        mRecyclerChapter = new RecyclerView(mContext);
        mRecyclerChapter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerChapter.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerChapter.setAdapter(new LessonChapterAdapter());

        //课程评价
        mViewComment = LayoutInflater.from(mContext).inflate(R.layout.layout_lesson_comment, null);
        // This progress bar is the endless-loading footer of the comment list.
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerLessonComment = (XRecyclerView) mViewComment.findViewById(R.id.recycler_lesson_comment);
        mRecyclerLessonComment.setLayoutManager(new LinearLayoutManager(mContext));
        // 1 dp light gray dividers between comment rows.
        mRecyclerLessonComment.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).size(UIUtils.dip2px(1.0f)).colorResId(R.color.light_gray).build());
        mLessonCommentAdapter = new LessonCommentAdapter();
        // The endless view drives paging: reaching it calls onLoadMore. It is removed once a page
        // returns fewer than 20 comments, which ends paging.
        mLessonCommentAdapter.addEndlessView(mRecyclerLessonComment, mProgressBar, true);
        mRecyclerLessonComment.setAdapter(mLessonCommentAdapter);
        // The comment header carries the average rating, the user's own rating, the empty view and
        // the comment button. Added as an adapter header, it scrolls with the list.
        mHeaderViewComment = LayoutInflater.from(mContext).inflate(R.layout.header_lesson_comment, null);
        mHeaderViewComment.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mComment = mHeaderViewComment.findViewById(R.id.my_comment);
        mTvLessonRating = (TextView) mHeaderViewComment.findViewById(R.id.tv_rating);
        mRatingBarLesson = (RatingBar) mHeaderViewComment.findViewById(R.id.rating_bar2);
        mRatingBarLessonSelf = (RatingBar) mHeaderViewComment.findViewById(R.id.rating_bar);
        mEmptyViewComment = mHeaderViewComment.findViewById(R.id.emptyview);
        mBtnComment = (Button) mHeaderViewComment.findViewById(R.id.btn_comment);
        // The comment button and the my_comment area both open makeComment; getMyComment decides
        // which of the two is active.
        mBtnComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                makeComment();
            }
        });
        // Only responds while clickable, which getMyComment allows when the user has no comment
        // yet.
        mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeComment();
            }
        });
        mLessonCommentAdapter.addHeaderView(mHeaderViewComment);

        //课程介绍
        mRecyclerSummary = new RecyclerView(mContext);
        mRecyclerSummary.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerSummary.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerSummary.setAdapter(new LessonSummaryAdapter());
        mViewSummary = LayoutInflater.from(mContext).inflate(R.layout.layout_lesson_summary, null);
        mViewSummary.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLlytRecommendLesson = (LinearLayout) mViewSummary.findViewById(R.id.llyt_recommend_lesson);
        mLvRecommendLesson0 = (ExpandListView) mViewSummary.findViewById(R.id.lv_recommend_lesson);
        // The adapter is also the item click listener; a tap opens the chosen recommended course.
        mLvRecommendLesson0.setAdapter(mRecommendLessonAdapter);
        mLvRecommendLesson0.setOnItemClickListener(mRecommendLessonAdapter);


        mLvLessonRecommend = mViewSummary.findViewById(R.id.v_recommend);
        mTvLessonRecommend = (TextView) mViewSummary.findViewById(R.id.tv_recommend);
        mLvTeachers = (LinearLayout) mViewSummary.findViewById(R.id.v_teachers);
        mTvCp = (TextView) mViewSummary.findViewById(R.id.tv_mcp);
        mTvLessonDescription = (TextView) mViewSummary.findViewById(R.id.tv_lesson_description);
        mImLessonDescMore = (ImageView) mViewSummary.findViewById(R.id.im_lesson_desc_more);
        mTvLessonAudience = (TextView) mViewSummary.findViewById(R.id.tv_lesson_audience);
        mTvLessonGoals = (TextView) mViewSummary.findViewById(R.id.tv_lesson_goals);
        mLvTeacher = (LinearLayout) mViewSummary.findViewById(R.id.v_teacher);
        mLvMcp = (LinearLayout) mViewSummary.findViewById(R.id.v_mcp);

        mLvLessonDesc =  (LinearLayout) mViewSummary.findViewById(R.id.v_lesson_description);
        mLvLessonAudience =  (LinearLayout) mViewSummary.findViewById(R.id.v_lesson_audience);
        mLvLessonGoals =  (LinearLayout) mViewSummary.findViewById(R.id.v_lesson_goals);
    }

    /**
     * Puts a new player fragment in the header. If a player was already active, its lesson's study
     * time is posted before the clock restarts, so each lesson gets its own span.
     */
    private void setPlayerFragment(final AbstractLessonFragment fragment) {
        mIbtnCollect.setVisibility(View.GONE);
        mIbtnShare.setVisibility(View.GONE);
        pushScreen.setVisibility(View.VISIBLE);
        if (mPlayerFragment != null) {
            postLessonStudyTime();
        }
        lessonStudyStartTime = System.currentTimeMillis();
        mAppBarLayout.setExpanded(true, true);
        mBtnStart.setEnabled(true);
        // The field is set before the finishing check, so the activity records the new player even
        // when the transaction is skipped.
        mPlayerFragment = fragment;
        mPlayerFragment.setIOrientationChange(this);
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        // commitAllowingStateLoss is used because this runs from network callbacks, which can
        // arrive after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.flyt_player, mPlayerFragment).commitAllowingStateLoss();
    }

    /**
     * Takes the inline player away. The collect, share and push buttons are reset even when no
     * player exists; everything after the null check needs an active player.
     */
    private void removePlayerFragment() {
        mIbtnCollect.setVisibility(View.VISIBLE);
        mIbtnShare.setVisibility(View.VISIBLE);
        pushScreen.setVisibility(View.GONE);
        if (mPlayerFragment == null) {
            return;
        }
        postLessonStudyTime();
        mBtnStart.setEnabled(true);
        mBtnStart.setText("继续学习");
        // Restores the scroll flags that let the header collapse; onPlayerPlay had pinned it open
        // with ENTER_ALWAYS.
        collapsingToolbarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        if (mContext != null && !mContext.isFinishing()) {
            getSupportFragmentManager().beginTransaction().remove(mPlayerFragment).commitAllowingStateLoss();
        }
        mPlayerFragment = null;
        // The catalogue is rebuilt after the field is cleared, so the highlight on the playing
        // lesson is dropped.
        resetLessonChapter(mNavInfos);
        mAppBarLayout.setExpanded(true, true);
    }

    /**
     * Posts the milliseconds since the player started for mLessonInfo, e.g. started at 1000,
     * posted at 61000, sends 60000. Nothing is sent while the start time is still 0.
     */
    private void postLessonStudyTime() {
        if (lessonStudyStartTime == 0) {
            return;
        }
        long lessonStudyEndTime = System.currentTimeMillis();
        CMRequestManager.postLessonStudyTime(mLessonInfo.getLessonId(), lessonStudyEndTime - lessonStudyStartTime);
    }

    @Override
    public void onPushScreen(boolean sameUDN) {
        // The push-screen activity gets the player fragment's own arguments, so it opens the same
        // lesson the fragment was built for.
        PushScreenActivity.showActivity(mContext, mPlayerFragment.getArguments());
    }

    @Override
    public void onBackPressed() {
        // In landscape the player handles back itself; in portrait with a player, back removes the
        // player first; only then does back leave the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPlayerFragment.goBack();
        } else if (mPlayerFragment != null) {
            removePlayerFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Commenting needs three conditions in turn: guests get a login prompt that reloads everything
     * on success, enrolled users get the comment dialog, and others get a notice.
     */
    private void makeComment() {
        if (!UserManager.getInstance().isLogin()) {
            DialogUtil.showLoginDialog(mContext, "登录后可以进行评价，现在就去登录", new LoginListener() {
                @Override
                public void onResultError(Result.ResultInfo resultInfo) {

                }

                @Override
                public void onResult() {
                    // After login the whole screen reloads, so role, progress and the user's own
                    // comment reflect the new user.
                    initData();
                }

                @Override
                public void onFailure(Request request, IOException e) {

                }

            });
        } else if (mIsMyLesson) {
            LessonCommentDialog dialog = new LessonCommentDialog(mContext, mContentInfo, mCourseComment);
            dialog.show();
        } else {
            DialogUtil.showDialog(mContext, 0, R.string.comment_limit, R.string.confirm, null, 0, null);
        }
    }

    private void addToCollection() {
        // Collecting needs the extension info, because the current collected flag is read from it.
        if (mContentInfo.getContentExtInfo() == null) {
            return;
        }
        if (!UserManager.getInstance().isLogin()) {
            DialogUtil.showLoginDialog(mContext, "登录后可以收藏课程，现在就去登录", new LoginListener() {

                @Override
                public void onResult() {
                    initData();
                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {

                }

                @Override
                public void onFailure(Request request, IOException e) {

                }
            });
            return;
        }
        // Toggles by the flag held locally: a collected course is removed from favorites,
        // otherwise it is added.
        if (mContentInfo.getContentExtInfo().isCollected()) {
            UMStatistics.onEvent("course_favorite_cancle", mContentInfo.getContentId());
            CMRequestManager.deleteFavorite(mContentInfo.getContentId(), new CMRequestManager.CMCommonCallback() {
                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                    UIUtils.showLongToast(resultInfo.getResultMsg());
                }

                @Override
                public void onResult() {
                    // The refresh event lets other screens that list collections reload; the local
                    // flag is updated before the icon is redrawn.
                    EventBus.getDefault().post(new RefreshCollectionConsumptionEvent());
                    mContentInfo.getContentExtInfo().setIsCollected("0");
                    UIUtils.showShortToast(R.string.un_collect_success);
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // The icon is chosen from the flag just written, so it shows the new
                            // state.
                            if (mContentInfo.getContentExtInfo().isCollected()) {
                                mIbtnCollect.setImageResource(R.drawable.ic_lesson_collect_pressed);
                            } else {
                                mIbtnCollect.setImageResource(R.drawable.ic_lesson_collect_nor);
                            }
                        }
                    });
                }
            });
        } else {
            UMStatistics.onEvent("course_favorite", mContentInfo.getContentId());
            CMRequestManager.addFavorite(mContentInfo.getContentId(), new CMRequestManager.CMCommonCallback() {
                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                    UIUtils.showLongToast(resultInfo.getResultMsg());
                }


                @Override
                public void onResult() {
                    EventBus.getDefault().post(new RefreshCollectionConsumptionEvent());
                    mContentInfo.getContentExtInfo().setIsCollected("1");
                    UIUtils.showShortToast(R.string.collect_success);
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            if (mContentInfo.getContentExtInfo().isCollected()) {
                                mIbtnCollect.setImageResource(R.drawable.ic_lesson_collect_pressed);
                            } else {
                                mIbtnCollect.setImageResource(R.drawable.ic_lesson_collect_nor);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Marks a lesson as being learned on the server, only for logged-in enrolled users.
     */
    private void setLessonStatusesLearning(final LessonInfo lessonInfo) {
        if (!UserManager.getInstance().isLogin() || !mIsMyLesson) {
            return;
        }
        CMRequestManager.setLessonStatusLearning(lessonInfo.getLessonId(), new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    JSONObject obj = new JSONObject(strResult);
                    boolean success = obj.optBoolean("success");
                    // On success a LearnStatusEvent is posted; this activity's own main-thread
                    // handler then updates mLearnStatuses and the catalogue dot. Malformed
                    // responses are ignored.
                    if (success) {
                        LearnStatusEvent event = new LearnStatusEvent();
                        event.setStatus("learning");
                        event.setLessonId(lessonInfo.getLessonId());
                        EventBus.getDefault().post(event);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Sends three independent requests for the course: full detail, recommended courses and the
     * discussion group.
     */
    private void getLessonDetail() {
        CMRequestManager.getLessonDetail(mContentInfo.getContentId(), new CMRequestManager.LessonDetailCallback() {
            @Override
            public void onResult(ContentInfo contentInfo) {
                // The full ContentInfo replaces the intent's object; every later read, including
                // the extension info used by collecting and joining, uses this one.
                mContentInfo = contentInfo;
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        initSummary();
                    }
                });
            }

            @Override
            public void onResultError(final Result.ResultInfo resultInfo) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // A failed detail load shows a dialog that cannot be cancelled and whose
                        // only button finishes the activity.
                        showLessonNotAvailableDialog(resultInfo.getResultMsg());
                    }
                });
            }
        });

        CMRequestManager.getRecommendLesson(mContentInfo.getContentId(), new CMRequestManager.RecommendLessonCallback() {
            @Override
            public void onResult(final List<ContentInfo> contentInfos) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mRecommendLessonAdapter.setContentInfos(contentInfos);
                        // The recommended section is only made visible when there is at least one
                        // course; nothing here hides it again.
                        if (contentInfos != null && contentInfos.size() > 0) {
                            mLlytRecommendLesson.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {

            }
        });

        CMRequestManager.getLessonGroup(mContentInfo.getContentId(), new CMRequestManager.LessonGroupCallback() {
            @Override
            public void onResult(Group group) {
                // Stored straight from the callback; it is only read later, in click handlers.
                mGroup = group;
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {

            }
        });
    }

    /**
     * Finds out whether the user is enrolled: any non-empty role means yes.
     */
    private void getLessonRole() {
        if (!UserManager.getInstance().isLogin()) {
            mBtnTry.setVisibility(View.VISIBLE);
            return;
        }
        CMRequestManager.getLessonRole(mContentInfo.getContentId(), new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    JSONObject obj = new JSONObject(strResult);
                    String role = obj.optString("role");
                    // The event lets other screens update. This activity's own main-thread handler
                    // receives it too and sets mIsMyLesson and the UI to the same value a second
                    // time.
                    JoinMyLessonEvent event = new JoinMyLessonEvent(mContentInfo.getContentId(), !TextUtils.isEmpty(role));
                    EventBus.getDefault().post(event);
                    mIsMyLesson = !TextUtils.isEmpty(role);
                    switchUI(mIsMyLesson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Join flow: guests must log in first; online type "1" only shows a notice; a paid course not
     * yet ordered must be bought first; anything else sends the join request.
     */
    private void joinMyLesson() {

        if (!UserManager.getInstance().isLogin()) {
            DialogUtil.showLoginDialog(mContext, new LoginListener() {
                @Override
                public void onResultError(Result.ResultInfo resultInfo) {

                }

                @Override
                public void onResult() {
                    initData();
                }

                @Override
                public void onFailure(Request request, IOException e) {

                }
            });
            return;
        }

        if (mContentInfo.getOnLineType().equals("1")){
            DialogUtil.showDialog(mContext, 0, R.string.micro_major_order, R.string.confirm, null, 0, null);
            return ;
        }

        // A course is treated as paid when its charge mode is "1" and isCharge is true; the
        // dialog's positive button opens the purchase screen for the whole course.
        if (mContentInfo.getChargeMode().equals("1") && mContentInfo.isCharge() && !mContentInfo.getContentExtInfo().isOrdered()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("付费课程需要订购后才能加入");
            builder.setPositiveButton("订购", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PurchaseLessonActivity.showPurchaseLessonActivity(mContext, mContentInfo, null);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            CMRequestManager.joinMyLesson(mContentInfo.getContentId(), new CMRequestManager.CMCommonCallback() {
                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                    UIUtils.showLongToast(resultInfo.getResultMsg());
                }

                @Override
                public void onResult() {
                    UIUtils.showShortToast("已加入该课程");
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // After a successful join the role is requested again, which switches
                            // the UI to the enrolled layout through switchUI and the posted event.
                            getLessonRole();
                        }
                    });
                }
            });
        }


    }

    /**
     * Loads the user's own comment. With one, the header area stops responding, the edit button
     * shows and the user's score is shown; without one, the area opens the dialog and the rating
     * is 0.
     */
    private void getMyComment() {
        CMRequestManager.getMyComment(mContentInfo.getContentId(), new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    JSONObject obj = new JSONObject(strResult);
                    JSONObject object = obj.optJSONObject("result");
                    if (object != null) {
                        mCourseComment = (CourseComment) GsonUtil.fromJson(object.toString(), CourseComment.class);
                    }
                    if (mCourseComment != null) {
                        runOnUiThreadWithStateCheck(new Runnable() {
                            @Override
                            public void run() {
                                mComment.setClickable(false);
                                mBtnComment.setVisibility(View.VISIBLE);
                                mRatingBarLessonSelf.setRating(mCourseComment.getScore1());
                            }
                        });
                    } else {
                        runOnUiThreadWithStateCheck(new Runnable() {
                            @Override
                            public void run() {
                                mBtnComment.setVisibility(View.GONE);
                                mComment.setClickable(true);
                                mRatingBarLessonSelf.setRating(0);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Computes a whole-number percentage from two string fields, defaulting to 1 lesson and 0
     * learned. For example 3 of 8 gives 300 / 8 = 37; a lesson count of 0 gives 0 instead of
     * dividing.
     */
    private void getLessonProgress() {
        CMRequestManager.getLessonProgress(mContentInfo.getContentId(), new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                LogUtil.d(TAG, strResult);
                try {
                    JSONObject obj = new JSONObject(strResult);
                    int lessonNum = Integer.valueOf(obj.optString("LessonNum", "1"));
                    int learnedLessonNum = Integer.valueOf(obj.optString("learnedLessonNum","0"));

                    final int progress  = lessonNum == 0 ? 0 : learnedLessonNum * 100 / lessonNum;
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            mPbLessonLearningProgress.setProgress(progress);
                            mTvLessonLearningProgress.setText(progress + "%");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads each lesson's learning status and picks the last learned lesson. The catalogue is only
     * rebuilt if it has already loaded; otherwise getLessonChapter uses the new map when it
     * arrives.
     */
    private void getLessonLearningStatus() {
        CMRequestManager.getContentLearningStatus(mContentInfo.getContentId(), new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    JSONObject obj = new JSONObject(strResult);
                    JSONArray array = obj.optJSONArray("data");
                    if (array != null) {
                        List<LearnStatus> learnStatuses = (List<LearnStatus>) GsonUtil.fromJson(array.toString(), new TypeToken<List<LearnStatus>>() {
                        }.getType());
                        // A new map replaces the old one, so statuses added earlier by
                        // LearnStatusEvent are dropped in favor of the server's list.
                        mLearnStatuses = new HashMap<>();
                        for (LearnStatus learnStatus : learnStatuses) {
                            mLearnStatuses.put(learnStatus.getLessonId(), learnStatus.getStatus());
                            // The first record becomes the candidate; each later one replaces it
                            // only if its update time, parsed as a long, is larger.
                            if (mLastLearn == null) {
                                mLastLearn = learnStatus;
                                continue;
                            }
                            // The comparison is strict, so with equal times the record earlier in
                            // the array stays; e.g. times 5, 9, 9 keep the first 9.
                            if (Long.parseLong(learnStatus.getUpdateTime()) > Long.parseLong(mLastLearn.getUpdateTime())) {
                                mLastLearn = learnStatus;
                            }
                        }
                        runOnUiThreadWithStateCheck(new Runnable() {
                            @Override
                            public void run() {
                                if (mLastLearn != null) {
                                    mBtnStart.setText("继续学习");
                                }
                                if (mNavInfos != null) {
                                    resetLessonChapter(mNavInfos);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the next page of comments after the cursor and appends it. A page shorter than 20 is
     * taken as the last one and removes the endless view.
     */
    private void getLessonComment(long cursor) {
        CMRequestManager.getLessonCommentList(mContentInfo.getContentId(), cursor, new CMRequestManager.LessonCommentListCallback() {
            @Override
            public void onResult(final List<CourseComment> comments, final int totalCount) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mLessonCommentAdapter.addComments(comments);
                        // The loading footer is reset before the list is checked, so a later
                        // scroll can trigger another load if the endless view remains.
                        mLessonCommentAdapter.autoLoadingFinish();
                        if (comments != null && comments.size() > 0) {
                            // Tab index 2 is the comments page; its title gets the server's total
                            // count.
                            mTabLayout.getTabAt(2).setText("评价（" + totalCount + "）");
                            if (comments.size() < 20) {
                                mLessonCommentAdapter.removeEndlessView();
                            }
                        } else {
                            mLessonCommentAdapter.removeEndlessView();
                        }
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {

            }
        });
    }

    /**
     * Loads the first page of comments and replaces the list. The empty view is shown when there
     * are none. The course's average score is also requested.
     */
    private void getLessonComment() {
        CMRequestManager.getLessonCommentList(mContentInfo.getContentId(), new CMRequestManager.LessonCommentListCallback() {
            @Override
            public void onResult(final List<CourseComment> comments, final int totalCount) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mLessonCommentAdapter.setComments(comments);
                        if (comments != null && comments.size() > 0) {
                            mEmptyViewComment.setVisibility(View.GONE);
                            mTabLayout.getTabAt(2).setText("评价（" + totalCount + "）");

                            if (comments.size() < 20) {
                                mLessonCommentAdapter.removeEndlessView();
                            }
                        } else {
                            mEmptyViewComment.setVisibility(View.VISIBLE);
                            mLessonCommentAdapter.removeEndlessView();
                        }
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {

            }
        });

        CMRequestManager.getLessonScore(mContentInfo.getContentId(), new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    JSONObject obj = new JSONObject(strResult);
                    JSONArray array = obj.optJSONArray("result");
                    if (array != null) {
                        // Only the first element of the result array is read for the average
                        // score.
                        JSONObject object = array.getJSONObject(0);
                        if (object != null) {
                            final double rating = object.getDouble("averageScore");
                            runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    // Rendered with one decimal: 4.26 shows as "4.3分" in the
                                    // header and "4.3" at the top, and the bar gets the raw value.
                                    mTvLessonRating.setText(String.format("%.1f分", rating));
                                    mTvLessonTopRating.setText(String.format("%.1f", rating));
                                    mRatingBarLesson.setRating((float) rating);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fills the header and summary page from mContentInfo. Each optional section is hidden when
     * its text or list is empty, so a repeated call also hides sections that have become empty.
     */
    private void initSummary() {
        if (mContentInfo != null) {
            CMImageLoadUtil.displayImage(mContentInfo.getBigLogoUrl(), mIvCover);
            mTvCp.setText(mContentInfo.getMcpShortName());
            mTvLessonName.setText(mContentInfo.getContentName());
            mTvLessonStudyCount.setText(mContentInfo.getContentExtInfo().getStudyCount());
            // Charge mode "1" shows the formatted fee; any other mode shows the free string in a
            // fixed green.
            if ("1".equals(mContentInfo.getChargeMode())) {
                mTvLessonPrice.setText(mContentInfo.getContentExtInfo().getFormattedInfoFee());
            } else {
                mTvLessonPrice.setText(getString(R.string.charge_false));
                mTvLessonPrice.setTextColor(Color.parseColor("#B8E986"));
            }
            // With a discount, the struck-through field shows the real fee next to the info fee.
            if (mContentInfo.getContentExtInfo().hasDiscount()) {
                mTvLessonOriginalPrice.setVisibility(View.VISIBLE);
                mTvLessonOriginalPrice.setText(mContentInfo.getContentExtInfo().getFormattedRealFee());
            } else {
                mTvLessonOriginalPrice.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(mContentInfo.getEditorRecommedMsg())) {
                mLvLessonRecommend.setVisibility(View.GONE);
            } else {
                mLvLessonRecommend.setVisibility(View.VISIBLE);
                mTvLessonRecommend.setText(mContentInfo.getEditorRecommedMsg());
            }


            final List<TeacherInfo> teacherList = mContentInfo.getTeacherList();
            if (teacherList != null) {
                mLvTeacher.setVisibility(View.VISIBLE);
                // Teacher rows are cleared before being added, so a second detail load does not
                // duplicate them.
                mLvTeachers.removeAllViews();
                for (int i = 0; i < teacherList.size(); i++) {
                    TeacherInfo teacherInfo = teacherList.get(i);
                    View view = LayoutInflater.from(mContext).inflate(R.layout.view_teacher_intr,null);

                    SimpleDraweeView mIvTeacherAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_teacher_avatar);
                    mIvTeacherAvatar.setImageURI(teacherInfo.getAvatarUrl());

                    TextView mTvTeacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
                    mTvTeacherName.setText(teacherInfo.getTeacherName());

                    TextView mTvTeacherDescription = (TextView) view.findViewById(R.id.tv_teacher_description);
                    mTvTeacherDescription.setText(teacherInfo.getDescription());
                    mLvTeachers.addView(view);
                }
            } else {
                mLvTeacher.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(mContentInfo.getDescription())) {
                mLvLessonDesc.setVisibility(View.GONE);
            } else {
                mLvLessonDesc.setVisibility(View.VISIBLE);
                mTvLessonDescription.setText(mContentInfo.getDescription());

                // The full line count is only known after layout, so it is read in a one-time
                // pre-draw listener; the text is then clamped to 3 lines.
                mTvLessonDescription.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so it runs for only one frame.
                        mTvLessonDescription.getViewTreeObserver().removeOnPreDrawListener(this);
                        int i = mTvLessonDescription.getLineCount();
                        mTvLessonDescription.setMaxLines(3);
                        // The more arrow appears only when the full text took more than 3 lines;
                        // e.g. 5 lines shows the arrow, 3 lines hides it.
                        if(i > 3){
                            mImLessonDescMore.setVisibility(View.VISIBLE);
                            mImLessonDescMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The toggle reads the current line count: a collapsed view
                                    // reports at most 3 lines and so is expanded to unlimited
                                    // lines; an expanded one with more than 3 lines is clamped
                                    // back.
                                    if(mTvLessonDescription.getLineCount() > 3){
                                        mTvLessonDescription.setMaxLines(3);
                                        mImLessonDescMore.setImageResource(R.drawable.ic_category_arrow_down);
                                    }else{
                                        mImLessonDescMore.setImageResource(R.drawable.ic_category_arrow_up);
                                        mTvLessonDescription.setMaxLines(Integer.MAX_VALUE);
                                    }
                                }
                            });
                        }else{
                            mImLessonDescMore.setVisibility(View.GONE);
                        }
                        // Returning false cancels this frame's draw, so the text first appears
                        // already clamped.
                        return false;
                    }
                });
            }

            if (TextUtils.isEmpty(mContentInfo.getGoals())) {
                mLvLessonGoals.setVisibility(View.GONE);
            } else {
                mLvLessonGoals.setVisibility(View.VISIBLE);
                mTvLessonGoals.setText(mContentInfo.getGoals());
            }

            if (TextUtils.isEmpty(mContentInfo.getAudience())) {
                mLvLessonAudience.setVisibility(View.GONE);
            } else {
                mLvLessonAudience.setVisibility(View.VISIBLE);
                mTvLessonAudience.setText(mContentInfo.getAudience());
            }

            if (mContentInfo.getContentExtInfo().isCollected()) {
                mIbtnCollect.setImageResource(R.drawable.ic_lesson_collect_pressed);
            } else {
                mIbtnCollect.setImageResource(R.drawable.ic_lesson_collect_nor);
            }
        }
    }

    /**
     * Same catalogue load as getLessonChapter, except that a failure dismisses the progress
     * dialog; used after a purchase to reload the lessons.
     */
    private void refreshLessonChapter() {
        CMRequestManager.getContentNavigation(mContentInfo.getContentId(), new CMRequestManager.ContentNavigationCallback() {
            @Override
            public void onResult(final List<ContentNavInfo> navInfos) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mNavInfos = navInfos;
                        // A new flat list is built from the fresh tree each time. The start button
                        // is enabled once the catalogue is there.
                        mLessonInfos = new ArrayList<>();
                        mBtnStart.setEnabled(true);
                        extractLessonInfos(mLessonInfos, mNavInfos);
                        resetLessonChapter(navInfos);
                    }
                });


            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                dismissProgressDialog();
            }
        });
    }

    private void getLessonChapter() {
        CMRequestManager.getContentNavigation(mContentInfo.getContentId(), new CMRequestManager.ContentNavigationCallback() {
            @Override
            public void onResult(final List<ContentNavInfo> navInfos) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // Stores the tree and flattens it before rebuilding the rows, so the start
                        // button and player navigation see the same lessons the catalogue shows.
                        mNavInfos = navInfos;
                        mLessonInfos = new ArrayList<>();
                        mBtnStart.setEnabled(true);
                        extractLessonInfos(mLessonInfos, mNavInfos);
                        resetLessonChapter(navInfos);
                    }
                });


            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
            }
        });
    }

    /**
     * Rebuilds the whole catalogue view. The numbering counters are fields shared across
     * recursion, so they must be zeroed first, and the live banner must be the first child again.
     */
    private void resetLessonChapter(final List<ContentNavInfo> navInfos) {
        unitSequence = 0;
        lessonSequence = 0;
        mLlytLessonChapter.removeAllViews();
        mLlytLessonChapter.addView(mLlytLiveChapter);
        initLessonChapter(navInfos, mLlytLessonChapter);
    }

    public void onEventMainThread(FileLoadingEvent event) {
        String tag = event.getTag();
        // Download events carry a tag that starts with the content id (content id, underscore,
        // lesson id), so only downloads of this course trigger a rebuild.
        boolean filterResult = tag.startsWith(mContentInfo.getContentId());
        if (filterResult) {
            resetLessonChapter(mNavInfos);
        }
    }

    /**
     * Flattens the tree in pre-order: "lesson" nodes add their LessonInfo, and any other node
     * recurses into its children. For example chapter[unit[L1, L2], L3] gives L1, L2, L3.
     */
    private void extractLessonInfos(List<LessonInfo> lessonInfos, List<ContentNavInfo> contentNavInfos) {
        if (contentNavInfos != null) {
            for (int i = 0; i < contentNavInfos.size(); i++) {
                ContentNavInfo contentNavInfo = contentNavInfos.get(i);
                if (contentNavInfo.getNavType().equals("lesson")) {
                    lessonInfos.add(contentNavInfo.getLessonInfo());
                } else {
                    extractLessonInfos(lessonInfos, (ArrayList<ContentNavInfo>) contentNavInfo.getNavList());
                }
            }
        }
    }

    /**
     * Running numbers for unit and lesson rows; they are fields so that nested calls continue the
     * same count.
     */
    private int unitSequence = 0;
    private int lessonSequence = 0;

    /**
     * Builds the catalogue rows into llyt, recursing into unit and chapter children. Lessons are
     * numbered within their unit, units within their chapter, and chapter headers collapse their
     * children.
     */
    private void initLessonChapter(List<ContentNavInfo> navInfos, LinearLayout llyt) {
        if (navInfos == null) {
            return;
        }
        for (int i = 0; i < navInfos.size(); i++) {
            final ContentNavInfo navInfo = navInfos.get(i);
            if ("lesson".equals(navInfo.getNavType())) {
                // Lesson numbers are padded to two digits: the 9th lesson gets "09 " and the 10th
                // "10 ".
                lessonSequence++;
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_chapter, null);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageView ivLineTop = (ImageView) itemView.findViewById(R.id.iv_line_top);
                ImageView ivLineBottom = (ImageView) itemView.findViewById(R.id.iv_line_bottom);
                ImageView ivDot = (ImageView) itemView.findViewById(R.id.iv_dot);
                ImageView ivLoad = (ImageView) itemView.findViewById(R.id.im_load);
                TextView tvName = (TextView) itemView.findViewById(R.id.tv_chapter_name);
                TextView tvLength = (TextView) itemView.findViewById(R.id.tv_chapter_length);
                TextView tvCharge = (TextView) itemView.findViewById(R.id.tv_free);

                StringBuilder navNameStringBuilder = new StringBuilder();
                if (lessonSequence < 10) {
                    navNameStringBuilder.append("0");
                }
                navNameStringBuilder.append(lessonSequence).append(" ");

                // The timeline line above a row is hidden for the first item or after a non-lesson
                // sibling, and the line below for the last item or before one, so lines join only
                // adjacent lessons.
                if (i == 0) {
                    ivLineTop.setVisibility(View.GONE);
                } else if (!"lesson".equals(navInfos.get(i - 1).getNavType())) {
                    ivLineTop.setVisibility(View.GONE);
                }
                if (i + 1 == navInfos.size()) {
                    ivLineBottom.setVisibility(View.GONE);
                } else if (!"lesson".equals(navInfos.get(i + 1).getNavType())) {
                    ivLineBottom.setVisibility(View.GONE);
                }

                // Lessons that are not charged get a free label; charged ones show none.
                if (navInfo.getLessonInfo().isCharge()) {
                    tvCharge.setVisibility(View.GONE);
                } else {
                    tvCharge.setVisibility(View.VISIBLE);
                    tvCharge.setText("免费");
                }

                // Only type "2" lessons get a download icon. With a saved media record, the icon
                // is hidden if the file exists and is a download button otherwise. Without a
                // record, the download manager is asked whether a task is running.
                if ("2".equals(navInfo.getLessonInfo().getLessonType())) {
                    List<LessonMedia> lessonMedias = GreenDaoDBManager.getInstance(mContext).getLessonMedia(navInfo.getLessonInfo().getLessonId());
                    if (lessonMedias.size() > 0) {
                        LessonMedia lessonMedia = lessonMedias.get(0);
                        boolean fileExit = lessonMedia.isFileExit();
                        if (fileExit) {
                            ivLoad.setVisibility(View.GONE);
                        } else {
                            ivLoad.setImageResource(R.drawable.ic_loading_2);
                            ivLoad.setVisibility(View.VISIBLE);
                            ivLoad.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Download needs a logged-in, enrolled user; others see a
                                    // login prompt or a notice.
                                    if (!UserManager.getInstance().isLogin()) {
                                        DialogUtil.showLoginDialog(mContext);
                                    } else if (mIsMyLesson) {
                                        LessonMediaDownloadUtil.getInstance().addQuery(mContext, mContentInfo.getContentId(), mContentInfo.getBigLogoUrl(),
                                                mContentInfo.getContentName(), mContentInfo.getDescription(), navInfo.getLessonInfo());
                                    } else {
                                        DialogUtil.showDialog(mContext, 0, R.string.download_limit, R.string.confirm, null, 0, null);
                                    }
                                }
                            });
                        }
                    } else {
                        ivLoad.setVisibility(View.VISIBLE);
                        // Download tasks are keyed as content id + "_" + lesson id, the same form
                        // the FileLoadingEvent filter matches.
                        TaskInfo taskInfo = DownLoadService.getDownLoadManager().getTaskInfo(mContentInfo.getContentId() + "_" + navInfo.getLessonInfo().getLessonId());
                        if (taskInfo != null && DownLoadService.getDownLoadManager().isTaskdownloading(taskInfo.getTaskID())) {
                            ivLoad.setImageResource(R.drawable.ic_file_loading);
                            // A running download shows the animated drawable; that branch adds no
                            // click listener.
                            AnimationDrawable animationDrawable = (AnimationDrawable) ivLoad.getDrawable();
                            animationDrawable.start();
                        } else {
                            ivLoad.setImageResource(R.drawable.ic_loading_2);
                            ivLoad.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!UserManager.getInstance().isLogin()) {
                                        DialogUtil.showLoginDialog(mContext);
                                    } else if (mIsMyLesson) {
                                        LessonMediaDownloadUtil.getInstance().addQuery(mContext, mContentInfo.getContentId(), mContentInfo.getBigLogoUrl(),
                                                mContentInfo.getContentName(), mContentInfo.getDescription(), navInfo.getLessonInfo());
                                    } else {
                                        DialogUtil.showDialog(mContext, 0, R.string.download_limit, R.string.confirm, null, 0, null);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    ivLoad.setVisibility(View.GONE);
                }

                // The playing lesson's name is coloured only while the inline player is shown.
                if (mPlayerFragment != null && mLessonInfo.getLessonId().equals(navInfo.getLessonInfo().getLessonId())) {
                    tvName.setTextColor(UIUtils.getColor(R.color.primary));
                }

                // Dot by status: no entry is gray, "learning" is empty, "finished" is full; any
                // other value keeps the layout's default image.
                if (mLearnStatuses.get(navInfo.getLessonInfo().getLessonId()) == null) {
                    ivDot.setImageResource(R.drawable.ic_timeline_dot_gray);
                } else if ("learning".equals(mLearnStatuses.get(navInfo.getLessonInfo().getLessonId()))) {
                    ivDot.setImageResource(R.drawable.ic_timeline_dot_empty);
                } else if ("finished".equals(mLearnStatuses.get(navInfo.getLessonInfo().getLessonId()))) {
                    ivDot.setImageResource(R.drawable.ic_timeline_dot_full);
                }

                // The length stays invisible except for types "3" and "2", which show the
                // formatted media time.
                tvLength.setVisibility(View.INVISIBLE);
                if ("3".equals(navInfo.getLessonInfo().getLessonType())) {
                    navNameStringBuilder.append("[音频] ");
                    tvLength.setVisibility(View.VISIBLE);
                    tvLength.setText(navInfo.getLessonInfo().getMultimediaInfo().getFormattedMediaTime());
                } else if ("2".equals(navInfo.getLessonInfo().getLessonType())) {
                    navNameStringBuilder.append("[视频] ");
                    tvLength.setVisibility(View.VISIBLE);
                    tvLength.setText(navInfo.getLessonInfo().getMultimediaInfo().getFormattedMediaTime());
                } else if ("4".equals(navInfo.getLessonInfo().getLessonType())) {
                    navNameStringBuilder.append("[文档] ");
                } else if ("8".equals(navInfo.getLessonInfo().getLessonType())) {
                    navNameStringBuilder.append("[试卷] ");
                } else if ("6".equals(navInfo.getLessonInfo().getLessonType())) {
                    navNameStringBuilder.append("[Flash] ");
                } else if ("1".equals(navInfo.getLessonInfo().getLessonType())) {
                    // Type "1" rows drop the length. Webcast types "2", "0" and "3" show their
                    // matching badge, with "0" adding start and end times. Any other type shows
                    // the started badge.
                    navNameStringBuilder.append("[直播] ");
                    tvLength.setVisibility(View.GONE);
                    // Any exception, such as missing webcast info, is swallowed and leaves the row
                    // without a badge.
                    try {
                        WebcastInfo webcastInfo = navInfo.getLessonInfo().getWebcastInfo();
                        if (webcastInfo.getWebcastType().equals("2")) {
                            itemView.findViewById(R.id.tv_live_ended).setVisibility(View.VISIBLE);
                        } else if (webcastInfo.getWebcastType().equals("3")) {
                            itemView.findViewById(R.id.tv_live_playback).setVisibility(View.VISIBLE);
                        } else if (webcastInfo.getWebcastType().equals("0")) {
                            TextView textView = (TextView) itemView.findViewById(R.id.tv_live_not_start);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText("未开始：" + webcastInfo.getStartTime() + " - " + webcastInfo.getEndTime());
                        } else {
                            itemView.findViewById(R.id.tv_live_started).setVisibility(View.VISIBLE);
                            // The banner is filled only while it is gone and is not hidden again
                            // here, so the first started live lesson found keeps the banner
                            // through later rebuilds.
                            if (mLlytLiveChapter.getVisibility() == View.GONE) {
                                mLlytLiveChapter.setVisibility(View.VISIBLE);
                                mTvLiveChapter.setText(navInfo.getLessonInfo().getLessonName());
                                mTvLiveChapter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getLessonContent(navInfo.getLessonInfo());
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {

                    }
                } else if ("7".equals(navInfo.getLessonInfo().getLessonType())) {
                    navNameStringBuilder.append("[图文] ");
                } else if ("5".equals(navInfo.getLessonInfo().getLessonType())) {
                    navNameStringBuilder.append("[PPT] ");
                }

                // The row text is the number, then the type tag if any, then the node name, e.g.
                // "03 " + tag + name.
                navNameStringBuilder.append(navInfo.getNavName());
                tvName.setText(navNameStringBuilder.toString());

                llyt.addView(itemView);
                itemView.setClickable(true);
                // Tapping a lesson row logs an event and opens the lesson through
                // getLessonContent, which checks login and chooses the player.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UMStatistics.onEvent("course_lesson_learn", mContentInfo.getContentId());
                        getLessonContent(navInfo.getLessonInfo());
                    }
                });
            } else if ("unit".equals(navInfo.getNavType())) {
                // A unit restarts lesson numbering at 01 and takes the next unit number; its
                // children go into a nested layout added right after the unit row.
                lessonSequence = 0;
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_chapter_unit, null);
                TextView textView = (TextView) itemView.findViewById(R.id.tv_chapter_name);
                TextView tvSequence = (TextView) itemView.findViewById(R.id.tv_chapter_sequence);
                String navName = navInfo.getNavName();
                textView.setText(navName);
                tvSequence.setText(String.valueOf(++unitSequence));
                llyt.addView(itemView);
                final LinearLayout linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                llyt.addView(linearLayout);
                initLessonChapter(navInfo.getNavList(), linearLayout);
            } else if ("chapter".equals(navInfo.getNavType())) {
                // A chapter restarts unit numbering. Its children are built into a nested layout
                // whose visibility the header toggles, swapping the indicator image.
                unitSequence = 0;
                View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chapter_group, null);
                TextView text = (TextView) view.findViewById(R.id.tv_chapter_name);
                String navName =  navInfo.getNavName();
                text.setText(navName);
                final ImageView indicator =  (ImageView)view.findViewById(R.id.iv_expand_collapse);
                llyt.addView(view);
                final LinearLayout linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                llyt.addView(linearLayout);
                initLessonChapter(navInfo.getNavList(), linearLayout);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(linearLayout.getVisibility() == View.VISIBLE){
                            linearLayout.setVisibility(View.GONE);
                            indicator.setImageResource(R.drawable.ic_group_indicator_expanded);
                        }else{
                            linearLayout.setVisibility(View.VISIBLE);
                            indicator.setImageResource(R.drawable.ic_group_indicator_collapsed);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFullScreen() {
        onPageEnd();
        isFullScreen = true;
        onPageStart();
        mIbtnBack.setVisibility(View.GONE);
        pushScreen.setVisibility(View.GONE);
        mLlytAction.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mAppBarLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        View flytPlayer = findViewById(R.id.flyt_player);
        ViewGroup.LayoutParams lp = flytPlayer.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onSmallScreen() {
        onPageEnd();
        isFullScreen = false;
        onPageStart();
        mIbtnBack.setVisibility(View.VISIBLE);
        mLlytAction.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        pushScreen.setVisibility(View.VISIBLE);
        mAppBarLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        View flytPlayer = findViewById(R.id.flyt_player);
        ViewGroup.LayoutParams lp = flytPlayer.getLayoutParams();
        lp.height = (UIUtils.getScreenWidth() > UIUtils.getScreenHeight() ? UIUtils.getScreenHeight() : UIUtils.getScreenWidth()) * 9 / 16;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPurchase(LessonInfo lessonInfo) {
        if (UserManager.getInstance().isLogin()) {
            submitOrder(lessonInfo);
        } else {
            DialogUtil.showLoginDialog(mContext, new LoginListener() {
                @Override
                public void onResultError(Result.ResultInfo resultInfo) {

                }

                @Override
                public void onResult() {
                    initData();
                }

                @Override
                public void onFailure(Request request, IOException e) {

                }

            });
        }
    }

    @Override
    public void onPlayerInited() {
        mBtnStart.setEnabled(true);
    }

    @Override
    public void onPlayerPause() {
        postVideoStudyTime();
        mBtnStart.setEnabled(true);
        if (mLastLearn != null) {
            mBtnStart.setText("继续学习");
        } else {
            mBtnStart.setText(R.string.start_learning);
        }
        collapsingToolbarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
    }

    /**
     * Posts the milliseconds since the last onPlayerPlay, e.g. play at 5000 and pause at 35000
     * sends 30000.
     */
    private void postVideoStudyTime() {
        long videoStudyEndTime = System.currentTimeMillis();
        CMRequestManager.postVideoStudyTime(mLessonInfo.getLessonId(), videoStudyEndTime - videoStudyStartTime);
    }

    @Override
    public void onPlayerPlay() {
        videoStudyStartTime = System.currentTimeMillis();
        mBtnStart.setEnabled(false);
        mBtnStart.setText(R.string.learning);
        collapsingToolbarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        mAppBarLayout.setExpanded(true, true);
    }

    @Override
    public void onPlayerFinish() {
        onPlayerNext();
    }

    @Override
    public void onPlayerNext() {
        for (int i = 0; i < mLessonInfos.size(); i++) {
            LessonInfo lessonInfo = mLessonInfos.get(i);
            if (lessonInfo.getLessonId().equals(mLessonInfo.getLessonId())) {
                if (i + 1 < mLessonInfos.size()) {
                    getLessonContent(mLessonInfos.get(i + 1));
                } else {
                    UIUtils.showShortToast("已经是最后一个");
                }
                break;
            }
        }
    }

    @Override
    public void onPlayerPrevious() {
        for (int i = 0; i < mLessonInfos.size(); i++) {
            LessonInfo lessonInfo = mLessonInfos.get(i);
            if (lessonInfo.getLessonId().equals(mLessonInfo.getLessonId())) {
                if (i - 1 < 0) {
                    UIUtils.showShortToast("已经是第一个");
                } else {
                    getLessonContent(mLessonInfos.get(i - 1));
                }
                break;
            }
        }
    }

    @Override
    public void onOpenLessonTopic() {
        if (mGroup == null) {
            return;
        }
        Group group = new Group();
        group.setId(mGroup.getId());
        group.setContentId(mContentInfo.getContentId());
        group.setLessonid(mLessonInfo.getLessonId());
        GroupDetailActivity.showGroupDetailActivity(mContext, group, mLessonInfos);
    }

    @Override
    public void onOpenLessonAttachment() {
        LessonAttachmentsActivity.showLessonAttachmentsActivity(mContext, mContentInfo.getContentId());
    }

    @Override
    public void onOpenLessonNotes() {
        if (!UserManager.getInstance().isLogin()) {
            DialogUtil.showLoginDialog(mContext, "登录后才能查看笔记，现在就去登录", new LoginListener() {
                @Override
                public void onResultError(Result.ResultInfo resultInfo) {

                }

                @Override
                public void onResult() {
                    initData();
                }

                @Override
                public void onFailure(Request request, IOException e) {

                }

            });
        } else {
            ArrayList<ContentNavInfo> navInfos = new ArrayList<>();
            navInfos.addAll(mNavInfos);
            NotesFilterActivity.showActivity(mContext, mContentInfo.getContentId(), mLessonInfo, navInfos);
        }
    }

    @Override
    public boolean onNextLessonEnabled() {
        return !mLessonInfo.getLessonId().equals(mLessonInfos.get(mLessonInfos.size() - 1).getLessonId());
    }

    @Override
    public boolean onPreviousLessonEnabled() {
        return !mLessonInfo.getLessonId().equals(mLessonInfos.get(0).getLessonId());
    }

    @Override
    public String onGetLessonStatus(String lessonId) {
        if (mLearnStatuses.containsKey(lessonId)) {
            return mLearnStatuses.get(lessonId);
        } else {
            return "learning";
        }
    }

    @Override
    public boolean onIsMyLesson() {
        return mIsMyLesson;
    }

    @Override
    public List<ContentNavInfo> getLessonDirectory() {
        return mNavInfos;
    }

    @Override
    public void setPlayLesson(ContentNavInfo contentNavInfo) {
        LessonInfo lessonInfo = contentNavInfo.getLessonInfo();
        if (!"2".equals(lessonInfo.getLessonType())) {
            if (isFullScreen) {
                onSmallScreen();
                removePlayerFragment();
            }
        }
        getLessonContent(lessonInfo);
    }

    /**
     * Opens a lesson in one of three ways: a guest opening a charged lesson gets a login prompt; a
     * lesson with an inner player fetches its URL and plays in the header; any other lesson leaves
     * the inline player and opens the separate player activity.
     */
    private void getLessonContent(final LessonInfo lessonInfo) {
        if (lessonInfo.isCharge() && !UserManager.getInstance().isLogin()) {
            DialogUtil.showLoginDialog(mContext, "该课时为收费内容，请先登录", new LoginListener() {
                @Override
                public void onResultError(Result.ResultInfo resultInfo) {

                }

                @Override
                public void onResult() {
                    initData();
                }

                @Override
                public void onFailure(Request request, IOException e) {

                }

            });
        } else if (lessonInfo.isInnerFragmentPlayer()) {
            CMRequestManager.getLessonVideo(mContentInfo.getContentId(), lessonInfo.getLessonId(), new CMRequestManager.VideoCallback() {
                @Override
                public void onResult(final UrlInfo urlInfo) {
                    // Sent before the UI update; it only acts for logged-in enrolled users.
                    setLessonStatusesLearning(lessonInfo);
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            AbstractLessonFragment fragment = urlInfo.getPlayerFragment(mContentInfo, lessonInfo);
                            // setPlayerFragment posts the outgoing lesson's study time using
                            // mLessonInfo, so mLessonInfo is switched only after it. The rebuild
                            // then moves the catalogue highlight to the new lesson.
                            setPlayerFragment(fragment);
                            mLessonInfo = lessonInfo;
                            resetLessonChapter(mNavInfos);
                        }
                    });
                }

                @Override
                public void onResultError(final Result.ResultInfo resultInfo) {
                    // Result code 81001 leads to buying. Online type "1" shows a notice, charge
                    // mode "1" buys the whole course, charge mode "2" buys this lesson, and any
                    // other mode toasts that buying is not offered. Other errors toast the
                    // server's message.
                    if ("81001".equals(resultInfo.getResultCode())) {
                    	if(mContentInfo.getOnLineType().equals("1")){
                    		runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.showDialog(mContext, 0, R.string.micro_major_order, R.string.confirm, null, 0, null);
                                }
                            });
                        }else if("1".equals(mContentInfo.getChargeMode())){
                        	onPurchase(null);
                        }else if("2".equals(mContentInfo.getChargeMode())){
                        	onPurchase(lessonInfo);
                        }else {
                        	UIUtils.showLongToast("该课程暂不支持购买");
                        }
                    } else {
                        UIUtils.showLongToast(resultInfo.getResultMsg());
                    }
                }
            });
        } else {
            // Before the separate player opens, the inline one is removed, first leaving landscape
            // through the player's own goBack.
            if (mPlayerFragment != null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mPlayerFragment.goBack();
                }
                removePlayerFragment();
            }
            // The separate player gets the catalogue, flat list and status map, so it can navigate
            // and show statuses without loading them again.
            LessonPlayerActivity.showWebPlayerActivity(mContext, mContentInfo, mNavInfos, mLessonInfos, lessonInfo, mLearnStatuses);
        }
    }

    private void submitOrder(LessonInfo lessonInfo) {
        // Opens the purchase screen; a null lesson buys the course, otherwise the single lesson.
        PurchaseLessonActivity.showPurchaseLessonActivity(mContext, mContentInfo, lessonInfo);
    }

    /**
     * Switches the action area between the enrolled layout (start, progress) and the not-enrolled
     * layout (join, try). The change is posted to the UI thread because callers include network
     * callbacks.
     */
    private void switchUI(final boolean isMyLesson) {
        if (isMyLesson) {
            runOnUiThreadWithStateCheck(new Runnable() {
                @Override
                public void run() {
                    mLLytActionNotLearning.setVisibility(View.GONE);
                    mLLytActionLearning.setVisibility(View.VISIBLE);
                    mBtnJoin.setVisibility(View.GONE);
                    mBtnStart.setVisibility(View.VISIBLE);
                    mBtnTry.setVisibility(View.GONE);
                    mLlytLessonLearningProgress.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThreadWithStateCheck(new Runnable() {
                @Override
                public void run() {
                    mLLytActionNotLearning.setVisibility(View.VISIBLE);
                    mLLytActionLearning.setVisibility(View.GONE);
                    mBtnJoin.setVisibility(View.VISIBLE);
                    mBtnTry.setVisibility(View.VISIBLE);
                    mBtnStart.setVisibility(View.GONE);
                    mLlytLessonLearningProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showLessonNotAvailableDialog(String msg) {
        // Cannot be cancelled, so the user must confirm, and confirming closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Long-pressing a comment shows a one-item menu; picking delete asks for confirmation.
     */
    private void showCommentOperationDialog(final CourseComment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final String[] strings = new String[]{getString(R.string.delete)};
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showConfirmDeleteDialog(comment);
            }
        });
        builder.show();
    }

    private void showConfirmDeleteDialog(final CourseComment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.confirm_delete_comment);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On success the comment is removed from the local list without reloading; errors
                // are ignored and the list is left unchanged.
                CMRequestManager.deleteLessonComment(comment.getId(), new CMRequestManager.CMCommonCallback() {
                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {

                    }

                    @Override
                    public void onResult() {
                        runOnUiThreadWithStateCheck(new Runnable() {
                            @Override
                            public void run() {
                                mLessonCommentAdapter.delteComment(comment);
                            }
                        });
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public void onEvent(LessonCommentEvent event) {
        // A comment was made or changed elsewhere: the first page is reloaded and the user's own
        // comment fetched again.
        getLessonComment();
        getMyComment();
    }

    public void onEventMainThread(LearnStatusEvent event) {
        // A status is stored only when forced, when the lesson had none, or when the new one is
        // "finished". So "finished" is never turned back into "learning" unless forced.
        String lastLearnStatus = mLearnStatuses.get(event.getLessonId());
        if (event.isForceChange() || TextUtils.isEmpty(lastLearnStatus) || event.getStatus().equals("finished")) {
            mLearnStatuses.put(event.getLessonId(), event.getStatus());
        }
        // The last-learned record always moves to this lesson's id and status, so the start button
        // resumes it next.
        if (mLastLearn == null) {
            mLastLearn = new LearnStatus();
        }
        mLastLearn.setLessonId(event.getLessonId());
        mLastLearn.setStatus(event.getStatus());
        resetLessonChapter(mNavInfos);

    }

    public void onEvent(LessonPurchaseEvent event) {
        // A purchase of this course marks it ordered, reloads the catalogue so charged lessons
        // open, then enrols the user through joinMyLesson.
        if (event.getContentId().equalsIgnoreCase(mContentInfo.getContentId())) {
            mContentInfo.getContentExtInfo().setIsOrdered("1");
            refreshLessonChapter();
            joinMyLesson();
        }
    }

    public void onEvent(MiguPayEvent event) {
        // A successful payment event for this course marks it ordered and joins, without reloading
        // the catalogue.
        if (event.isCode200() && event.getCid().equalsIgnoreCase(mContentInfo.getContentId())) {
            mContentInfo.getContentExtInfo().setIsOrdered("1");
            joinMyLesson();
        }
    }

    public void onEventMainThread(LoginEvent loginEvent) {
        // After login, the user-specific data is fetched; the user's own comment is not part of
        // this reload.
        if (UserManager.getInstance().getLoginState().equals(UserManager.LoginState.LOGIN)) {
            getLessonLearningStatus();
            getLessonRole();
            getLessonProgress();
        }
    }

    public void onEventMainThread(JoinMyLessonEvent event) {
        // Applies enrolment changes for this course only, including the event this activity posts
        // itself from getLessonRole.
        if (event.getCid().equalsIgnoreCase(mContentInfo.getContentId())) {
            mIsMyLesson = event.isMyLesson();
            switchUI(mIsMyLesson);
        }
    }

    /**
     * Lists recommended courses in the summary page; tapping one opens another instance of this
     * detail screen for that course.
     */
    class RecommendLessonAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private List<ContentInfo> contentInfos = new ArrayList<>();

        public void setContentInfos(List<ContentInfo> infos) {
            // The list reference is replaced, not copied, and the list is redrawn.
            contentInfos = infos;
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
            ContentInfo contentInfo = getItem(position);
            // The purchased badge shows only for a charged course whose ordered flag is "1".
            if (contentInfo.isCharge() && "1".equals(contentInfo.getContentExtInfo().getIsOrdered())) {
                viewHolder.ivPurchased.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivPurchased.setVisibility(View.GONE);
            }
            CMImageLoadUtil.displayImage(contentInfo.getSmallLogoUrl(), viewHolder.ivLogo);
            viewHolder.tvLessonName.setText(contentInfo.getContentName());
            if ("1".equals(contentInfo.getChargeMode())) {
                // For a paid course the price and mcp short name are shown together, with only the
                // price's characters coloured red.
                SpannableString spannable = new SpannableString(contentInfo.getContentExtInfo().getFormattedInfoFee() + " | " + contentInfo.getMcpShortName());
                spannable.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.red)), 0, contentInfo.getContentExtInfo().getFormattedInfoFee().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvLessonOrganization.setText(spannable);
            } else {
                SpannableString spannable = new SpannableString(UIUtils.getString(R.string.free) + " | " + contentInfo.getMcpShortName());
                // For a free course the span covers the first two characters of the free string.
                spannable.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.primary)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvLessonOrganization.setText(spannable);
            }
            viewHolder.tvLearningCount.setText(contentInfo.getStudyCount());
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContentInfo contentInfo = getItem(position);
            showLessonDetailActivity(mContext, contentInfo);
        }

        class ViewHolder {
            ImageView ivCheck;
            ImageView ivLogo;
            ImageView ivPurchased;
            TextView tvLessonName;
            TextView tvLessonOrganization;
            TextView tvLearningCount;
        }
    }

    /**
     * Three fixed pages: 0 summary, 1 catalogue, 2 comments. Each position returns the same
     * prebuilt view every time.
     */
    class LessonTabAdpater extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                view = mRecyclerSummary;
            } else if (position == 1) {
                view = mRecyclerChapter;
            } else if (position == 2) {
                view = mViewComment;
            }
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            if (position == 0) {
                title = getString(R.string.summary);
            } else if (position == 1) {
                title = getString(R.string.catalogue);
            } else if (position == 2) {
                title = "评价";
            }
            return title;
        }
    }

    class LessonCommentAdapter extends XRecyclerViewAdapter<LessonCommentAdapter.ViewHolder> {

        List<CourseComment> comments = new ArrayList<>();

        public void setComments(List<CourseComment> comments) {
            this.comments = comments;
            notifyDataSetChanged();
        }

        /**
         * Removes the first comment whose id matches the deleted one, then redraws the list.
         */
        public void delteComment(CourseComment comment) {
            Iterator<CourseComment> iterator = comments.iterator();
            while (iterator.hasNext()) {
                if (comment.getId() == iterator.next().getId()) {
                    iterator.remove();
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void addComments(List<CourseComment> comments) {
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }

        /**
         * Paging cursor is the last loaded comment's item cursor, or -1 when the list is empty.
         */
        public long getCursor() {
            return comments.size() > 0 ? comments.get(comments.size() - 1).getItemCursor() : -1;
        }

        @Override
        public void onWrappedItemClick(View view, int position) {

        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            showCommentOperationDialog(comments.get(position));
            return true;
        }

        @Override
        public void onLoadMore() {
            LogUtil.e(TAG, "onLoadMore");
            getLessonComment(getCursor());
        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so row layout params are set by hand.
            View itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_lesson_comment, null);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(itemView, this);
        }

        @Override
        public void onBindWrappedViewHolder(LessonCommentAdapter.ViewHolder holder, int position, int viewType) {
            // Each row shows the owner's nickname, avatar, formatted publish time, content and
            // score.
            CourseComment comment = comments.get(position);
            holder.tvNickname.setText(comment.getOwner().getNickname());
            holder.tvTime.setText(DateFormatUtil.getTopicTime(comment.getPublishTime()));
            holder.tvContent.setText(comment.getContent());
            CMImageLoadUtil.displayAvatar(comment.getOwner(), holder.ivAvatar);
            holder.ratingBar.setRating(comment.getScore1());
        }

        @Override
        public int getWrappedItemCount() {
            return comments.size();
        }

        @Override
        public int getWrappedItemViewType(int position) {
            return 0;
        }

        class ViewHolder extends XRecyclerViewHolder {

            TextView tvNickname;
            TextView tvTime;
            TextView tvContent;
            RoundedImageView ivAvatar;
            RatingBar ratingBar;

            public ViewHolder(View itemView, XRecyclerViewAdapter adapter) {
                super(itemView, adapter);
                tvNickname = (TextView) itemView.findViewById(R.id.tv_name);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                tvContent = (TextView) itemView.findViewById(R.id.tv_content);
                ivAvatar = (RoundedImageView) itemView.findViewById(R.id.iv_operator_avatar);
                ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            }
        }
    }

    /**
     * Serves the prebuilt catalogue container as its only item; onBindViewHolder has nothing to do
     * because resetLessonChapter fills that container.
     */
    class LessonChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLlytLessonChapter);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 1;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemview) {
                super(itemview);
            }
        }
    }

    /**
     * Serves the prebuilt summary view as its only item; initSummary fills it directly, so binding
     * does nothing.
     */
    class LessonSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mViewSummary);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 1;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemview) {
                super(itemview);
            }
        }
    }


}
