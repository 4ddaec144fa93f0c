/*
 * Contract letting gesture handling read and set playback progress, end progress changes and
 * receive taps.
 */
package com.obletec.cmlearning.ui.player;

import android.view.MotionEvent;

public interface IMediaGestureDetectorControl {
  int getCurrentProgress();

  int getMaxProgress();

  void setCurrentProgress(int position);

  void onProgressEnd();

  boolean onSingleTapUp(MotionEvent e);
}
