/*
 * Builds a right-anchored popup that lists the course directory through LessonDirectoryAdapter.
 * The constructor inflates the menu layout, hands the nodes to the adapter and wraps the caller's
 * listener so that choosing a lesson first dismisses the popup and then forwards the node.
 * setSelectedlesson passes the highlighted lesson id through to the adapter.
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
import com.obletec.cmlearning.bean.ContentNavInfo;
import com.obletec.cmlearning.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程目录菜单
 */

public class LessonDirectoryMenu {
    private final View view;
    private final LessonDirectoryAdapter lessonDirectoryAdapter;
    private final PopupWindow popupWindow;
    private final RecyclerView recyclerView;
    private Context mContext;
    private LessonDirectoryListener lessonDirectoryListener;

    public LessonDirectoryMenu(Context context, List<ContentNavInfo> contentNavInfoList,
                               final LessonDirectoryListener lessonDirectoryListener) {
        mContext = context;
        this.lessonDirectoryListener = lessonDirectoryListener;
        view = LayoutInflater.from (mContext).inflate (R.layout.menu_lesson_diretory, null);

        recyclerView = (RecyclerView) view.findViewById (R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager (mContext, LinearLayoutManager.VERTICAL, false));
        lessonDirectoryAdapter = new LessonDirectoryAdapter(mContext, new LessonDirectoryListener() {
            @Override
            public void onSelected(ContentNavInfo contentNavInfo) {
                // popupWindow is assigned later in the constructor, but this runs only on a tap,
                // after construction has finished.
                popupWindow.dismiss();
                lessonDirectoryListener.onSelected(contentNavInfo);
            }
        });
        // The cast requires the caller's list to be an ArrayList at run time, otherwise a
        // ClassCastException is thrown here.
        lessonDirectoryAdapter.setData((ArrayList) contentNavInfoList);
        recyclerView.setAdapter(lessonDirectoryAdapter);

        // 250 dp wide, full height, and focusable so the popup takes touch and key input while
        // shown.
        popupWindow = new PopupWindow(view,
                UIUtils.dip2px(250),
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so outside touches can dismiss the popup on platform
        // versions that need one for that.
        popupWindow.setBackgroundDrawable (new BitmapDrawable ());
    }

    public void show(View v) {
        // Shown at the right edge of the window that holds v, with no offset.
        popupWindow.showAtLocation(v, Gravity.RIGHT, 0, 0);
    }

    public interface LessonDirectoryListener {
        void onSelected(ContentNavInfo lessonInfo);
    }

    public void setSelectedlesson(String selectedlesson){
        lessonDirectoryAdapter.setSelectedlesson(selectedlesson);
    }
}
