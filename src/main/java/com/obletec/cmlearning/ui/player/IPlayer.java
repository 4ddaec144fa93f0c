/*
 * Host callbacks that AbstractLessonFragment forwards to: lesson navigation, screen mode,
 * membership and status queries, opening lesson extras, player state notices, directory access and
 * purchase.
 */
package com.obletec.cmlearning.ui.player;

import com.obletec.cmlearning.bean.ContentNavInfo;
import com.obletec.cmlearning.bean.LessonInfo;

import java.util.List;

/**
 * Player-AbstractLessonFragment
 */
public interface IPlayer {
  /**
   * 下上一个
   */
  void onPlayerNext();

  void onPlayerPrevious();

  boolean onPreviousLessonEnabled();

  boolean onNextLessonEnabled();

  void onFullScreen();

  void onSmallScreen();

  boolean onIsMyLesson();

  /**
   * Takes a lesson id; callers compare the result with "finished" and "learning".
   */
  String onGetLessonStatus(String id);


  /**
   * 课节提问，课程附件，课程笔记
   */
  void onOpenLessonTopic();


  void onOpenLessonAttachment();


  void onOpenLessonNotes();

  /**
   * 播放器状态通知，用在各种生命周期
   */
  void onPlayerPlay();

  void onPlayerPause();

  void onPlayerFinish();

  void onPlayerInited();

  /**
   * 课程目录
   */
  List<ContentNavInfo> getLessonDirectory();

  /**
   * 选中播放课程目录
   */
  void setPlayLesson(ContentNavInfo contentNavInfo);

  void onPurchase(LessonInfo lessonInfo);
}
