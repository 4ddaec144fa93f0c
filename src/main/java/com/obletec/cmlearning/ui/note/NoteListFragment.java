/*
 * Shows the paged note list and keeps it in step with note events. setNoteListControl must be
 * called before onActivityCreated, which builds the adapter with that controller and runs the
 * first refresh. The controller's listener callbacks run on the UI thread through
 * runOnUiThreadWithStateCheck and update the data, the loading footer and the empty hint. The
 * EventBus registration lasts from onCreate to onDestroy. onEventMainThread applies notes that
 * were posted, removed, updated or re-liked straight to the adapter data, without a new query.
 */
package com.obletec.cmlearning.ui.note;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.LMSNoteDTO;
import com.obletec.cmlearning.event.NoteEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.zalsabex.xrecycleview.XRecyclerView;

public class NoteListFragment extends AbstractFragment {

    private ProgressBar mProgressBar;
    private XRecyclerView rcvNote;
    protected NoteListAdapter noteListAdapter;
    protected View intrEmptyNote;
    private NoteListControl noteListControl;
    private View gifEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // life.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_list, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rcvNote = (XRecyclerView) getView().findViewById(R.id.rcv_note);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rcvNote.setLayoutManager(linearLayoutManager);
        gifEmptyView = getView().findViewById(R.id.gif_emptyview);
        // noteListControl must already be set through setNoteListControl, or the adapter's
        // load-more has no controller.
        noteListAdapter = new NoteListAdapter(getActivity(), noteListControl);
        rcvNote.setAdapter(noteListAdapter);
        intrEmptyNote = getView().findViewById(R.id.tv_intr_empty_note);
        // The progress bar is made in code and serves as the endless footer, which the listener
        // adds or removes.
        mProgressBar = new ProgressBar(getActivity());
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // The first query is a refresh from offset 0.
        noteListControl.queryNotes(false);
    }

    public void onEventMainThread(NoteEvent noteEvent) {
        // 1: note posted, 3: note removed, 2: note updated, 4: like state changed
        if (noteEvent.action == 1) {
            LMSNoteDTO data = noteEvent.lmsPostNoteResponseDTO.getData();
            // When sorted by latest, a new note belongs at the top. Under the like sort it is
            // appended only while the list holds less than one page, e.g. with 7 items it goes in
            // at index 7, and with 10 or more it is left out.
            if (noteListControl.sort.equals(NoteListControl.SORT_LATEST)) {
                noteListAdapter.insert(0, data);
                intrEmptyNote.setVisibility(View.GONE);
            } else {
                if (noteListAdapter.getWrappedItemCount() < NoteListControl.LIMIT) {
                    int insertPosition = noteListAdapter.getWrappedItemCount();
                    noteListAdapter.insert(insertPosition, data);
                    intrEmptyNote.setVisibility(View.GONE);
                }
            }
        } else if (noteEvent.action == 3) {
            // Only the first note with a matching id is removed.
            for (int i = 0; i < noteListAdapter.getWrappedItemCount(); i++) {
                LMSNoteDTO item = noteListAdapter.getItem(i);
                if (item.getId().equals(noteEvent.noteId)) {
                    noteListAdapter.remove(i);
                    break;
                }
            }
        } else if (noteEvent.action == 2) {
            LMSNoteDTO data = noteEvent.lmsPostNoteResponseDTO.getData();
            for (int i = 0; i < noteListAdapter.getWrappedItemCount(); i++) {
                LMSNoteDTO item = noteListAdapter.getItem(i);
                if (item.getId().equals(data.getId())) {
                    // The updated note keeps the like flag of the listed copy, then moves to the
                    // top.
                    data.setLike(item.getLike());
                    noteListAdapter.remove(i);
                    break;
                }
            }
            // The updated note is inserted at the top whether or not a matching copy was found.
            noteListAdapter.insert(0, data);
        } else if (noteEvent.action == 4) {
            for (int i = 0; i < noteListAdapter.getWrappedItemCount(); i++) {
                LMSNoteDTO item = noteListAdapter.getItem(i);
                if (item.getId().equals(noteEvent.noteId)) {
                    // The count moves by one per event, e.g. "3" becomes "4" when prise is "true"
                    // and "2" otherwise.
                    item.setLike(noteEvent.prise);
                    if("true".equals(noteEvent.prise)){
                        item.setLikeNum(""+(Integer.parseInt(item.getLikeNum())+1));
                    }else{
                        item.setLikeNum(""+(Integer.parseInt(item.getLikeNum())-1));
                    }
                    noteListAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setNoteListControl(NoteListControl noteListControl) {
        this.noteListControl = noteListControl;
        this.noteListControl.setNoteListListener(new NoteListControl.NoteListListener() {

            @Override
            public void loadMore(final ArrayList<LMSNoteDTO> lmsNoteDTOs, final boolean haveMore) {
                // Any exception from posting to the UI thread is printed and swallowed, here and
                // in the callbacks below.
                try {
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            noteListAdapter.addData(lmsNoteDTOs);
                            // The footer stays only while more pages exist; it is added only when
                            // absent and removed only when present, so it never appears twice.
                            if (noteListAdapter.getEndlessView() != null && !haveMore) {
                                noteListAdapter.removeEndlessView();
                            } else if (haveMore && noteListAdapter.getEndlessView() == null) {
                                noteListAdapter.addEndlessView(rcvNote, mProgressBar, true);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void refresh(final ArrayList<LMSNoteDTO> lmsNoteDTOs) {
                try {
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            noteListAdapter.setData(lmsNoteDTOs);
                            // A refresh that returns a full page, e.g. 10 of LIMIT 10, suggests
                            // more data and adds the footer; a shorter page removes it.
                            if (lmsNoteDTOs.size() < NoteListControl.LIMIT
                                    && noteListAdapter.getEndlessView() != null) {
                                noteListAdapter.removeEndlessView();
                            } else if (lmsNoteDTOs.size() >= NoteListControl.LIMIT
                                    && noteListAdapter.getEndlessView() == null) {
                                noteListAdapter.addEndlessView(rcvNote, mProgressBar, true);
                            }
                        }
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onRequesting() {
                try {
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // Marks the adapter as loading so it does not ask for another page
                            // while this one is pending.
                            noteListAdapter.autoLoadingStart();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse() {
                try {
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // The empty hint shows only when the adapter has no items; the
                            // placeholder is hidden after the first response and the loading flag
                            // is cleared.
                            refreshEmptyView();
                            gifEmptyView.setVisibility(View.GONE);
                            noteListAdapter.autoLoadingFinish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void refreshEmptyView() {
                if (noteListAdapter.getItemCount() == 0) {
                    intrEmptyNote.setVisibility(View.VISIBLE);
                } else {
                    intrEmptyNote.setVisibility(View.GONE);
                }
            }
        });
    }
}
