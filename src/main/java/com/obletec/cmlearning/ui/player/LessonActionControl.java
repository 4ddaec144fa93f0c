/*
 * Drives the lesson action bar: previous/next, join, the learned toggle and a "more" menu.
 * initialView must run first, because every other method uses the views it finds. initialData sets
 * the starting enabled, visible and icon states from queries on the owning fragment. Clicks are
 * forwarded to AbstractLessonFragment methods. Afterwards the owning fragment calls the two
 * onEventMainThread methods so join and status changes update the same views.
 */
package com.obletec.cmlearning.ui.player;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.util.PopupMenuUtil;
import com.obletec.cmlearning.util.UMStatistics;

public class LessonActionControl extends LessonControl implements View.OnClickListener {

  private View mBtnPrevious;
  private View mBtnNext;
  private View mLlytJoinMyLesson;
  private View mBtnJoinMyLesson;
  private View mBtnMore;
  private View mBtnLearned;
  private View mLessonControl;

  protected LessonActionControl(Activity context, AbstractLessonFragment abstractMediaLessonFragment, View view) {
    super(context, abstractMediaLessonFragment, view);
  }

  @Override
  public void initialView() {
    mBtnLearned = view.findViewById(R.id.btn_learned);
    mBtnLearned.setOnClickListener(this);
    mBtnMore = view.findViewById(R.id.btn_more);
    mBtnMore.setOnClickListener(this);
    mBtnNext = view.findViewById(R.id.btn_next);
    mBtnNext.setOnClickListener(this);
    mBtnPrevious = view.findViewById(R.id.btn_previous);
    mBtnPrevious.setOnClickListener(this);
    mLlytJoinMyLesson = view.findViewById(R.id.llyt_join);

    mBtnJoinMyLesson = view.findViewById(R.id.btn_join);
    mBtnJoinMyLesson.setOnClickListener(this);
    mLessonControl = view.findViewById(R.id.llyt_lesson_control);
  }

  @Override
  public void initialData() {
    // Buttons are only disabled here; nothing in this class enables them again.
    if (!root.onNextLessonEnabled()) {
      mBtnNext.setEnabled(false);
    }

    if (!root.onPreviousLessonEnabled()) {
      mBtnPrevious.setEnabled(false);
    }

    // Members see the lesson controls; non-members see only the join area.
    if (root.onIsMyLesson()) {
      mLessonControl.setVisibility(View.VISIBLE);
      mLlytJoinMyLesson.setVisibility(View.GONE);
    } else {
      mLessonControl.setVisibility(View.GONE);
      mLlytJoinMyLesson.setVisibility(View.VISIBLE);
    }

    // Any status other than "finished", including null, shows the learning icon.
    if ("finished".equals(root.onGetLessonStatus())) {
      mBtnLearned.setBackgroundResource(R.drawable.ic_lesson_status_learned);
    } else {
      mBtnLearned.setBackgroundResource(R.drawable.ic_lesson_status_learning);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == mBtnMore) {
      UMStatistics.onEvent("lesson_more");
      // Marks the button while the popup is open; the dismiss listener clears it.
      mBtnMore.setSelected(true);
      PopupMenuUtil.showPopupMenuWithIcon(mContext, mBtnMore, R.menu.player_menu,
          new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
              switch (item.getItemId()) {
                case R.id.lesson_question:
                  UMStatistics.onEvent("lesson_more_ask");
                  root.onOpenLessonTopic();
                  break;
                case R.id.lesson_attachment:
                  UMStatistics.onEvent("lesson_more_materials");
                  root.onOpenLessonAttachment();
                  break;
                case R.id.lesson_notes:
                  UMStatistics.onEvent("lesson_more_note");
                  root.onOpenLessonNotes();
                  break;
                default:
                  break;
              }
              // Returns false for every item after handling it.
              return false;
            }
          }, new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
              mBtnMore.setSelected(false);
            }
          });
    } else if (v == mBtnNext) {
      root.playNext();
    } else if (v == mBtnPrevious) {
      root.onPlayerPrevious();
    } else if (v == mBtnJoinMyLesson) {
      root.joinMyLesson();
    } else if (v == mBtnLearned) {
      // needLogin is true here, so a tap while logged out prompts for login.
      root.setLessonStatus(root.mLessonInfo, true);
    }
  }

  public void onEventMainThread(JoinMyLessonEvent event) {
    // Applies only to this fragment's content (case-insensitive id match), with the same
    // visibility rule as initialData.
    if (event.getCid().equalsIgnoreCase(root.mContentInfo.getContentId())) {
      if (event.isMyLesson()) {
        mLessonControl.setVisibility(View.VISIBLE);
        mLlytJoinMyLesson.setVisibility(View.GONE);
      } else {
        mLessonControl.setVisibility(View.GONE);
        mLlytJoinMyLesson.setVisibility(View.VISIBLE);
      }
    }
  }

  public void onEventMainThread(LearnStatusEvent learnStatusEvent) {
    String status = learnStatusEvent.getStatus();
    // Events without forceChange are ignored; the events posted by setLessonStatus always set it.
    if (learnStatusEvent.isForceChange()) {
      if ("finished".equals(status)) {
        mBtnLearned.setBackgroundResource(R.drawable.ic_lesson_status_learned);
      } else {
        mBtnLearned.setBackgroundResource(R.drawable.ic_lesson_status_learning);
      }
    }
  }
}
