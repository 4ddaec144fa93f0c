/*
 * Shows a nested course directory of ContentNavInfo nodes as one flat RecyclerView list. Only the
 * top-level nodes are stored in the base adapter. getItemCount and findItem walk the tree on each
 * call, counting each node plus its visible descendants in depth-first order and skipping the
 * children of any node marked hidden. Tapping a chapter flips its hidden flag and rebinds every
 * row, which changes the flat count; tapping a lesson passes its node to the listener. A lesson id
 * set from outside marks the matching lesson row as selected.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentNavInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.dorlarex.adapter.AbstractRecyclerViewAdapter;

import java.util.List;

/**
 * 课程目录适配器
 */

public class LessonDirectoryAdapter extends AbstractRecyclerViewAdapter<ContentNavInfo, LessonDirectoryAdapter.MyViewHolder> {

    /**
     * View type codes returned by getItemViewType and used to pick the row layout and the click
     * behavior.
     */
    private final int NAV_TYPE_CHAPTER = 0;//导航分类 chapter
    private final int NAV_TYPE_UNIT = 1;//导航分类 leaf
    private final int NAV_TYPE_LESSON = 2;//导航分类 lesson
    private LessonDirectoryMenu.LessonDirectoryListener lessonDirectoryListener;
    /**
     * Lesson id to show as selected; it is compared against LessonInfo ids during binding, so null
     * marks no row.
     */
    private String selectedlesson;

    protected LessonDirectoryAdapter(Context context, LessonDirectoryMenu.LessonDirectoryListener lessonDirectoryListener) {
        super(context);
        this.lessonDirectoryListener = lessonDirectoryListener;
    }

    /**
     * 获取子项总数目
     *
     * @return ItemCount(父数目(目录、单元) + 子数目(目录、单元、课程))
     */
    @Override
    public int getItemCount() {
        // Each top-level node counts once, plus its visible descendants. Example: chapter A with
        // units a1 and a2 open, then chapter B collapsed, gives 1 + 2 + 1 + 0 = 4.
        int position = 0;
        int itemCount = super.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            ContentNavInfo item = getItem(i);
            position++;
            position += getChildCount(item);
        }

        return position;
    }

    /**
     * 根据父目录获取所有子项目录数
     *
     * @return 子项目录数
     */
    private int getChildCount(ContentNavInfo item) {
        // Counts descendants recursively, each child once plus its own descendants; a hidden node,
        // a null list or an empty list contributes 0 even if deeper nodes exist.
        int position = 0;

        List<ContentNavInfo> navList = item.getNavList();
        if (!item.isHideChild() && navList != null && navList.size() != 0) {
            for (int i = 0; i < navList.size(); i++) {
                ContentNavInfo contentNavInfo = navList.get(i);
                position += getChildCount(contentNavInfo);
                position++;
            }
        }

        return position;
    }

    /**
     * 决定返回的view类型
     *
     * @param position 当前view的position
     * @return 0：目录view，1：叶子view，2：课程view
     */
    @Override
    public int getItemViewType(int position) {
        // Chooses the type by the suffix of the node's navType: ending in chapter gives 0, ending
        // in lesson gives 2, and anything else falls back to the unit type.
        ContentNavInfo item = findItem(position, null);
        String navType = item.getNavType();
        if (navType.endsWith("chapter")) {
            return NAV_TYPE_CHAPTER;
        } else if (navType.endsWith("lesson")) {
            return NAV_TYPE_LESSON;
        } else {
            return NAV_TYPE_UNIT;
        }
    }

    /**
     * 根据position找到所在的ContentNavInfo对象
     *
     * @param position    第position个对象
     * @param navPosition 该对象的subPosition <code>NavPosition</code>实例
     * @return 该位置的对象
     */
    private ContentNavInfo findItem(int position, @Nullable NavPosition navPosition) {
        // superPosition holds how many descendant rows of earlier top-level nodes have been
        // passed, and i counts the top-level rows themselves, so superPosition + i is the flat
        // position of top-level node i.
        int superPosition = 0;
        ContentNavInfo result = getItem(0);

        for (int i = 0; superPosition + i <= position; i++) {
            ContentNavInfo superItem = getItem(i);
            if (superPosition + i == position) {
                // For a top-level hit the sibling index is simply i.
                if (navPosition != null) {
                    navPosition.position = i;
                }
                result = superItem;
                break;
            }

            // Trace with rows A, a1, a2, B: position 3 skips A because 0 + 0 + 2 < 3, adds 2 to
            // superPosition, then matches B at 2 + 1. Position 2 instead descends into A with
            // child position 2 - 0 - 0 - 1 = 1, which is a2.
            int childCount = getChildCount(superItem);
            if (superPosition + i + childCount >= position) {
                // The target lies within this node's visible descendants, so recurse with the
                // position counted from its first child; the -1 skips the node's own row.
                result = findChildItem(superItem.getNavList(), position - i - superPosition - 1, navPosition);
                break;
            } else {
                superPosition += childCount;
            }
        }

        return result;
    }

    /**
     * 根据position找到所在的ContentNavInfo对象
     *
     * @param contentNavInfoList 子目录列表
     * @param position           第position个对象
     * @param navPosition        该对象的subPosition <code>NavPosition</code>实例
     * @return 具体子项
     */
    private ContentNavInfo findChildItem(List<ContentNavInfo> contentNavInfoList, int position, NavPosition navPosition) {
        // Same walk as findItem, applied to one sibling list with a position counted from its
        // first element; each recursion level sets navPosition again, so it ends holding the index
        // within the deepest list searched.
        int superPosition = 0;
        ContentNavInfo result = contentNavInfoList.get(0);

        for (int i = 0; superPosition + i <= position; i++) {
            ContentNavInfo superItem = contentNavInfoList.get(i);

            if (superPosition + i == position) {
                if (navPosition != null) {
                    navPosition.position = i;
                }
                result = superItem;
                break;
            }

            int childCount = getChildCount(superItem);
            if (superPosition + i + childCount >= position) {
                result = findChildItem(superItem.getNavList(), position - i - superPosition - 1, navPosition);
                break;
            } else {
                superPosition += childCount;
            }
        }

        return result;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == NAV_TYPE_CHAPTER) {
            // Inflating with a null parent drops the XML root's layout parameters, so full-width,
            // wrap-height parameters are set below.
            view = LayoutInflater.from(context).inflate(R.layout.item_chapter, null);
        } else if (viewType == NAV_TYPE_LESSON) {
            view = LayoutInflater.from(context).inflate(R.layout.item_lesson, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_unit, null);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Binding only records the position and refreshes the text; click listeners are attached
        // once, when the holder is created.
        holder.init(position);
    }

    /**
     * Mutable holder so findItem can return the found node and also report its index among its
     * siblings.
     */
    private class NavPosition {
        private int position;
    }

    protected class MyViewHolder extends ViewHolder {

        /**
         * Flat adapter position from the latest bind; the click handlers resolve the node from it
         * at tap time.
         */
        private int position;
        private int viewType;

        public MyViewHolder(View convertView, int viewType) {
            super(convertView);

            this.viewType = viewType;
            if (viewType == NAV_TYPE_CHAPTER) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles whether this chapter's descendants are counted, then rebinds
                        // every row because the flat count and all later positions shift.
                        ContentNavInfo item = findItem(position, null);
                        item.setHideChild(!item.isHideChild());
                        notifyDataSetChanged();
                    }
                });
            } else if (viewType == NAV_TYPE_LESSON) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContentNavInfo contentNavInfo = findItem(position, null);
                        // LessonDirectoryMenu supplies a listener that dismisses the popup before
                        // forwarding the node.
                        lessonDirectoryListener.onSelected(contentNavInfo);
                    }
                });
            }
        }

        public void init(int position) {
            this.position = position;
            NavPosition navPosition = new NavPosition();
            ContentNavInfo item = findItem(position, navPosition);
            if (viewType == NAV_TYPE_CHAPTER) {
                TextView name = getView(R.id.tv_name);
                name.setText(item.getNavName());
                name.setSelected(item.isHideChild());
            } else if (viewType == NAV_TYPE_LESSON) {
                TextView name = getView(R.id.tv_name);
                StringBuilder lessonName = new StringBuilder();
                // Lesson numbers are the sibling index plus one, padded to two digits: index 4
                // gives 05, index 9 gives 10.
                if (navPosition.position < 9) {
                    lessonName.append("0").append(navPosition.position + 1);
                } else {
                    lessonName.append(navPosition.position + 1);
                }
                LessonInfo lessonInfo = item.getLessonInfo();
                lessonName.append(" ").append(lessonInfo.getLessonTypeName()).append(" ").append(item.getNavName());
                name.setText(lessonName.toString());
                // Every lesson row is explicitly set or cleared, since recycled views keep the
                // selected state of the row they last showed.
                if(lessonInfo.getLessonId().equals(selectedlesson)){
                    name.setSelected(true);
                }else{
                    name.setSelected(false);
                }
            } else {
                TextView name = getView(R.id.tv_name);
                name.setText(item.getNavName());
            }
        }
    }

    /**
     * Rebinds all rows so the previous selection is cleared and the new one highlighted.
     */
    public void setSelectedlesson(String selectedlesson) {
        this.selectedlesson = selectedlesson;
        notifyDataSetChanged();
    }
}
