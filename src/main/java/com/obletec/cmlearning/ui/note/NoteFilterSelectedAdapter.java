/*
 * Grid adapter for lesson choices in the note filter that tracks one selected LessonInfo. setData
 * selects the first item, a tap selects the tapped item and rebinds every row, and binding
 * highlights the row whose lesson id equals the selected one. Item 0 shows its lesson name; later
 * items show their position as a two-digit number.
 */
package com.obletec.cmlearning.ui.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractXRecyclerViewAdapter;
import com.obletec.cmlearning.bean.LessonInfo;

import java.util.ArrayList;

import net.zalsabex.xrecycleview.XRecyclerViewHolder;

public class NoteFilterSelectedAdapter extends
		AbstractXRecyclerViewAdapter<LessonInfo, NoteFilterSelectedAdapter.MyViewHolder> {
	/**
	 * Compared by lesson id during binding. The popup reads it on commit and sets it back before
	 * each showing.
	 */
	private LessonInfo selectedItem;

	protected NoteFilterSelectedAdapter(Context context) {
		super(context);
	}

	public LessonInfo getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(LessonInfo selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public void setData(ArrayList<LessonInfo> dataList) {
		// The list must be non-empty, since get(0) throws on an empty list; its first entry
		// becomes the default selection.
		selectedItem = dataList.get(0);
		super.setData(dataList);
	}

	@Override
	public void onWrappedItemClick(View view, int position) {
		selectedItem = getItem(position);
		// Rebinds all rows so the old highlight is cleared and the new one set.
		notifyDataSetChanged();
	}

	@Override
	public boolean onWrappedItemLongClick(View view, int position) {
		return false;
	}

	@Override
	public MyViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.listitem_note_filter, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return new MyViewHolder(v);
	}

	@Override
	public void onBindWrappedViewHolder(MyViewHolder holder, int position, int type) {
		LessonInfo lessonInfo = getItem(position);
		if (position == 0) {
			holder.lessonName.setText(lessonInfo.getLessonName());
		} else {
			// Positions below 10 get a leading zero: position 3 shows "03", position 12 shows
			// "12".
			if (position < 10) {
				holder.lessonName.setText("0" + position);
			} else {
				holder.lessonName.setText(position + "");
			}
		}
		// Needs a non-null selected item and a non-null lesson id on this row, since the row's id
		// is the one dereferenced.
		if (lessonInfo.getLessonId().equals(selectedItem.getLessonId())) {
			holder.lessonName.setSelected(true);
		} else {
			holder.lessonName.setSelected(false);
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public int getWrappedItemViewType(int position) {
		return 0;
	}

	protected class MyViewHolder extends XRecyclerViewHolder {
		private final Button lessonName;

		public MyViewHolder(View itemView) {
			super(itemView, NoteFilterSelectedAdapter.this);
			lessonName = (Button) itemView.findViewById(R.id.tv_lesson_name);
		}
	}
}
