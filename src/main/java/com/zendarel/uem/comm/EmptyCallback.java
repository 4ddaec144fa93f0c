/*
 * Listener that does nothing when its task finishes, used where no follow-up is needed.
 */
package com.zendarel.uem.comm;

import com.zendarel.uem.task.OnFinishedListener;

 final class EmptyCallback
  implements OnFinishedListener
{
  @Override
  public final void onFinished()
  {
  }
}
