/*
 * Single callback receiving a boolean push-screen state.
 */
package com.obletec.cmlearning.ui.player;

public interface IPushScreen {
  void onPushScreen(boolean isPush);
}
