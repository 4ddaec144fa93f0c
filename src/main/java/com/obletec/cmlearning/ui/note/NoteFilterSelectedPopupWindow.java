/*
 * Full-screen drop-down filter in which the user picks one of three note scopes and one lesson;
 * both are reported only when commit is tapped. Scope taps move a tentative selection held in
 * lastSelectedView, while the committed scope stays in noteSelected. Commit copies the tentative
 * scope and the adapter's lesson into the committed fields, passes them to the listener and
 * dismisses. Each showAsDropDown first restores the committed scope and lesson, so changes closed
 * without commit are dropped.
 */
package com.obletec.cmlearning.ui.note;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.GridSpacesItemDecoration;

import java.util.ArrayList;

public class NoteFilterSelectedPopupWindow extends PopupWindow implements View.OnClickListener {
	private View view;
	private View outside;

	private NoteFilterSelectedAdapter noteFilterSelectedAdapter;

	private View allNote;
	private View myNote;
	private View otherNote;
	private View commit;
	private View noteSelected;
	private View lastSelectedView;

	private RecyclerView recyclerView;

	private LessonInfo allLessonInfo;
	private LessonInfo selectedLessonInfo;
	private LessonFilterListener lessonFilterListener;

	public NoteFilterSelectedPopupWindow(Context context, ArrayList<LessonInfo> lessonInfos, LessonInfo selectedLessonInfo) {
		super(context);
		this.selectedLessonInfo = selectedLessonInfo;
		initView(context, lessonInfos);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(view);
		// A transparent background, together with outside touch and focus, lets touches outside
		// the content and the back key dismiss the window.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	private void initView(Context context, ArrayList<LessonInfo> lessonInfos) {
		view = LayoutInflater.from(context).inflate(R.layout.view_note_filter, null);
		outside = view.findViewById(R.id.outside);
		outside.setOnClickListener(this);

		allNote = view.findViewById(R.id.all_note);
		myNote = view.findViewById(R.id.my_note);
		otherNote = view.findViewById(R.id.other_note);
		allNote.setOnClickListener(this);
		myNote.setOnClickListener(this);
		otherNote.setOnClickListener(this);

		// The all-notes scope starts as both the tentative and the committed choice.
		allNote.setSelected(true);
		lastSelectedView = allNote;
		noteSelected = allNote;

		commit = view.findViewById(R.id.commit);
		commit.setOnClickListener(this);

		recyclerView = (RecyclerView) view.findViewById(R.id.rcv_lesson_filter);
		recyclerView.addItemDecoration(new GridSpacesItemDecoration(4, UIUtils.dip2px(10), false));
		GridLayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		noteFilterSelectedAdapter = new NoteFilterSelectedAdapter(context);

		// Prepends an all-lessons entry with an empty id. It is inserted into the caller's list
		// itself, and the adapter shows it by name at position 0.
		allLessonInfo = new LessonInfo();
		allLessonInfo.setLessonId("");
		allLessonInfo.setLessonName(context.getString(R.string.note_filter_by_lesson));
		lessonInfos.add(0, allLessonInfo);

		// Rows are entries divided by four columns, rounded up: 9 entries give 8/4+1 = 3 rows, so
		// 3*40dp plus 10dp of spacing, capped at a third of the screen height.
		int rocCount = ((lessonInfos.size() - 1) / 4) + 1;
		int needRcvHeight = rocCount * UIUtils.dip2px(40) + UIUtils.dip2px(10);
		ViewGroup.LayoutParams recycleLayoutParams = recyclerView.getLayoutParams();
		if (needRcvHeight > UIUtils.getScreenHeight() / 3) {
			recycleLayoutParams.height = UIUtils.getScreenHeight() / 3;
		} else {
			recycleLayoutParams.height = needRcvHeight;
		}

		// setData makes the all-lessons entry the adapter's initial selection.
		noteFilterSelectedAdapter.setData(lessonInfos);
		recyclerView.setAdapter(noteFilterSelectedAdapter);

	}

	@Override
	public void onClick(View v) {
		// Scope taps only move the tentative highlight; nothing is reported until commit.
		if (v == allNote || v == myNote || v == otherNote) {
			if (lastSelectedView != v) {
				v.setSelected(true);
				lastSelectedView.setSelected(false);
				lastSelectedView = v;
			}
		} else if (v == commit) {
			noteSelected = lastSelectedView;
			selectedLessonInfo = noteFilterSelectedAdapter.getSelectedItem();
			if (lessonFilterListener != null) {
				// The scope is passed as the chosen view's tag, which must be a String or null for
				// this cast.
				lessonFilterListener.onSelected(selectedLessonInfo, (String) noteSelected.getTag());
			}
			dismiss();

		} else if (v == outside) {
			dismiss();
		}
	}

	public void addLessonFiterListener(LessonFilterListener lessonFilterListener) {
		this.lessonFilterListener = lessonFilterListener;
	}

	@Override
	public void showAsDropDown(View anchor) {
		// Restores the committed scope and lesson so choices left without commit do not carry
		// over.
		if (lastSelectedView != noteSelected) {
			lastSelectedView.setSelected(false);
			lastSelectedView = noteSelected;
			lastSelectedView.setSelected(true);
		}
		noteFilterSelectedAdapter.setSelectedItem(selectedLessonInfo);
		noteFilterSelectedAdapter.notifyDataSetChanged();
		super.showAsDropDown(anchor);
	}

	/**
	 * Receives the chosen lesson (the all-lessons entry has an empty id) and the scope view's tag.
	 */
	protected interface LessonFilterListener {
		void onSelected(LessonInfo selectedLessonInfo, String noteFilter);
	}
}
