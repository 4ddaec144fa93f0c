/*
 * Runs the lesson player screen. It takes the course, its navigation tree, a flat lesson list, the
 * starting lesson and a map of learn statuses from intent extras. For a lesson it asks the server
 * for a playable address and shows the player fragment built from the reply, or an error fragment
 * when the reply fails. The fragment calls back through IPlayer for screen mode, next and
 * previous, purchase, notes, topic and timing. mLessonInfo marks the lesson now playing and
 * changes only after a successful load. Lesson study time is posted whenever the fragment is
 * replaced and when the activity is destroyed.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.ContentNavInfo;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.LMSUrlInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.event.LessonPurchaseEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.group.GroupDetailActivity;
import com.obletec.cmlearning.ui.login.LoginListener;
import com.obletec.cmlearning.ui.note.NotesFilterActivity;
import com.obletec.cmlearning.ui.player.AbstractLessonFragment;
import com.obletec.cmlearning.ui.player.IPlayer;
import com.obletec.cmlearning.ui.player.UnsupportLessonFragment;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程播放器
 */
public class LessonPlayerActivity extends AbstractActivity implements IPlayer {

    RelativeLayout mRlytToolbar;
    TextView mTvTitle;

    /**
     * Navigation tree from the launching screen, handed unchanged to the fragment by
     * getLessonDirectory; refreshLessonChapter does not replace it.
     */
    List<ContentNavInfo> mNavInfos;
    ContentInfo mContentInfo;
    LessonInfo mLessonInfo;
    /**
     * Flat lesson list in play order, which next and previous search by lesson id;
     * refreshLessonChapter rebuilds it after a purchase.
     */
    List<LessonInfo> mLessonInfos;
    /**
     * Course membership flag, set from the role reply or a JoinMyLessonEvent; while false, lessons
     * are not marked as learning on the server.
     */
    boolean mIsMyLesson = false;
    /**
     * Lesson id to status string; entries change only through onEvent(LearnStatusEvent), and ids
     * not present read as "learning".
     */
    Map<String, String> mLearnStatuses;
    /**
     * Set and cleared only by onFullScreen and onSmallScreen; switching lessons reads it to decide
     * whether to leave full screen first.
     */
    private boolean isFullScreen;

    AbstractLessonFragment mPlayerFragment;
    /**
     * Zero means no lesson timing has started, so postLessonStudyTime sends nothing;
     * setPlayerFragment sets it each time a fragment is shown.
     */
    private long lessonStudyStartTime = 0;
    /**
     * Set on each play and read on the next pause to measure one stretch of video time.
     */
    private long videoStudyStartTime = 0;

    /**
     * Topic group cached after the first fetch in onOpenLessonTopic, so later opens need no
     * request.
     */
    Group mGroup;

    /**
     * The lists and map are cast to Serializable to travel as extras, so the objects passed in
     * must implement it or the cast throws ClassCastException.
     */
    public static void showWebPlayerActivity(Activity activity, ContentInfo contentInfo,
                                 List<ContentNavInfo> navInfos, List<LessonInfo> lessonInfos, LessonInfo lessonInfo, Map<String, String> learnStatuses) {
        Intent intent = new Intent(activity, LessonPlayerActivity.class);
        intent.putExtra("contentInfo", contentInfo);
        intent.putExtra("navInfos", (Serializable) navInfos);
        intent.putExtra("lessonInfos", (Serializable) lessonInfos);
        intent.putExtra("lessonInfo", lessonInfo);
        intent.putExtra("learnStatuses", (Serializable) learnStatuses);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_player);

        // Registered before any request starts, so purchase, status and membership events raised
        // by those requests reach this activity.
        EventBus.getDefault().register(this);

        // Closed later by a request callback, or straight away in initPlayer when login is
        // required first.
        showProgressDialog(R.string.loading);

        initUI();
        initPlayer();

    }

    @Override
    protected boolean isAutoStatistical() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the study time of the lesson on screen before the activity goes away; nothing is
        // sent if no fragment was ever shown.
        postLessonStudyTime();
        EventBus.getDefault().unregister(this);
    }

    private void initUI() {
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mRlytToolbar = (RelativeLayout)findViewById(R.id.rlyt_toolbar);
    }

    private void initPlayer() {
        mContentInfo = (ContentInfo)getIntent().getSerializableExtra("contentInfo");
        mTvTitle.setText(mContentInfo.getContentName());

        mLessonInfo = (LessonInfo)getIntent().getSerializableExtra("lessonInfo");

        mNavInfos = (List<ContentNavInfo>)getIntent().getSerializableExtra("navInfos");
        mLessonInfos = (List<LessonInfo>)getIntent().getSerializableExtra("lessonInfos");
        mLearnStatuses = (Map<String, String>)getIntent().getSerializableExtra("learnStatuses");

        // A charged lesson, or one of type "8", needs a login before anything loads; otherwise
        // content and role are requested at once.
        if (!UserManager.getInstance().isLogin() && (mLessonInfo.isCharge() || "8".equals(mLessonInfo.getLessonType()))) {
            dismissProgressDialog();

            // Only a successful login reloads the lesson and role; after an error or failure the
            // dialog is already closed and no player is shown.
            LoginListener loginListener = new LoginListener() {
                @Override
                public void onResult() {
                    showProgressDialog(R.string.loading);
                    getLessonContent(mLessonInfo);
                    getLessonRole();
                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {

                }

                @Override
                public void onFailure(Request request, IOException e) {

                }
            };
            // The two checks are independent, so a lesson that is both charged and of type "8"
            // requests both login dialogs.
            if (mLessonInfo.isCharge()) {
                DialogUtil.showLoginDialog(mContext, "该课时为收费内容，请先登录", loginListener);
            }
            if ("8".equals(mLessonInfo.getLessonType())) {
                DialogUtil.showLoginDialog(mContext, "您还未登录，登录后才可以学习试卷课时，现在就去登录", loginListener);
            }

        }else {
            getLessonContent(mLessonInfo);
            getLessonRole();
        }
    }

    private void setPlayerFragment(AbstractLessonFragment fragment) {

        // Posts time before the start time is reset, while mLessonInfo still points at the
        // outgoing lesson, because the callbacks update mLessonInfo only after this method
        // returns.
        postLessonStudyTime();
        lessonStudyStartTime = System.currentTimeMillis();

        mPlayerFragment = fragment;
        mPlayerFragment.setIOrientationChange(this);
        // Allowing state loss lets a replacement that arrives from an async reply after the state
        // is saved go through instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.flyt_player, fragment).commitAllowingStateLoss();
    }

    /**
     * Sends the time between the last fragment switch and now for mLessonInfo. For example, a
     * start of 1000 ms and a current time of 61000 ms post 60000 ms. The start time is not reset
     * here.
     */
    private void postLessonStudyTime() {
        if (mPlayerFragment != null) {
            Log.e("StudyTime", "postLessonStudyTime: " + lessonStudyStartTime);
            if (lessonStudyStartTime != 0) {
                long lessonStudyEndTime = System.currentTimeMillis();
                CMRequestManager.postLessonStudyTime(mLessonInfo.getLessonId(), lessonStudyEndTime-lessonStudyStartTime);
            }
        }
    }

    private void getLessonContent(final LessonInfo lessonInfo) {
        // Picks between two server calls. The VideoCallback path receives a parsed UrlInfo, while
        // the other path parses the raw JSON into LMSUrlInfo itself; both then build the fragment
        // the same way.
        if (lessonInfo.isHuaweiLesson()) {
            CMRequestManager.getLessonVideo(mContentInfo.getContentId(), lessonInfo.getLessonId(), new CMRequestManager.VideoCallback() {

                @Override
                public void onResultError(final Result.ResultInfo resultInfo) {
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // An error shows a message fragment but leaves mLessonInfo as the last
                            // lesson that loaded, so next and previous still count from that
                            // lesson.
                            setPlayerFragment(UnsupportLessonFragment.newMsgInstance(mContentInfo, lessonInfo, resultInfo.getResultMsg()));
                        }
                    });
                    // For this result code the reply leads to a purchase: online type "1" shows an
                    // order notice, charge mode "1" purchases with no lesson, charge mode "2"
                    // purchases this lesson, and any other mode shows a toast.
                    if ("81001".equals(resultInfo.getResultCode())) {
                        if (mContentInfo.getOnLineType().equals("1")) {
                            runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.showDialog(mContext, 0, R.string.micro_major_order,
                                            R.string.confirm, null, 0, null);
                                }
                            });
                        } else if ("1".equals(mContentInfo.getChargeMode())) {
                            onPurchase(null);
                        } else if ("2".equals(mContentInfo.getChargeMode())) {
                            onPurchase(lessonInfo);
                        } else {
                            UIUtils.showLongToast("该课程暂不支持购买");
                        }
                    }else {
                        UIUtils.showLongToast(resultInfo.getResultMsg());
                    }
                }

                @Override
                public void onResult(final UrlInfo urlInfo) {
                    setLessonStatusesLearning(lessonInfo);
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            AbstractLessonFragment fragment = urlInfo.getPlayerFragment(mContentInfo, lessonInfo);
                            setPlayerFragment(fragment);
                            // mLessonInfo is switched only after the new fragment is in place; see
                            // setPlayerFragment for why this order matters.
                            mLessonInfo = lessonInfo;
                        }
                    });
                }

                @Override
                public void onResponse(String strResult) {
                    super.onResponse(strResult);
                    // Closes the loading dialog once any response arrives, after the base handling
                    // has run.
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    super.onFailure(request, e);
                    dismissProgressDialog();
                }
            });
        } else {
            CMRequestManager.getLessonPlay(lessonInfo.getLessonId(), new CMCallback() {
                @Override
                public void onResponse(String strResult) {
                    // The dialog closes before parsing; if the parse gives null or carries no
                    // result info, nothing else happens and the current player stays.
                    dismissProgressDialog();

                    final LMSUrlInfo urlInfo = GsonUtil.fromJson(strResult, new TypeToken<LMSUrlInfo>() {}.getType());
                    if (urlInfo != null && urlInfo.getResultInfo() != null) {
                        if (urlInfo.getResultInfo().isResultOK()) {
                            setLessonStatusesLearning(lessonInfo);
                            runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    AbstractLessonFragment fragment = urlInfo.getPlayerFragment(mContentInfo, lessonInfo);
                                    setPlayerFragment(fragment);
                                    mLessonInfo = lessonInfo;
                                }
                            });
                        }else {
                            runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    setPlayerFragment(UnsupportLessonFragment.newMsgInstance(mContentInfo, lessonInfo, urlInfo.getResultInfo().getResultMsg()));
                                }
                            });
                            // Same purchase routing as the video path, keyed on result code 5002
                            // for this service.
                            if ("5002".equals(urlInfo.getResultInfo().getResultCode())) {
                                if (mContentInfo.getOnLineType().equals("1")) {
                                    runOnUiThreadWithStateCheck(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtil.showDialog(mContext, 0, R.string.micro_major_order,
                                                    R.string.confirm, null, 0, null);
                                        }
                                    });
                                } else if ("1".equals(mContentInfo.getChargeMode())) {
                                    onPurchase(null);
                                } else if ("2".equals(mContentInfo.getChargeMode())) {
                                    onPurchase(lessonInfo);
                                } else {
                                    UIUtils.showLongToast("该课程暂不支持购买");
                                }
                            }else{
                                UIUtils.showLongToast(urlInfo.getResultInfo().getResultMsg());

                            }
                        }
                    }

                }

                @Override
                public void onFailure(Request request, IOException e) {
                    super.onFailure(request, e);
                    dismissProgressDialog();
                }
            });

        }

    }

    /**
     * Marks the lesson as learning on the server only for a logged-in course member. On a success
     * reply it posts a LearnStatusEvent, which this activity also receives, so mLearnStatuses
     * follows the update rule there. Parse errors are ignored.
     */
    private void setLessonStatusesLearning(final LessonInfo lessonInfo) {
        if (UserManager.getInstance().isLogin() && mIsMyLesson) {
            CMRequestManager.setLessonStatusLearning(lessonInfo.getLessonId(), new CMCallback() {
                @Override
                public void onResponse(String strResult) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResult);
                        boolean success = jsonObject.optBoolean("success");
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
    }

    private void submitOrder(LessonInfo lessonInfo) {
        PurchaseLessonActivity.showPurchaseLessonActivity(mContext, mContentInfo, lessonInfo);
    }

    /**
     * Reloads the navigation and rebuilds only mLessonInfos from it. On an error the dialog is
     * closed and the old list stays.
     */
    private void refreshLessonChapter() {
        showProgressDialog("");
        CMRequestManager.getContentNavigation(mContentInfo.getContentId(), new CMRequestManager.ContentNavigationCallback() {
            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                dismissProgressDialog();
            }

            @Override
            public void onResult(final List<ContentNavInfo> navInfos) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // A new list is built on the UI thread and then assigned, so next and
                        // previous never search a list that is half filled.
                        mLessonInfos = new ArrayList<>();
                        extractLessonInfos(mLessonInfos, navInfos);
                        dismissProgressDialog();
                    }
                });
            }

        });

    }

    /**
     * Walks the tree depth first and keeps order. A node of type "lesson" adds its LessonInfo, and
     * any other node recurses into its children. For example, chapter [lesson A, section [lesson
     * B]] followed by lesson C gives A, B, C. A null child list ends that branch.
     */
    private void extractLessonInfos(List<LessonInfo> lessonInfos, List<ContentNavInfo> contentNavInfos) {
        if (contentNavInfos != null) {
            for (int i=0; i<contentNavInfos.size(); i++) {
                ContentNavInfo contentNavInfo = contentNavInfos.get(i);
                if (contentNavInfo.getNavType().equals("lesson")) {
                    lessonInfos.add(contentNavInfo.getLessonInfo());
                }else {
                    extractLessonInfos(lessonInfos, (ArrayList)contentNavInfo.getNavList());
                }
            }
        }
    }

    /**
     * Plain onEvent is delivered on the posting thread. A purchase for this course (ids compared
     * ignoring case) refreshes the lesson list and reloads the current lesson.
     */
    public void onEvent(LessonPurchaseEvent event) {
        if (event.getContentId().equalsIgnoreCase(mContentInfo.getContentId())) {
            refreshLessonChapter();
            getLessonContent(mLessonInfo);
        }
    }

    public void onEvent(LearnStatusEvent event) {
        String lastLearnStatus = mLearnStatuses.get(event.getLessonId());
        // A status is replaced only when forced, when none is stored, or when the new one is
        // "finished". So a stored "finished" survives a later "learning", and a stored "learning"
        // survives a repeated "learning".
        if (event.isForceChange() || TextUtils.isEmpty(lastLearnStatus) || event.getStatus().equals("finished")) {
            mLearnStatuses.put(event.getLessonId(), event.getStatus());
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back goes to the player fragment instead of finishing the activity.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPlayerFragment.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFullScreen() {
        isFullScreen = true;
        mRlytToolbar.setVisibility(View.GONE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sensor landscape lets the device turn either way while staying in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onSmallScreen() {
        isFullScreen = false;
        mRlytToolbar.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPurchase(LessonInfo lessonInfo) {
        if (UserManager.getInstance().isLogin()) {
            submitOrder(lessonInfo);
        }else {
            DialogUtil.showLoginDialog(mContext);
        }
    }

    @Override
    public void onPlayerInited() {
    }

    /**
     * Pairs with onPlayerPlay. A play at 5000 ms and a pause at 35000 ms post 30000 ms for the
     * current lesson.
     */
    @Override
    public void onPlayerPause() {
        long videoStudyEndTime = System.currentTimeMillis();
        CMRequestManager.postVideoStudyTime(mLessonInfo.getLessonId(), videoStudyEndTime - videoStudyStartTime);
    }

    @Override
    public void onPlayerPlay() {
        videoStudyStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPlayerFinish() {
        onPlayerNext();
    }

    /**
     * Finds the current lesson by id and loads the one after it. A next lesson of any type other
     * than "2" first leaves full screen. Because mLessonInfo changes only on success, taps made
     * before the reply arrives all target the same lesson. If the current id is not in the list,
     * nothing happens.
     */
    @Override
    public void onPlayerNext() {
        for (int i=0; i<mLessonInfos.size(); i++) {
            LessonInfo lessonInfo = mLessonInfos.get(i);
            if (lessonInfo.getLessonId().equals(mLessonInfo.getLessonId())) {
                if (i+1 < mLessonInfos.size()) {
                    LessonInfo nextLessonInfo = mLessonInfos.get(i + 1);
                    if (!nextLessonInfo.getLessonType().equals("2") && isFullScreen) {
                        onSmallScreen();
                    }
                    getLessonContent(nextLessonInfo);
                }else {
                    UIUtils.showShortToast("已经是最后一个");
                }
                break;
            }
        }
    }

    @Override
    public void onPlayerPrevious() {
        // Mirrors onPlayerNext but does not leave full screen before loading.
        for (int i=0; i<mLessonInfos.size(); i++) {
            LessonInfo lessonInfo = mLessonInfos.get(i);
            if (lessonInfo.getLessonId().equals(mLessonInfo.getLessonId())) {
                if (i-1<0) {
                    UIUtils.showShortToast("已经是第一个");
                }else {
                    getLessonContent(mLessonInfos.get(i -1));
                }
                break;
            }
        }
    }

    @Override
    public void onOpenLessonTopic() {
        // On a cache hit a new Group is sent, carrying the cached id with the current content and
        // lesson ids, so the cached object is not changed.
        if (mGroup != null) {
            Group group = new Group();
            group.setId(mGroup.getId());
            group.setContentId(mContentInfo.getContentId());
            group.setLessonid(mLessonInfo.getLessonId());

            GroupDetailActivity.showGroupDetailActivity(mContext, group, mLessonInfos);
        }else {
            showProgressDialog("");
            CMRequestManager.getLessonGroup(mContentInfo.getContentId(), new CMRequestManager.LessonGroupCallback() {
                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                    dismissProgressDialog();
                }

                @Override
                public void onResult(Group group) {
                    // The fetched group is cached and also stamped with the lesson that was
                    // current at fetch time.
                    mGroup = group;
                    group.setContentId(mContentInfo.getContentId());
                    group.setLessonid(mLessonInfo.getLessonId());
                    GroupDetailActivity.showGroupDetailActivity(mContext, group, mLessonInfos);
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onOpenLessonAttachment() {
        LessonAttachmentsActivity.showLessonAttachmentsActivity(mContext, mContentInfo.getContentId());
    }

    @Override
    public void onOpenLessonNotes() {
        // Notes need a login; without one only the prompt is shown.
        if (!UserManager.getInstance().isLogin()) {
            DialogUtil.showLoginDialog(mContext, "登录后才能查看笔记，现在就去登录");
            return;
        }

        NotesFilterActivity.showActivity(mContext, mContentInfo.getContentId(), mLessonInfo, mLessonInfos);
    }

    @Override
    public boolean onNextLessonEnabled() {
        // Requires a non-empty mLessonInfos; true unless the current lesson is the last entry.
        return !mLessonInfo.getLessonId().equals(mLessonInfos.get(mLessonInfos.size()-1).getLessonId());
    }

    @Override
    public boolean onPreviousLessonEnabled() {
        // Requires a non-empty mLessonInfos; true unless the current lesson is the first entry.
        return !mLessonInfo.getLessonId().equals(mLessonInfos.get(0).getLessonId());
    }

    @Override
    public String onGetLessonStatus(String lessonId) {
        return mLearnStatuses.containsKey(lessonId) ? mLearnStatuses.get(lessonId) : "learning";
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
        // Type "2" lessons keep full screen; any other type returns to portrait before loading.
        if (!"2".equals(lessonInfo.getLessonType()) && isFullScreen) {
            onSmallScreen();
        }
        getLessonContent(lessonInfo);
    }

    /**
     * A non-empty role means the user belongs to the course. The result is posted to other screens
     * and stored locally. It is requested after the content, so whether the first lesson is marked
     * as learning depends on which reply arrives first.
     */
    private void getLessonRole () {
        if (UserManager.getInstance().isLogin() == false) {
            return;
        }

        CMRequestManager.getLessonRole(mContentInfo.getContentId(), new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    String role = jsonObject.optString("role");

                    JoinMyLessonEvent event = new JoinMyLessonEvent(mContentInfo.getContentId(), !TextUtils.isEmpty(role));
                    EventBus.getDefault().post(event);
                    mIsMyLesson = !TextUtils.isEmpty(role);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Delivered on the main thread; it also receives this activity's own role event and stores the
     * same value that getLessonRole sets.
     */
    public void onEventMainThread(JoinMyLessonEvent event) {
        if (event.getCid().equalsIgnoreCase(mContentInfo.getContentId())) {
            mIsMyLesson = event.isMyLesson();
        }
    }

}
