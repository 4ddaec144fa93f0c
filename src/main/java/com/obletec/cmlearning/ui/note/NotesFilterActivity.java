/*
 * Shows a course's notes and lets the user narrow them by lesson and re-sort them, and opens the
 * note editor for the current lesson. Either showActivity overload packs a course id, a starting
 * lesson (a blank one if none is given) and a flat lesson list into the intent. onCreate reads
 * these back and builds one NoteListControl, seeded with course and lesson id, which it shares
 * with the list fragment from the layout. The filter popup and the two sort views then change
 * fields on that same control and ask it to query again, while the activity keeps its own
 * lessonInfo in step for adding notes.
 */
package com.obletec.cmlearning.ui.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentNavInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class NotesFilterActivity extends AbstractActivity implements
        View.OnClickListener {

    /**
     * Intent extra keys; showActivity writes them and onCreate reads them, so both sides must use
     * the same constants.
     */
    private static final String COURSE_ID = "course_id";
    private static final String LESSONS = "lessons";
    private static final String LESSON = "lessoon";
    private String courseId;
    private View back;
    private View addNote;
    private View filterNote;
    private NoteListFragment noteListFragment;
    private LessonInfo lessonInfo;
    private NoteFilterSelectedPopupWindow noteFilterSelectedPopupWindow;
    private TextView title;
    private TextView sortTime;
    private TextView sortPrise;
    private NoteListControl noteListControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_filter);
        noteListFragment = (NoteListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_note_list);
        courseId = getIntent().getStringExtra(COURSE_ID);
        // When started through showActivity this is never null, because both overloads put in a
        // blank lesson instead; an empty lesson id means no specific lesson, and the layout's
        // title is then left in place.
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra(LESSON);
        ArrayList<LessonInfo> lessonInfos = (ArrayList<LessonInfo>) getIntent()
                .getSerializableExtra(LESSONS);
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        filterNote = findViewById(R.id.ibtn_filter);
        filterNote.setOnClickListener(this);
        title = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(lessonInfo.getLessonId())) {
            title.setText(lessonInfo.getLessonName());
        }
        sortTime = (TextView) findViewById(R.id.sort_time);
        sortTime.setOnClickListener(this);
        sortPrise = (TextView) findViewById(R.id.sort_prise);
        sortPrise.setOnClickListener(this);
        // This one control instance is shared with the fragment, so later filter and sort changes
        // mutate it rather than replacing it.
        noteListControl = new NoteListControl();
        noteListControl.initData(courseId, lessonInfo.getLessonId());
        noteListFragment.setNoteListControl(noteListControl);
        // Time sort starts as the active one, so a first tap on it is ignored by onClick.
        sortTime.setSelected(true);
        addNote = findViewById(R.id.tv_add_note);
        addNote.setOnClickListener(this);
        noteFilterSelectedPopupWindow = new NoteFilterSelectedPopupWindow(
                this, lessonInfos, lessonInfo);
        noteFilterSelectedPopupWindow
                .addLessonFiterListener(new NoteFilterSelectedPopupWindow.LessonFilterListener() {

                    @Override
                    public void onSelected(LessonInfo lessonInfo, String onlyMe) {
                        if (!TextUtils.isEmpty(lessonInfo.getLessonId())) {
                            title.setText(lessonInfo.getLessonName());
                        } else {
                            title.setText(R.string.note);
                        }
                        // Keeps the activity's own copy current so the add-note button posts to
                        // the newly chosen lesson.
                        NotesFilterActivity.this.lessonInfo = lessonInfo;
                        noteListControl.lessonId = lessonInfo.getLessonId();
                        noteListControl.onlyMe = onlyMe;
                        noteListControl.queryNotes(false);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == addNote) {
            // Posting needs a concrete lesson; with the blank lesson only a toast is shown asking
            // the user to pick one first.
            if (!TextUtils.isEmpty(lessonInfo.getLessonId())) {
                PostNoteActivity.showActivity(this, courseId,
                        lessonInfo.getLessonId());
            } else {
                UIUtils.showLongToast("选择课时后才能添加笔记哦");
            }

        } else if (v == filterNote) {
            noteFilterSelectedPopupWindow.showAsDropDown(filterNote);
        } else if (v == sortTime) {
            // A tap on the sort that is already active does nothing, avoiding a repeated query;
            // the two sort views are kept mutually exclusive.
            if (!sortTime.isSelected()) {
                sortPrise.setSelected(false);
                sortTime.setSelected(true);
                noteListControl.queryNotesBySort("latest");
            }
        } else if (v == sortPrise) {
            if (!sortPrise.isSelected()) {
                sortTime.setSelected(false);
                sortPrise.setSelected(true);
                noteListControl.queryNotesBySort("likeNum");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void showActivity(Context context, String courseId,
                                    LessonInfo lessonInfo, ArrayList<ContentNavInfo> contentNavInfos) {
        Intent intent = new Intent(context, NotesFilterActivity.class);
        intent.putExtra(COURSE_ID, courseId);
        // A null lesson is swapped for one with empty id and name, so onCreate can read its id
        // without a null check.
        if (lessonInfo == null) {
            lessonInfo = new LessonInfo();
            lessonInfo.setLessonId("");
            lessonInfo.setLessonName("");
        }
        intent.putExtra(LESSON, lessonInfo);
        ArrayList<LessonInfo> lessonInfos = new ArrayList<LessonInfo>();
        initLessonInfos(lessonInfos, contentNavInfos);
        intent.putExtra(LESSONS, lessonInfos);
        context.startActivity(intent);
    }

    public static void showActivity(Context context, String courseId,
                                    LessonInfo lessonInfo, List<LessonInfo> lessons) {
        Intent intent = new Intent(context, NotesFilterActivity.class);
        intent.putExtra(COURSE_ID, courseId);
        if (lessonInfo == null) {
            lessonInfo = new LessonInfo();
            lessonInfo.setLessonId("");
            lessonInfo.setLessonName("");
        }
        intent.putExtra(LESSON, lessonInfo);
        ArrayList<LessonInfo> lessonInfos = new ArrayList<LessonInfo>();
        // lessons must not be null, as ArrayList.addAll throws NullPointerException for a null
        // collection.
        lessonInfos.addAll(lessons);
        intent.putExtra(LESSONS, lessonInfos);
        context.startActivity(intent);
    }

    /**
     * Depth-first walk over the navigation tree: an entry whose nav type is "lesson" adds its
     * LessonInfo, and any other entry is treated as a container whose nav list is walked in turn,
     * keeping tree order. Example: a chapter holding lessons A and B, followed by lesson C, yields
     * [A, B, C]; a null list adds nothing.
     */
    private static void initLessonInfos(ArrayList<LessonInfo> lessonInfos,
                                        ArrayList<ContentNavInfo> contentNavInfos) {
        if (contentNavInfos != null) {
            for (int i = 0; i < contentNavInfos.size(); i++) {
                ContentNavInfo contentNavInfo = contentNavInfos.get(i);
                if (contentNavInfo.getNavType().equals("lesson")) {
                    lessonInfos.add(contentNavInfo.getLessonInfo());
                } else {
                    initLessonInfos(lessonInfos,
                            (ArrayList<ContentNavInfo>) contentNavInfo
                                    .getNavList());
                }
            }
        }
    }
}
