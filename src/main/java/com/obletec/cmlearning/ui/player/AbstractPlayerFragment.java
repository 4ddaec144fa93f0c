/*
 * Runs the shared lesson player screen. initUI binds the layout views, reads the lesson, content
 * and URL info from the fragment arguments, and sets the first full-screen, join and learned
 * states. A single click listener sends each control either to a local action or to the host
 * through the IPlayer callback. The host must pass IPlayer through setIOrientationChange before
 * initUI runs, because initUI calls it directly. Playback goes through play, which may ask about
 * mobile data first, and the control overlay hides itself five seconds later by a Timer. Learned
 * status and joining go through CMRequestManager requests whose results update the views and are
 * posted on EventBus, and the fragment listens there for join and purchase events carrying its own
 * content id.
 */
package com.obletec.cmlearning.ui.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import at.aau.itec.android.mediaplayer.VideoView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.ContentNavInfo;
import com.obletec.cmlearning.bean.LMSUrlInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.event.LessonPurchaseEvent;
import com.obletec.cmlearning.event.MiguPayEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.LessonPlayerActivity;
import com.obletec.cmlearning.ui.PurchaseLessonActivity;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.NetworkUtil;
import com.obletec.cmlearning.util.PopupMenuUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.util.UMStatistics;
import com.obletec.cmlearning.widget.CMProgressLayout;
import com.obletec.cmlearning.widget.CMWebView;
import com.obletec.cmlearning.widget.LessonDirectoryMenu;
import com.obletec.cmlearning.widget.ShareMenu;
import com.obletec.cmlearning.widget.VideoPlayerSpeedMenu;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and lesson data for the player. initUI must run with the inflated view before
 * any click or event handler, since those handlers use the fields it sets. The Boolean tag on
 * mIbtnFullScreen carries the current full-screen state between initUI and switchFullScreen.
 */
public class AbstractPlayerFragment extends AbstractFragment {
    public static final String TAG = AbstractPlayerFragment.class.getSimpleName();
    
    /**
     * View references are filled in by initUI and stay null until it has run.
     */
    protected LinearLayout      mLLytVideoViewContainer;
    protected ImageView         mIvPause;
    protected ImageView         mIvPlay;
    protected ImageView         mIvAudioCover;
    protected ImageView         mIvWatermark;
    protected RelativeLayout    mRlytAudioCover;
    protected ImageView         mIvAudioBg;
    protected ImageButton       mIbtnBack;
    protected ImageButton       mIbtnFullScreen;
    protected View        mIbtnShare;
    protected View        mIbtnDirectory;
    protected ImageButton       mIbtnForward;
    protected ImageButton       mIbtnRewind;
    protected ImageButton       mIbtnPlayPause;
    protected CMProgressLayout  mProgressLayout;
    protected CMWebView         mCMWebView;
    protected RelativeLayout    mRlytControl;
    protected RelativeLayout    mRlytPlayControl;
    protected TextView          mTvName;
    protected TextView          lessonTitle;
    protected TextView          mTvCurrentTime;
    protected TextView          mTvTotalTime;
    protected TextView          mTvVideoCurrentTime;
    protected TextView          mTvVideoTotalTime;
    protected TextView          mTvUnsupport;
    protected SeekBar           mSeekBar;
    protected SeekBar           mVideoSeekBar;
    protected ViewPager         mViewPager;
    protected LinearLayout      mLlytHint;
    protected View              mVideoLock;
    protected Timer             mTimer;
    protected VideoView         mVideoView;
    protected Button            mBtnLearned;
    protected TextView          mTvLearned;
    protected View              mVideoPlayNext;
    protected Button            mBtnJoinMyLesson;
    protected Button            mBtnVideoJoinMyLesson;
    protected TextView          mTvVideoSpeed;
    protected View              videoSpeedBody;
    protected ImageButton       mBtnMore;
    protected ImageButton       mBtnPrevious;
    protected ImageButton       mBtnNext;
    protected LinearLayout      mLlytJoinMyLesson;
    protected LinearLayout      mLlytVideoJoinMyLesson;
    protected LinearLayout      mLLytLessonControl;
    protected LinearLayout      mLLytLessonAction;
    
    protected View mRlytVideoPlayControl;
    protected View mLLytLessonTitleControl;
    protected View bShot;
    /**
     * Lesson and URL data are read from the fragment arguments in initUI. The URL infos may be
     * null; the content and lesson infos are used directly.
     */
    protected LMSUrlInfo mLMSUrlInfo;
    protected UrlInfo            mUrlInfo;
    protected ContentInfo        mContentInfo;
    protected LessonInfo         mLessonInfo;
    
    /**
     * The host callback is stored by setIOrientationChange. The click handlers, initUI and the
     * status methods ask it for lesson state and send navigation, menu and screen-mode actions to
     * it.
     */
    protected IPlayer mIPlayer;
    
    /**
     * One listener is shared by every clickable control set up in initUI. It branches on view
     * identity, so a view that matches no branch is ignored.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v == mIbtnFullScreen) {
                switchFullScreen();
            } else if (v == mIvPlay) {
                // Tapping the play icon goes through play, which may first show the mobile data
                // prompt before doPlay runs.
                play();
            } else if (v == mIbtnBack) {
                // 切换横竖屏功能和按返回键功能相同
                switchFullScreen();
            } else if (v == mBtnLearned || v == mTvLearned) {
                // Explicit taps pass needLogin true, so a logged-out user gets the login prompt
                // instead of nothing happening.
                setLessonStatus(mLessonInfo, true);
            } else if (v == mBtnMore) {
                    UMStatistics.onEvent("lesson_more");
                // The button stays highlighted while the popup is open, and the dismiss listener
                // below clears it again.
                mBtnMore.setSelected(true);
                PopupMenuUtil.showPopupMenuWithIcon(getActivity(), mBtnMore, R.menu.player_menu,
                        new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.lesson_notes:
                                        UMStatistics.onEvent("lesson_more_note");
                                        mIPlayer.onOpenLessonNotes();
                                        break;
                                    case R.id.lesson_question:
                                        UMStatistics.onEvent("lesson_more_ask");
                                        mIPlayer.onOpenLessonTopic();
                                        break;
                                    case R.id.lesson_attachment:
                                        UMStatistics.onEvent("lesson_more_materials");
                                        mIPlayer.onOpenLessonAttachment();
                                        break;
                                    default:
                                        break;
                                }
                                // Returns false after the analytics event and the IPlayer call
                                // have already run for the chosen item.
                                return false;
                            }
                        }, new PopupMenu.OnDismissListener() {
                            
                            @Override
                            public void onDismiss(PopupMenu popupMenu) {
                                mBtnMore.setSelected(false);
                            }
                        });
            } else if (v == mBtnNext || v == mVideoPlayNext) {
                UMStatistics.onEvent("lesson_next");
                mIPlayer.onPlayerNext();
            } else if (v == mBtnPrevious) {
                UMStatistics.onEvent("lesson_pre");
                mIPlayer.onPlayerPrevious();
            } else if (v == mBtnJoinMyLesson || v == mBtnVideoJoinMyLesson) {
                // 加入我的课程
                joinMyLesson();
            } else if (v == mIbtnShare) { // 分享
                // The pending auto-hide timer is cancelled before the controls are hidden, so it
                // cannot fire while the share menu is open.
                cancelDelayHideControl();
                mRlytControl.setVisibility(View.GONE);
                mVideoLock.setVisibility(View.GONE);
                new ShareMenu<ContentInfo>(mContext, mContentInfo).show();
            }else if (v == mTvVideoSpeed) { // 变速
                // The speed menu is built once and reused. Its listener writes the chosen value as
                // a label, so 1.5f becomes "1.5X".
                if(videoPlayerSpeedMenu == null) {
                    videoPlayerSpeedMenu = new VideoPlayerSpeedMenu(mContext,new VideoPlayerSpeedMenu.SpeedChooseListener() {
                        @Override
                        public void onChoose(float speed) {
                            mTvVideoSpeed.setText(speed +"X");
                            // When the video is not playing, the listener clicks the play/pause
                            // button instead of calling setPlaybackSpeed here.
                            if(!mVideoView.isPlaying()) {
                                mIbtnPlayPause.performClick();
                            } else {
                                mVideoView.setPlaybackSpeed(speed);
                            }
                        }
                    });
                }
                // Shown as a drop-down under the speed label on every tap.
                videoPlayerSpeedMenu.showAsDropDown(mTvVideoSpeed);
                
                
            } else if (v == mIbtnDirectory) {
                // The directory menu is built on the first tap, so getLessonDirectory is read only
                // when it is first created.
                if(lessonDirectoryMenu == null) {
                     lessonDirectoryMenu = new LessonDirectoryMenu(mContext, mIPlayer.getLessonDirectory(), new LessonDirectoryMenu.LessonDirectoryListener() {
                         @Override
                        public void onSelected(ContentNavInfo contentNavInfo) {
                             // A chosen entry goes to the host only if a callback is set at the
                             // time of selection.
                             if(mIPlayer != null) {
                                 mIPlayer.setPlayLesson(contentNavInfo);
                             }
                         }
                    });
                }
                // Marks the current lesson on every open, because the same menu instance is shown
                // many times. It then hides the control bar and lock and cancels the auto-hide
                // timer.
                lessonDirectoryMenu.setSelectedlesson(mLessonInfo.getLessonId());
                lessonDirectoryMenu.show(mRlytControl);
                mRlytControl.setVisibility(View.GONE);
                mVideoLock.setVisibility(View.GONE);
                cancelDelayHideControl();
            }
            
        }
    };
    /**
     * Both menus are created on first use by the click handler and then reused; null means the
     * menu has not been opened yet.
     */
    private LessonDirectoryMenu lessonDirectoryMenu;
    private VideoPlayerSpeedMenu videoPlayerSpeedMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with unregistering in onDestroy, so the onEvent handlers below
        // receive events only between those two callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * EventBus calls this handler on the main thread, which it needs because it changes view
     * visibility. It reacts only when the event's content id matches this fragment's content,
     * compared ignoring case.
     */
    public void onEventMainThread(JoinMyLessonEvent event) {
        if (event.getCid().equalsIgnoreCase(mContentInfo.getContentId())) {
            if (event.isMyLesson()) {
                mLlytJoinMyLesson.setVisibility(View.GONE);
                mLlytVideoJoinMyLesson.setVisibility(View.GONE);
                // 加入我的课程

                mLLytLessonControl.setVisibility(View.VISIBLE);
    
                // The window flags are masked with FLAG_FULLSCREEN, and the result equals the flag
                // only when that bit is set, whatever other flags are present. The shot button
                // appears only in full screen for lesson type "2".
                if((getActivity().getWindow().getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)== WindowManager.LayoutParams.FLAG_FULLSCREEN && mLessonInfo.getLessonType().equals("2")) {
                    bShot.setVisibility(View.VISIBLE);
                } else {
                    bShot.setVisibility(View.GONE);
                }
                mTvLearned.setVisibility(View.VISIBLE);
          
            } else {
                // For an event saying the lesson is not joined, both join rows return and the
                // lesson controls, shot button and learned label are hidden.
                mLlytJoinMyLesson.setVisibility(View.VISIBLE);
                mLlytVideoJoinMyLesson.setVisibility(View.VISIBLE);
                mLLytLessonControl.setVisibility(View.GONE);
                bShot.setVisibility(View.GONE);
                mTvLearned.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For a matching content id, this marks the content as ordered with "1" and calls
     * joinMyLesson, so the join checks run again with the order recorded.
     */
    public void onEvent(LessonPurchaseEvent event) {
        if (event.getContentId().equalsIgnoreCase(mContentInfo.getContentId())) {
            mContentInfo.getContentExtInfo().setIsOrdered("1");
            joinMyLesson();
        }
    }

    /**
     * Handled like the purchase event, but only when the event reports its 200 code for this
     * content id.
     */
    public void onEvent(MiguPayEvent event) {
        if (event.isCode200() && event.getCid().equalsIgnoreCase(mContentInfo.getContentId())) {
            mContentInfo.getContentExtInfo().setIsOrdered("1");
            joinMyLesson();
        }
    }

    protected void initUI(View view) {
        // The four arguments are read by key. urlInfo and lmsUrlInfo are null-checked later, but
        // contentInfo and lessonInfo must be present because later code calls methods on them
        // directly.
        mUrlInfo = (UrlInfo) getArguments().getSerializable("urlInfo");
        mContentInfo = (ContentInfo) getArguments().getSerializable("contentInfo");
        mLessonInfo = (LessonInfo) getArguments().getSerializable("lessonInfo");
        mLMSUrlInfo = (LMSUrlInfo) getArguments().getSerializable("lmsUrlInfo");
        mCMWebView = (CMWebView) view.findViewById(R.id.web_view);
        mVideoView = (VideoView) view.findViewById(R.id.video_view);
        mLLytVideoViewContainer = (LinearLayout) view.findViewById(R.id.llyt_video_view_container);
        mIvPlay = (ImageView) view.findViewById(R.id.iv_play);
        mIvPlay.setOnClickListener(mOnClickListener);
        mIvPause = (ImageView) view.findViewById(R.id.iv_pause);
        bShot = view.findViewById(R.id.ibtn_shot);
        mIvWatermark = (ImageView) view.findViewById(R.id.iv_watermark);
        mRlytAudioCover = (RelativeLayout) view.findViewById(R.id.rlyt_audio_cover);
        mIvAudioCover = (ImageView) view.findViewById(R.id.iv_audio_cover);
        mIvAudioBg = (ImageView) view.findViewById(R.id.iv_audio_bg);
        mProgressLayout = (CMProgressLayout) view.findViewById(R.id.progress_layout);
        mVideoLock = view.findViewById(R.id.video_lock);
        mVideoLock.setSelected(false);
        mRlytControl = (RelativeLayout) view.findViewById(R.id.float_window);
        mRlytPlayControl = (RelativeLayout) view.findViewById(R.id.rlyt_lesson_play_control);
        mRlytVideoPlayControl = view.findViewById(R.id.rlyt_lesson_video_play_control);
        mLLytLessonTitleControl = view.findViewById(R.id.llyt_lesson_player_title_control);
        mIbtnBack = (ImageButton) view.findViewById(R.id.ibtn_lesson_back);
        mIbtnBack.setOnClickListener(mOnClickListener);
        mTvName = (TextView) view.findViewById(R.id.tv_lesson_name);
        mIbtnShare = view.findViewById(R.id.ibtn_share);
        mIbtnShare.setOnClickListener(mOnClickListener);
        mIbtnDirectory = view.findViewById(R.id.ibtn_directory);
        mIbtnDirectory.setOnClickListener(mOnClickListener);
        
        
        videoSpeedBody = view.findViewById(R.id.video_speed_body);
        mTvVideoSpeed = (TextView) view.findViewById(R.id.video_speed);
        mTvVideoSpeed.setOnClickListener(mOnClickListener);
        lessonTitle = (TextView) view.findViewById(R.id.lesson_title);
        mIbtnFullScreen = (ImageButton) view.findViewById(R.id.float_full_screen);
        mIbtnFullScreen.setOnClickListener(mOnClickListener);
        // The tag starts as false, meaning not full screen, and is changed below if the window is
        // already full screen. switchFullScreen casts it to Boolean, so it must be set before the
        // first toggle.
        mIbtnFullScreen.setTag(false);
        mSeekBar = (SeekBar) view.findViewById(R.id.float_seekBar);
        mVideoSeekBar = (SeekBar) view.findViewById(R.id.float_video_seekBar);
        mVideoPlayNext = view.findViewById(R.id.ibtn_video_play_next);
        mVideoPlayNext.setOnClickListener(mOnClickListener);
        mTvCurrentTime = (TextView) view.findViewById(R.id.float_currentTime);
        mTvTotalTime = (TextView) view.findViewById(R.id.float_totalTime);
        mTvVideoCurrentTime = (TextView) view.findViewById(R.id.float_video_currentTime);
        mTvVideoTotalTime = (TextView) view.findViewById(R.id.float_video_totalTime);
        // The forward, rewind and play/pause buttons and both seek bars are looked up here but are
        // not given mOnClickListener.
        mIbtnForward = (ImageButton) view.findViewById(R.id.float_play_forward);
        mIbtnRewind = (ImageButton) view.findViewById(R.id.float_play_rewind);
        mIbtnPlayPause = (ImageButton) view.findViewById(R.id.float_play_pause);
        mLlytHint = (LinearLayout) view.findViewById(R.id.llyt_player_hint);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mTvUnsupport = (TextView) view.findViewById(R.id.tv_upsupport);
        mLLytLessonAction = (LinearLayout) view.findViewById(R.id.llyt_lesson_action);
        mBtnLearned = (Button) view.findViewById(R.id.btn_learned);
        mBtnLearned.setOnClickListener(mOnClickListener);
        mTvLearned = (TextView) view.findViewById(R.id.tv_video_learned);
        mTvLearned.setOnClickListener(mOnClickListener);
        mBtnMore = (ImageButton) view.findViewById(R.id.btn_more);
        mBtnMore.setOnClickListener(mOnClickListener);
        mBtnNext = (ImageButton) view.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(mOnClickListener);
        mBtnPrevious = (ImageButton) view.findViewById(R.id.btn_previous);
        mBtnPrevious.setOnClickListener(mOnClickListener);
        mLlytJoinMyLesson = (LinearLayout) view.findViewById(R.id.llyt_join);
        mLlytVideoJoinMyLesson = (LinearLayout) view.findViewById(R.id.llyt_video_join);
        mBtnJoinMyLesson = (Button) view.findViewById(R.id.btn_join);
        mBtnJoinMyLesson.setOnClickListener(mOnClickListener);
        mBtnVideoJoinMyLesson = (Button) view.findViewById(R.id.btn_video_join);
        mBtnVideoJoinMyLesson.setOnClickListener(mOnClickListener);
        mLLytLessonControl = (LinearLayout) view.findViewById(R.id.llyt_lesson_control);

        // If the host window already has FLAG_FULLSCREEN, the full-screen control set is shown and
        // the host is told through onFullScreen. Otherwise the video control row is hidden and the
        // plain play control is shown.
        if((getActivity().getWindow().getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)== WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            mIbtnFullScreen.setTag(true);
            mIbtnFullScreen.setImageResource(R.drawable.ic_player_small_screen);
            mIbtnBack.setVisibility(View.VISIBLE);
            mRlytVideoPlayControl.setVisibility(View.VISIBLE);
            mRlytPlayControl.setVisibility(View.GONE);
            mLLytLessonAction.setVisibility(View.VISIBLE);
            mLLytLessonTitleControl.setVisibility(View.VISIBLE);
            if(mIPlayer != null) {
                mIPlayer.onFullScreen();
            }
        } else {
            mRlytVideoPlayControl.setVisibility(View.GONE);
            mRlytPlayControl.setVisibility(View.VISIBLE);
        }
                

        
        // mIPlayer is called from here on without a null check, so setIOrientationChange must have
        // been called before initUI.
        if (!mIPlayer.onNextLessonEnabled()) {
            mBtnNext.setEnabled(false);
            mVideoPlayNext.setVisibility(View.GONE);
        }
        if (!mIPlayer.onPreviousLessonEnabled()) {
            mBtnPrevious.setEnabled(false);
        }
        
        // Inside a LessonPlayerActivity the lesson action row is made visible, whichever screen
        // mode was chosen above.
        if (getActivity() instanceof LessonPlayerActivity) {
            mLLytLessonAction.setVisibility(View.VISIBLE);
        }
            
        // 已加入我的课程
        if (mIPlayer.onIsMyLesson()) {
            // Joined users see the lesson controls and no join rows; others see both join rows and
            // no controls.
            mLlytJoinMyLesson.setVisibility(View.GONE);
            mLlytVideoJoinMyLesson.setVisibility(View.GONE);
            // 加入我的课程
            mLLytLessonControl.setVisibility(View.VISIBLE);
        } else {
            mLlytJoinMyLesson.setVisibility(View.VISIBLE);
            mLlytVideoJoinMyLesson.setVisibility(View.VISIBLE);
            mLLytLessonControl.setVisibility(View.GONE);
        }
        
        // 设置课时学习状态
        if ("finished".equals(mIPlayer.onGetLessonStatus(mLessonInfo.getLessonId()))) {
            // Only the exact status "finished" shows as learned. Any other value, including null,
            // shows the learning drawable and an unselected label.
            mBtnLearned.setBackgroundResource(R.drawable.ic_lesson_status_learned);
            mTvLearned.setSelected(true);
        } else {
            mBtnLearned.setBackgroundResource(R.drawable.ic_lesson_status_learning);
            mTvLearned.setSelected(false);
        }
    
        mTvName.setText(mContentInfo.getContentName());
        // Each invalid URL info raises its own toast, so both can appear, and setup has already
        // finished either way.
        if (mLMSUrlInfo != null && !mLMSUrlInfo.isValid()) {
            UIUtils.showLongToast("抱歉，未获取到课时内容，暂时无法学习");
        }
        if (mUrlInfo != null && !mUrlInfo.isValid()) {
            UIUtils.showLongToast("抱歉，未获取到课时内容，暂时无法学习");
        }
    }

    /**
     * 全屏或半屏幕
     */
    public void switchFullScreen() {
        // A true tag means full screen, so this branch switches back to the small layout and tells
        // the host through onSmallScreen.
        if ((Boolean) mIbtnFullScreen.getTag()) {
            mIbtnFullScreen.setTag(false);
            mIbtnFullScreen.setImageResource(R.drawable.ic_player_full_screen);
            mIvPause.setVisibility(View.GONE);
            bShot.setVisibility(View.GONE);
            mIbtnBack.setVisibility(View.GONE);
            mVideoLock.setVisibility(View.GONE);
            // When leaving full screen, the action row stays visible in a LessonPlayerActivity and
            // is hidden elsewhere.
            if (mContext instanceof LessonPlayerActivity) {
                mLLytLessonAction.setVisibility(View.VISIBLE);
            } else {
                mLLytLessonAction.setVisibility(View.GONE);
            }

            // Only lesson type "2" swaps between the video and plain play control rows; other
            // types keep the row that is already showing.
            if ("2".equals(mLessonInfo.getLessonType())) {
                mRlytVideoPlayControl.setVisibility(View.GONE);
                mRlytPlayControl.setVisibility(View.VISIBLE);
            }

            mLLytLessonTitleControl.setVisibility(View.GONE);
            if (mIPlayer != null) {
                mIPlayer.onSmallScreen();
            }
        } else {
            // When entering full screen with lesson type "2", the pause icon follows the current
            // playing state. The learned label and shot button appear only if the host reports the
            // lesson as joined.
            if ("2".equals(mLessonInfo.getLessonType())) {
                mRlytVideoPlayControl.setVisibility(View.VISIBLE);
                mRlytPlayControl.setVisibility(View.GONE);
                if(mVideoView.isPlaying()) {
                    mIvPause.setVisibility(View.VISIBLE);
                } else {
                    mIvPause.setVisibility(View.GONE);
                }
                // 视频播放，全屏显示课时操作
                mLLytLessonAction.setVisibility(View.VISIBLE);
                
                mVideoLock.setVisibility(View.VISIBLE);
                if (mIPlayer.onIsMyLesson()) {
                    mTvLearned.setVisibility(View.VISIBLE);
                    bShot.setVisibility(View.VISIBLE);
                } else {
                    mTvLearned.setVisibility(View.GONE);
                    bShot.setVisibility(View.GONE);
                }

            } else {
                // Other lesson types get no pause icon, lock or shot button in full screen.
                mIvPause.setVisibility(View.GONE);
                mVideoLock.setVisibility(View.GONE);
                bShot.setVisibility(View.GONE);
            }
            // The tag and icon change only after the type-specific views are set. The host is
            // notified only if a callback is set.
            mIbtnFullScreen.setTag(true);
            mIbtnFullScreen.setImageResource(R.drawable.ic_player_small_screen);
            mIbtnBack.setVisibility(View.VISIBLE);
            mLLytLessonTitleControl.setVisibility(View.VISIBLE);
            if (mIPlayer != null) {
                mIPlayer.onFullScreen();
            }
        }
    }

    /**
     * 播放器交互回调
     * 
     */
    public interface IPlayer {

        void onPlayerInited();

        /**
         * 播放器播放
         */
        void onPlayerPlay();

        /**
         * 播放器暂停
         */
        void onPlayerPause();

        /**
         * 播放完毕
         */
        void onPlayerFinish();

        /**
         * 获取课时学习状态
         */
        String onGetLessonStatus(String lessonId);

        /**
         * 播放上一课
         */
        void onPlayerPrevious();

        /**
         * 播放下一课
         */
        void onPlayerNext();

        /**
         * 是否可以播放下一课
         */
        boolean onNextLessonEnabled();

        /**
         * 是否可以播放上一课
         */
        boolean onPreviousLessonEnabled();

        /**
         * 全屏回调函数
         */
        void onFullScreen();

        /**
         * 半屏回调函数
         */
        void onSmallScreen();

        /**
         * 立即订购回调函数
         */
        void onPurchase(LessonInfo lessonInfo);

        /**
         * 打开笔记
         */
        void onOpenLessonNotes();

        /**
         * 打开课程问答
         */
        void onOpenLessonTopic();

        /**
         * 打开课程附件
         */
        void onOpenLessonAttachment();

        /**
         * 是否已加入我的课程
         */
        boolean onIsMyLesson();
        
        /**
         * Read when the directory menu is first built, to list the entries the user can pick.
         */
        List<ContentNavInfo> getLessonDirectory();
        
        /**
         * Receives the entry the user picked in the directory menu.
         */
        void setPlayLesson(ContentNavInfo contentNavInfo);
    }

    /**
     * 设置播放状态变化交互
     * 
     * @param iOrientationChange
     */
    public void setIOrientationChange(IPlayer iOrientationChange) {
        // Stores the callback used for every host interaction; calling this again replaces the
        // earlier one.
        this.mIPlayer = iOrientationChange;
    }

    /**
     * 播放，非WiFi网络下先提示流量
     */
    public void play() {
        // Nothing happens when there is no URL info.
        if (mUrlInfo != null) {
            // Playback goes ahead without a prompt when no network is reported at all or WiFi is
            // available. Only other connections reach the checks below.
            if (!NetworkUtil.isNetworkAvailable()|| NetworkUtil.isWifiAvailable()) {
                doPlay();
            } else {
                // The dialog appears only until the user once chooses to continue. That choice
                // saves the allow flag, so later calls take the toast-and-play path instead.
                if (!CMPreferenceManager.getInstance().getAllow2GVideo()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("流量提醒");
                    builder.setMessage("您正在使用非WiFi网络，继续播放可能产生流量费用。");
                    builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CMPreferenceManager.getInstance().setAllow2GVideo(true);
                            doPlay();
                        }
                    });
                    // Cancel only closes the dialog, and doPlay is not called.
                    builder.setNegativeButton("取消播放", null);
                    builder.show();
                } else {
                    UIUtils.showLongToast(R.string.video_on_2g);
                    doPlay();
                }

            }
        }
    }

    /**
     * Here, starting playback only arms the five-second auto-hide of the controls.
     */
    public void doPlay() {
        delayHideControl();
    }

    public void delayHideControl() {
        // Each call creates and stores a new Timer, so cancelDelayHideControl cancels only the one
        // scheduled most recently.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs this task on its own background thread, which can still fire after
                // the activity is gone. The early return skips the view work once the activity is
                // null or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {// 防止停止后timer还在运行
                    return;
                }
                // The view changes are handed to runOnUiThreadWithStateCheck instead of running on
                // the timer thread.
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mRlytControl.setVisibility(View.GONE);
                        mVideoLock.setVisibility(View.GONE);
                        // The speed menu may never have been opened, hence the null check.
                        if(videoPlayerSpeedMenu != null) {
                            videoPlayerSpeedMenu.dissmiss();
                        }
                    }
                });
            }
        }, 5000);
    }

    /**
     * 取消延迟隐藏控制条
     */
    public void cancelDelayHideControl() {
        // Does nothing if no timer has been scheduled yet.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is this class name plus "." and the LMS type, and onPause ends the same
        // name, so a start and end always match for the same info.
        if (mLMSUrlInfo != null) {
            MobclickAgent.onPageStart(AbstractPlayerFragment.class.getName() + "." + mLMSUrlInfo.getType());
        }
        // A status toggle flagged before resume runs once here with no login prompt, and then the
        // flag is cleared.
        if (mSetLessonStatusOnResume) {
            setLessonStatus(mLessonInfo);
            mSetLessonStatusOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLMSUrlInfo != null) {
            MobclickAgent.onPageEnd(AbstractPlayerFragment.class.getName() + "." + mLMSUrlInfo.getType());
        }
    }

    /**
     * A package-visible flag read by onResume. While it is true, the next resume toggles the
     * current lesson's status.
     */
    boolean mSetLessonStatusOnResume = false;

    /**
     * Flips the lesson between learned and unlearned on the server, based on the status the host
     * reports. needLogin only decides whether a logged-out user is prompted; otherwise nothing is
     * sent.
     */
    public void setLessonStatus(final LessonInfo lessonInfo, boolean needLogin) {
        LogUtil.logTrace();
        if (!UserManager.getInstance().isLogin()) {
            if (needLogin) {
                String message = "登录后可记录学习状态，现在就去登录";
                DialogUtil.showLoginDialog(getActivity(), message);
            }
        } else {
            // 学完 -> 未学完
            if ("finished".equals(mIPlayer.onGetLessonStatus(lessonInfo.getLessonId()))) {
                // Status "finished" is turned back to unlearned, and the analytics key logged for
                // this direction is lesson_start.
                UMStatistics.onEvent("lesson_start");
                // 设置课时未学完
                CMRequestManager.setLessonStatusUnlearned(lessonInfo.getLessonId(), new CMRequestManager.CMCommonCallback() {

                    // An error leaves the button and label as they were.
                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {
                    }

                    @Override
                    public void onResult() {
                        // 状态变化
                        runOnUiThreadWithStateCheck(new Runnable() {

                            @Override
                            public void run() {
                                // The response may come after another lesson has been loaded, so
                                // the views and the broadcast change only if the request's lesson
                                // id is still the current one.
                                if (lessonInfo.getLessonId().equals(mLessonInfo.getLessonId())) {
                                    mBtnLearned.setBackgroundResource(R.drawable.ic_lesson_status_learning);
                                    mTvLearned.setSelected(false);
                                    // 发送学习状态变化事情
                                    LearnStatusEvent event = new LearnStatusEvent();
                                    event.setLessonId(lessonInfo.getLessonId());
                                    event.setStatus("learning");
                                    // Subscribers receive the new status "learning" with
                                    // forceChange set to true.
                                    event.setForceChange(true);
                                    EventBus.getDefault().post(event);
                                }
                            }
                        });
                    }
                });
            }
            // 未学完 -> 学完
            else if ("learning".equals(mIPlayer.onGetLessonStatus(lessonInfo.getLessonId()))) {
                // Only "learning" moves to learned. Any other status, such as null or an unknown
                // string, matches neither branch and sends no request.
                UMStatistics.onEvent("lesson_finish");
                // 设置课时已学完
                CMRequestManager.setLessonStatusLearned(lessonInfo.getLessonId(), new CMRequestManager.CMCommonCallback() {

                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {

                    }

                    @Override
                    public void onResult() {
                        // 状态变化
                        runOnUiThreadWithStateCheck(new Runnable() {

                            @Override
                            public void run() {
                                // The same stale-response check as above applies, then the learned
                                // drawable and status "finished" are set and posted.
                                if (lessonInfo.getLessonId().equals(mLessonInfo.getLessonId())) {
                                    mBtnLearned.setBackgroundResource(R.drawable.ic_lesson_status_learned);
                                    mTvLearned.setSelected(true);
                                    // 发送学习状态变化事情
                                    LearnStatusEvent event = new LearnStatusEvent();
                                    event.setLessonId(lessonInfo.getLessonId());
                                    event.setStatus("finished");
                                    event.setForceChange(true);
                                    EventBus.getDefault().post(event);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * This overload never shows the login dialog; onResume uses it.
     */
    public void setLessonStatus(LessonInfo lessonInfo) {
        setLessonStatus(lessonInfo, false);
    }

    /**
     * 加入课程
     */
    public void joinMyLesson() {
        // 点击加入我的课程
        if (UserManager.getInstance().isLogin()) {
            // The online type "1" is checked first and only shows the micro_major_order message
            // without joining. Charged content that is not yet ordered goes to the purchase
            // prompt, and anything else joins directly.
            if (mContentInfo.getOnLineType().equals("1")) {
                DialogUtil.showDialog(mContext, 0, R.string.micro_major_order, R.string.confirm, null, 0, null);
            }  else if(mContentInfo.isCharge() && !mContentInfo.getContentExtInfo().isOrdered()) {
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
                // A successful join is followed by a role lookup, and the JoinMyLessonEvent is
                // posted only from that second response.
                CMRequestManager.joinMyLesson(mContentInfo.getContentId(), new CMRequestManager.CMCommonCallback() {

                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {
                        // A failed join shows the server message and leaves the views unchanged.
                        UIUtils.showLongToast(resultInfo.getResultMsg());
                    }

                    @Override
                    public void onResult() {
                        UIUtils.showShortToast("已加入该课程");

                        CMRequestManager.getLessonRole(mContentInfo.getContentId(), new CMCallback() {

                            @Override
                            public void onResponse(String strResult) {
                                try {
                                    // Membership comes from the role string, and optString gives
                                    // "" when the key is missing. Any non-empty role means joined,
                                    // while {"role":""} or no role posts false and brings the join
                                    // buttons back.
                                    String role = new JSONObject(strResult).optString("role");
                                    // 加入我的课程事件变化
                                    JoinMyLessonEvent event = new JoinMyLessonEvent(mContentInfo.getContentId(), !TextUtils.isEmpty(role));
                                    EventBus.getDefault().post(event);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // A logged-out user gets the login dialog and no request is made.
            DialogUtil.showLoginDialog(mContext);
        }
    }
}
