/*
 * Base fragment for lesson player screens. In onCreate it reads the lesson beans from the
 * arguments bundle and registers with EventBus. Player actions are forwarded to an IPlayer host,
 * which setIOrientationChange must supply before any forwarding method runs. Joining a course and
 * toggling learned status go through server requests. A purchase or payment event marks the
 * content ordered and retries the join. A successful join looks up the user's role and posts a
 * JoinMyLessonEvent, and a status change posts a LearnStatusEvent; subclasses handle both through
 * their onEventMainThread overrides.
 */
package com.obletec.cmlearning.ui.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.ContentNavInfo;
import com.obletec.cmlearning.bean.LMSUrlInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.event.LessonPurchaseEvent;
import com.obletec.cmlearning.event.MiguPayEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.PurchaseLessonActivity;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.util.UMStatistics;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the layout through getLayoutRes and override the two onEventMainThread hooks
 * to react to join and status events.
 */
public abstract class AbstractLessonFragment extends AbstractFragment {

  /**
   * TAG also names the SharedPreferences file opened in onCreate.
   */
  public static final String TAG = AbstractLessonFragment.class.getSimpleName();

  /**
   * 课程URL信息
   */
  protected UrlInfo mUrlInfo;

  /**
   * 课程内容信息
   */
  protected ContentInfo mContentInfo;

  /**
   * 课节信息
   */
  protected LessonInfo mLessonInfo;

  /**
   * 播放课节信息
   */
  protected LMSUrlInfo mLMSUrlInfo;

  protected View view;

  /**
   * Opened in onCreate under the name TAG with mode 0 (private).
   */
  protected SharedPreferences mCache;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration here is paired with unregister in onDestroy, so events are received for the
    // whole fragment lifetime, not only while the view exists.
    EventBus.getDefault().register(this);
    mCache = mContext.getSharedPreferences(TAG, 0);

    // Keys must match those used when the arguments were built, and a missing key leaves the field
    // null. For example, AudioLessonFragment.newInstance puts no "lmsUrlInfo", so mLMSUrlInfo
    // stays null and onResume/onPause skip page tracking.
    mUrlInfo = (UrlInfo) getArguments().getSerializable("urlInfo");
    mContentInfo = (ContentInfo) getArguments().getSerializable("contentInfo");
    mLessonInfo = (LessonInfo) getArguments().getSerializable("lessonInfo");
    mLMSUrlInfo = (LMSUrlInfo) getArguments().getSerializable("lmsUrlInfo");
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflated with no parent, so the root LayoutParams from the XML are not resolved against
    // container. The result is kept in view for subclasses.
    view = inflater.inflate(getLayoutRes(), null);
    return view;
  }

  protected abstract int getLayoutRes();

  /**
   * Masks the host window's flags with FLAG_FULLSCREEN, so other window flags do not affect the
   * result.
   */
  protected boolean isFullScreen() {
    return (getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
        == WindowManager.LayoutParams.FLAG_FULLSCREEN;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Runs on the posting thread. Only a purchase of this fragment's content (case-insensitive id
   * match) marks it ordered locally and retries joinMyLesson, which then passes the charge check.
   */
  public final void onEvent(LessonPurchaseEvent event) {
    if (event.getContentId().equalsIgnoreCase(mContentInfo.getContentId())) {
      mContentInfo.getContentExtInfo().setIsOrdered("1");
      joinMyLesson();
    }
  }

  /**
   * Same as the purchase handler, but it also requires the payment event to report code 200.
   */
  public final void onEvent(MiguPayEvent event) {
    if (event.isCode200() && event.getCid().equalsIgnoreCase(mContentInfo.getContentId())) {
      mContentInfo.getContentExtInfo().setIsOrdered("1");
      joinMyLesson();
    }
  }

  /**
   * Empty by default; subclasses override these to update their views on the main thread.
   */
  public void onEventMainThread(LearnStatusEvent learnStatusEvent) {

  }

  public void onEventMainThread(JoinMyLessonEvent joinMyLessonEvent) {

  }

  public void goBack() {

  }

  /**
   * Every forwarding method below dereferences this without a null check, so it must be set before
   * any of them is called.
   */
  private IPlayer mIPlayer;

  /**
   * When true, the next onResume toggles mLessonInfo's status once and then clears the flag.
   */
  boolean mSetLessonStatusOnResume = false;

  public final void setIOrientationChange(IPlayer orientationChange) {
    mIPlayer = orientationChange;
  }

  public void playNext() {
    UMStatistics.onEvent("lesson_next");
    mIPlayer.onPlayerNext();
  }

  public boolean onNextLessonEnabled() {
    return mIPlayer.onNextLessonEnabled();
  }

  public boolean onPreviousLessonEnabled() {
    return mIPlayer.onPreviousLessonEnabled();
  }

  public boolean onIsMyLesson() {
    return mIPlayer.onIsMyLesson();
  }

  /**
   * Always queries the status of this fragment's own lesson; setLessonStatus compares the same
   * host answer with "finished" and "learning".
   */
  public String onGetLessonStatus() {
    return mIPlayer.onGetLessonStatus(mLessonInfo.getLessonId());
  }

  public void onOpenLessonTopic() {
    mIPlayer.onOpenLessonTopic();
  }

  public void onOpenLessonAttachment() {
    mIPlayer.onOpenLessonAttachment();
  }

  public void onOpenLessonNotes() {
    mIPlayer.onOpenLessonNotes();
  }

  public void onPlayerPrevious() {
    UMStatistics.onEvent("lesson_pre");
    mIPlayer.onPlayerPrevious();
  }

  public List<ContentNavInfo> getLessonDirectory() {
    return mIPlayer.getLessonDirectory();
  }

  public void setPlayLesson(ContentNavInfo contentNavInfo) {
    mIPlayer.setPlayLesson(contentNavInfo);
  }

  public void onPlayerPause() {
    mIPlayer.onPlayerPause();
  }

  public void onPlayerFinish() {
    mIPlayer.onPlayerFinish();
  }

  public void onPlayerPlay() {
    mIPlayer.onPlayerPlay();
  }

  public void onSmallScreen() {
    mIPlayer.onSmallScreen();
  }

  public void onFullScreen() {
    mIPlayer.onFullScreen();
  }


  @Override
  public void onResume() {
    super.onResume();
    if (mLMSUrlInfo != null) {
      // The page name combines the class name and the LMS type, so each type is tracked
      // separately; onPause must end the same name.
      MobclickAgent.onPageStart(AbstractLessonFragment.class.getName() + "." + mLMSUrlInfo.getType());
    }

    if (mSetLessonStatusOnResume) {
      setLessonStatus(mLessonInfo);
      mSetLessonStatusOnResume = false;
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (mLMSUrlInfo != null) {
      MobclickAgent.onPageEnd(AbstractLessonFragment.class.getName() + "." + mLMSUrlInfo.getType());
    }
  }

  /**
   * Requires login and shows the login dialog otherwise. Content with online type "1" cannot be
   * joined and only shows a notice. A charged course that is not yet ordered offers the purchase
   * screen. Any other content is joined by a server request.
   */
  public final void joinMyLesson() {
    if (UserManager.getInstance().isLogin()) {
      boolean isMicroLesson = mContentInfo.getOnLineType().equals("1");
      if (isMicroLesson) {
        DialogUtil.showDialog(mContext, 0, R.string.micro_major_order, R.string.confirm, null, 0, null);
      } else {
        // Example: isCharge true and isOrdered false gives disallowJoin true. After a matching
        // LessonPurchaseEvent sets the ordered flag to "1", the next call reaches the join
        // request.
        boolean disallowJoin = mContentInfo.isCharge() && !mContentInfo.getContentExtInfo().isOrdered();
        if (disallowJoin) {
          AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
          builder.setMessage("付费课程需要订购后才能加入");
          builder.setPositiveButton("订购", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              PurchaseLessonActivity.showPurchaseLessonActivity(AbstractLessonFragment.this.mContext, AbstractLessonFragment.this.mContentInfo, null);
            }
          });
          builder.setNegativeButton(R.string.cancel, null);
          builder.show();
        } else {
          CMRequestManager.joinMyLesson(mContentInfo.getContentId(), new CMRequestManager.CMCommonCallback() {

            @Override
            public void onResult() {
              UIUtils.showShortToast("已加入该课程");
              // 为了取到加入课程的角色
              CMRequestManager.getLessonRole(AbstractLessonFragment.this.mContentInfo.getContentId(), new CMCallback() {

                @Override
                public void onResponse(String strResult) {
                  try {
                    // A non-empty "role" becomes the event's my-lesson flag. A missing field gives
                    // "" and so false. A JSON parse error is only printed, and no event is posted.
                    JSONObject jsonObj = new JSONObject(strResult);
                    String role = jsonObj.optString("role");
                    JoinMyLessonEvent event = new JoinMyLessonEvent(AbstractLessonFragment.this.mContentInfo.getContentId(), !TextUtils.isEmpty(role));
                    EventBus.getDefault().post(event);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
              UIUtils.showLongToast(resultInfo.getResultMsg());
            }
          });
        }
      }
    } else {
      DialogUtil.showLoginDialog(mContext);
    }
  }

  /**
   * Toggles the lesson between states on the server: "finished" sends an unlearned request and
   * then posts "learning", and "learning" sends a learned request and then posts "finished". Any
   * other status does nothing. When the user is logged out it returns early, prompting to log in
   * only when needLogin is true.
   */
  public final void setLessonStatus(final LessonInfo lessonInfo, boolean needLogin) {
    LogUtil.logTrace();
    if (!UserManager.getInstance().isLogin()) {
      if (needLogin) {
        DialogUtil.showLoginDialog(getActivity(), "登录后可记录学习状态，现在就去登录");
      }

      return;
    }

    if ("finished".equals(mIPlayer.onGetLessonStatus(lessonInfo.getLessonId()))) {
      UMStatistics.onEvent("lesson_start");
      // The status check, the request and the event all use the lessonInfo argument.
      CMRequestManager.setLessonStatusUnlearned(lessonInfo.getLessonId(), new CMRequestManager.CMCommonCallback() {

        @Override
        public void onResult() {
          AbstractLessonFragment.this.runOnUiThreadWithStateCheck(new Runnable() {

            @Override
            public void run() {
              // The event is posted only if the fragment still shows the same lesson, so a reply
              // arriving after a lesson switch does not repaint the new lesson's button.
              // forceChange true makes LessonActionControl apply it.
              if (lessonInfo.getLessonId().equals(AbstractLessonFragment.this.mLessonInfo.getLessonId())) {
                LearnStatusEvent event = new LearnStatusEvent();
                event.setLessonId(lessonInfo.getLessonId());
                event.setStatus("learning");
                event.setForceChange(true);
                EventBus.getDefault().post(event);
              }
            }
          });
        }

        // Errors are ignored, so the local status and button stay unchanged.
        @Override
        public void onResultError(Result.ResultInfo resultInfo) {

        }
      });
    } else if ("learning".equals(mIPlayer.onGetLessonStatus(lessonInfo.getLessonId()))) {
      UMStatistics.onEvent("lesson_finish");
      CMRequestManager.setLessonStatusLearned(lessonInfo.getLessonId(), new CMRequestManager.CMCommonCallback() {

        @Override
        public void onResult() {
          AbstractLessonFragment.this.runOnUiThreadWithStateCheck(new Runnable() {

            @Override
            public void run() {
              if (lessonInfo.getLessonId().equals(AbstractLessonFragment.this.mLessonInfo.getLessonId())) {
                LearnStatusEvent event = new LearnStatusEvent();
                event.setLessonId(lessonInfo.getLessonId());
                event.setStatus("finished");
                event.setForceChange(true);
                EventBus.getDefault().post(event);
              }
            }
          });
        }

        @Override
        public void onResultError(Result.ResultInfo resultInfo) {

        }
      });
    }
  }

  /**
   * Overload that never prompts for login; onResume uses it.
   */
  public final void setLessonStatus(final LessonInfo lessonInfo) {
    setLessonStatus(lessonInfo, false);
  }
}
