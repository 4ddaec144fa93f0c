/*
 * Base for controls that manage one subview of a lesson fragment, holding the activity, the owning
 * fragment and the subview root. Its two-step setup runs initialView before initialData.
 */
package com.obletec.cmlearning.ui.player;

import android.app.Activity;
import android.view.View;

public abstract class LessonControl {
  protected final Activity mContext;
  protected final AbstractLessonFragment root;
  protected final View view;

  protected LessonControl(Activity context, AbstractLessonFragment root, View view) {
    this.mContext = context;
    this.root = root;
    this.view = view;
  }

  protected abstract void initialView();

  protected abstract void initialData();
}
