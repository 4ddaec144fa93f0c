/*
 * Lists LessonMedia entries as a flat RecyclerView list, one row per item, all using the lesson
 * row layout. A tap hands the item and its position to the listener supplied by
 * LocalLessonDirectoryMenu, and the row whose lesson id equals the selected id is drawn selected.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.greendao.LessonMedia;
import com.dorlarex.adapter.AbstractRecyclerViewAdapter;

/**
 * 课程目录适配器
 */

public class LocalLessonDirectoryAdapter extends AbstractRecyclerViewAdapter<LessonMedia, LocalLessonDirectoryAdapter.MyViewHolder> {

    private LocalLessonDirectoryMenu.LocalLessonDirectoryListener localLessonDirectoryListener;
    private String selectedlesson;

    protected LocalLessonDirectoryAdapter(Context context,
                                          LocalLessonDirectoryMenu.LocalLessonDirectoryListener localLessonDirectoryListener) {
        super(context);
        this.localLessonDirectoryListener = localLessonDirectoryListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the XML root's layout parameters are dropped, so width and height
        // are set explicitly.
        View view =  LayoutInflater.from(context).inflate(R.layout.item_lesson, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.init(position);
    }

    protected class MyViewHolder extends ViewHolder {

        /**
         * Position from the latest bind; the click listener, attached once per holder, reads it at
         * tap time.
         */
        private int position;

        public MyViewHolder(View convertView) {
            super(convertView);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LessonMedia item = getItem(position);
                    localLessonDirectoryListener.onSelected(item,position);
                }
            });
        }

        public void init(final int position) {
            this.position = position;
            LessonMedia item = getItem(position);
            TextView name = getView(R.id.tv_name);
            name.setText(item.getLessonName());
            // Set or cleared on every bind because recycled rows keep their previous selected
            // state; a null selected id selects no row.
            if(item.getLessonId().equals(selectedlesson)){
                name.setSelected(true);
            }else{
                name.setSelected(false);
            }
        }
    }

    /**
     * Rebinds all rows so only the new selection is highlighted.
     */
    public void setSelectedlesson(String selectedlesson) {
        this.selectedlesson = selectedlesson;
        notifyDataSetChanged();
    }
}
