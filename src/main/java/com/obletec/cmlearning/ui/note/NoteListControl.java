/*
 * Builds paged note queries for a course, optionally narrowed to one lesson, and turns the
 * responses into refresh or load-more calls on a listener. queryNotes and the single shared
 * callback both use the fields start, sort, lessonId and onlyMe. Each request gets a fresh tag,
 * and responses whose tag no longer matches are dropped, so only the latest request updates the
 * list. initData sets sort and onlyMe before the first query, and setNoteListListener must be
 * called for results to reach the UI.
 */
package com.obletec.cmlearning.ui.note;

import android.text.TextUtils;

import com.obletec.cmlearning.bean.LMSNoteDTO;
import com.obletec.cmlearning.bean.LMSNoteListDTO;
import com.obletec.cmlearning.request.AutoTransformCMCallBack;
import com.obletec.cmlearning.request.CMRequestManager;

import java.util.ArrayList;

public class NoteListControl {

    protected static final String SORT_LATEST = "latest";
    protected static final String SORT_LIKENUM = "likeNum";
    /**
     * The page size sent as "limit". The fragment also uses it to decide whether to show the
     * loading footer.
     */
    protected static int LIMIT = 10;
    protected String sort;
    protected String onlyMe;
    protected String courseId;
    protected String lessonId;
    /**
     * The offset of the next page to request; a refresh resets it to 0, and it grows by LIMIT
     * after each handled response.
     */
    protected int start = 0;
    /**
     * The tag of the latest request; the callback compares each response's tag with it.
     */
    protected String tag = "";
    private NoteListListener noteListListener;
    /**
     * A counter added to the tag so two requests in the same millisecond still get different tags.
     */
    private int requestTimes = 0;
    protected void initData(String courseId,String lessonId) {
        this.sort = SORT_LATEST;
        this.onlyMe = "2";
        this.courseId = courseId;
        this.lessonId = lessonId;
    }

    protected AutoTransformCMCallBack autoTransformCMCallBack = new AutoTransformCMCallBack<LMSNoteListDTO>(LMSNoteListDTO.class) {
        @Override
        protected void onObjectResponse(LMSNoteListDTO objectResponse, Object tag) {
            super.onObjectResponse(objectResponse, tag);
            // This response belongs to an older request, e.g. one sent before the sort changed, so
            // it is ignored.
            if (!NoteListControl.this.tag.equals(tag)) {
                return;
            }
            if (NoteListControl.this.noteListListener != null) {
                ArrayList<LMSNoteDTO> data = objectResponse.getData();
                if (data == null) {
                    data = new ArrayList<LMSNoteDTO>();
                }
                // start == 0 means this response answers a refresh, so the listener replaces the
                // list instead of appending.
                if (start == 0) {
                    noteListListener.refresh(data);
                } else {
                    // More pages exist when total is larger than the loaded offset plus LIMIT,
                    // e.g. start 10 and total 25 gives 25 > 20, so true; total 20 gives false.
                    long total = Long.parseLong(objectResponse.getTotal());
                    if (total > start + LIMIT) {
                        noteListListener.loadMore(data, true);
                    } else {
                        noteListListener.loadMore(data, false);
                    }
                }
                // The offset advances only when a listener is set and the response is current.
                start = start + LIMIT;
            }
        }

        @Override
        protected void finallyExecute(Object tag) {
            super.finallyExecute(tag);
            if (!NoteListControl.this.tag.equals(tag)) {
                return;
            }
            if (NoteListControl.this.noteListListener != null) {
                // finallyExecute runs at the end of the request, so onResponse lets the UI stop
                // loading whether or not an object was parsed.
                noteListListener.onResponse();
            }
        }
    };

    /**
     *
     * @param loadMore false，刷新，true，加载更多
     */
    protected void queryNotes(boolean loadMore) {
        if (!loadMore) {
            start = 0;
        }
        // The tag joins counter, sort and time, e.g. 3, "latest" and 1500000000000 give
        // "3latest1500000000000".
        tag = requestTimes++ + sort + System.currentTimeMillis();
        if (noteListListener != null) {
            noteListListener.onRequesting();
        }
        if (TextUtils.isEmpty(lessonId)) {
            // An empty lessonId leaves out the lessonId parameter, so the query covers the whole
            // course.
            CMRequestManager.queryLessonNotes(autoTransformCMCallBack, tag, "courseId",
                    courseId, "sort", sort, "start", start + "", "limit", LIMIT + "", "onlyMe", onlyMe);
        } else {
            CMRequestManager.queryLessonNotes(autoTransformCMCallBack, tag, "courseId",
                    courseId, "lessonId", lessonId, "sort", sort, "start", start + "", "limit", LIMIT + "", "onlyMe", onlyMe);
        }
    }

    protected void queryNotesBySort(String sort){
        // Changing the sort, or the lesson below, always restarts from the first page.
        this.sort=sort;
        queryNotes(false);
    }

    protected void queryNotesByLessonId(String lessonId){
        this.lessonId = lessonId;
        queryNotes(false);
    }


    protected interface NoteListListener {

        void onRequesting();

        void onResponse();

        void refresh(ArrayList<LMSNoteDTO> noteList);

        void loadMore(ArrayList<LMSNoteDTO> noteList, boolean haveMore);

    }

    protected void setNoteListListener(NoteListListener noteListListener) {
        this.noteListListener = noteListListener;
    }

}
