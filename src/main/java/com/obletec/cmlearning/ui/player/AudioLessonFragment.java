/*
 * Audio lesson screen. It builds three controls (title bar, playback, lesson actions) over parts
 * of its layout and calls initialView then initialData on each. Status and join events, player
 * state, preparation and progress callbacks from the media base class are routed into those
 * controls. The cover's background animation runs only while playing, and a tap toggles a float
 * window. The title bar is shown only while the host window is fullscreen.
 */
package com.obletec.cmlearning.ui.player;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.widget.CMProgressLayout;

public class AudioLessonFragment extends AbstractMediaLessonFragment {

  private MediaPlayControl mediaPlayControl;
  private LessonTitleBarControl lessonTitleBarControl;
  private LessonActionControl lessonActionControl;

  private View floatWindow;
  private View lessonTitleBarRoot;

  private View lessonActionRoot;
  private View mediaPlayRoot;

  private ImageView mIvAudioCover;

  private CMProgressLayout mProgressLayout;

  public AudioLessonFragment() {
  }

  /**
   * The arguments are read back in the base class's onCreate under these same keys.
   */
  public static AudioLessonFragment newInstance(ContentInfo contentInfo, LessonInfo lessonInfo, UrlInfo urlInfo) {
    AudioLessonFragment fragment = new AudioLessonFragment();
    Bundle args = new Bundle();
    args.putSerializable("contentInfo", contentInfo);
    args.putSerializable("lessonInfo", lessonInfo);
    args.putSerializable("urlInfo", urlInfo);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_audio_lesson;
  }

  @Override
  public void onEventMainThread(LearnStatusEvent learnStatusEvent) {
    // Filters by lesson id because status events for any lesson reach every registered fragment.
    if (learnStatusEvent.getLessonId().equals(mLessonInfo.getLessonId())) {
      lessonActionControl.onEventMainThread(learnStatusEvent);
    }
  }

  @Override
  public void onEventMainThread(JoinMyLessonEvent joinMyLessonEvent) {
    lessonActionControl.onEventMainThread(joinMyLessonEvent);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    floatWindow = view.findViewById(R.id.float_window);
    lessonTitleBarRoot = view.findViewById(R.id.lesson_title_bar_root);
    // Each control gets initialView before initialData, because initialData uses the views that
    // initialView looks up.
    lessonTitleBarControl = new LessonTitleBarControl(mContext, this, lessonTitleBarRoot);
    lessonTitleBarControl.initialView();
    lessonTitleBarControl.initialData();

    mediaPlayRoot = view.findViewById(R.id.media_play_root);
    mediaPlayControl = new MediaPlayControl(mContext, this, mediaPlayRoot);
    mediaPlayControl.initialView();
    mediaPlayControl.initialData();

    lessonActionRoot = view.findViewById(R.id.lesson_action_root);
    lessonActionControl = new LessonActionControl(mContext, this, lessonActionRoot);
    lessonActionControl.initialView();
    lessonActionControl.initialData();

    mIvAudioCover = (ImageView) view.findViewById(R.id.iv_audio_cover);
    mProgressLayout = (CMProgressLayout) view.findViewById(R.id.progress_layout);

    // Example: a 10-character name keeps its first 8 characters plus "...", and a name of 8
    // characters or fewer is used unchanged.
    String name = mLessonInfo.getLessonName();
    if (name.length() > 8) {
      name = name.substring(0, 8) + "...";
    }
    mProgressLayout.setMessage("即将学习：" + name);

    // Same FLAG_FULLSCREEN mask test as the base class's isFullScreen, applied to the activity
    // window.
    if ((mContext.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
      lessonTitleBarRoot.setVisibility(View.VISIBLE);
    } else {
      lessonTitleBarRoot.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  protected void onPlayerStatusChange(int statusPlay) {
    super.onPlayerStatusChange(statusPlay);
    // The cover's background must be an AnimationDrawable, or this cast throws.
    AnimationDrawable animationDrawable = (AnimationDrawable) mIvAudioCover.getBackground();
    // 0 表示正在播放
    if (statusPlay == 0) {
      animationDrawable.start();
    } else {
      animationDrawable.stop();
    }

    // Forwarded after the animation update, so the playback control shows the same state.
    mediaPlayControl.onPlayerStatusChange(statusPlay);
  }

  @Override
  public boolean switchFullScreen() {
    boolean isFullScreen = super.switchFullScreen();
    if (isFullScreen) {
      lessonTitleBarRoot.setVisibility(View.VISIBLE);
    } else {
      lessonTitleBarRoot.setVisibility(View.GONE);
    }

    return isFullScreen;
  }

  @Override
  public void hideFloatWindow() {
    // Posted through runOnUiThreadWithStateCheck, unlike the show path in onSingleTapUp, which
    // sets visibility directly.
    runOnUiThreadWithStateCheck(new Runnable() {
      @Override
      public void run() {
        floatWindow.setVisibility(View.GONE);
      }
    });
  }

  @Override
  protected void onPrepared(int duration) {
    // A NullPointerException in these steps is caught and only printed, so the progress overlay
    // may stay visible if an earlier step fails.
    try {
      mProgressLayout.setVisibility(View.GONE);
      mediaPlayControl.onPrepared(duration, onSeekBarChangeListener);
      // The animation starts here only if playback is already running; otherwise
      // onPlayerStatusChange starts it later.
      AnimationDrawable animationDrawable = (AnimationDrawable) mIvAudioCover.getBackground();
      if (isPlaying()) {
        animationDrawable.start();
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // Each tap toggles the window. Showing it schedules an automatic hide, and hiding it cancels
    // any pending hide. Returning false leaves the tap unconsumed.
    if (floatWindow.getVisibility() == View.VISIBLE) {
      hideFloatWindow();
      cancelDelayHide();
    } else {
      floatWindow.setVisibility(View.VISIBLE);
      delayHide();
    }

    return false;
  }

  @Override
  protected void notifyVideoProgress(int progress, String currentTime, String totalTime) {
    mediaPlayControl.notifyVideoProgress(progress, currentTime, totalTime);
  }
}
