/*
 * Contract to schedule, cancel or immediately perform hiding of a float window.
 */
package com.obletec.cmlearning.ui.player;

public interface IFloatWindow {
  void delayHide();

  void cancelDelayHide();

  void hideFloatWindow();
}
