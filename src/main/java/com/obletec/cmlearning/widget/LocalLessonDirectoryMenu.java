/*
 * Builds a right-anchored popup listing LessonMedia entries through LocalLessonDirectoryAdapter,
 * reusing the same menu layout as LessonDirectoryMenu. The constructor inflates the layout, fills
 * the adapter and wraps the caller's listener so that a tap first dismisses the popup and then
 * forwards the entry with its list position. setSelectedlesson passes the highlighted lesson id to
 * the adapter.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.greendao.LessonMedia;
import com.obletec.cmlearning.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程目录菜单
 */

public class LocalLessonDirectoryMenu {
    private final View view;
    private final LocalLessonDirectoryAdapter lessonDirectoryAdapter;
    private final PopupWindow popupWindow;
    private final RecyclerView recyclerView;
    private Context mContext;
    private LocalLessonDirectoryListener localLessonDirectoryListener;

    public LocalLessonDirectoryMenu(Context context, List<LessonMedia> lessonMedias,
                               final LocalLessonDirectoryListener localLessonDirectoryListener) {
        mContext = context;
        this.localLessonDirectoryListener = localLessonDirectoryListener;
        view = LayoutInflater.from (mContext).inflate (R.layout.menu_lesson_diretory, null);

        recyclerView = (RecyclerView) view.findViewById (R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager (mContext, LinearLayoutManager.VERTICAL, false));
        lessonDirectoryAdapter = new LocalLessonDirectoryAdapter(mContext, new LocalLessonDirectoryListener() {
            @Override
            public void onSelected(LessonMedia lessonMedia, int position) {
                // popupWindow is assigned further down, but this only runs on a tap, after the
                // constructor has finished.
                popupWindow.dismiss();
                localLessonDirectoryListener.onSelected(lessonMedia, position);
            }
        });
        // The list must be an ArrayList at run time, otherwise this cast throws
        // ClassCastException.
        lessonDirectoryAdapter.setData((ArrayList) lessonMedias);
        recyclerView.setAdapter(lessonDirectoryAdapter);

        // 250 dp wide, full height, and focusable so it receives input while shown.
        popupWindow = new PopupWindow(view,
                UIUtils.dip2px(250),
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so outside touches dismiss the popup on platform versions
        // that require one.
        popupWindow.setBackgroundDrawable (new BitmapDrawable ());
    }

    public void show(View v) {
        // Appears at the right edge of the window holding v, with no offset.
        popupWindow.showAtLocation(v, Gravity.RIGHT, 0, 0);
    }

    public interface LocalLessonDirectoryListener {
        void onSelected(LessonMedia lessonMedia, int position);
    }

    public void setSelectedlesson(String selectedlesson){
        lessonDirectoryAdapter.setSelectedlesson(selectedlesson);
    }
}
