/*
 * Announces note changes on the default EventBus with one event type for four actions. Each static
 * poster builds a fresh event, sets action to its code and fills only the fields that action
 * needs: the response DTO for post and update, the note id for delete, and the note id plus the
 * prise string for prise. Fields an action leaves unset stay null, so subscribers read them
 * according to action.
 */
package com.obletec.cmlearning.event;

import com.obletec.cmlearning.bean.LMSPostNoteResponseDTO;

import de.greenrobot.event.EventBus;

/**
 * 笔记事件变量
 */
public class NoteEvent {
    public static final int POST_NOTE = 1;
    public static final int UPDATE_NOTE = 2;
    public static final int DELETE_NOTE = 3;
    public static final int PRISE_NOTE = 4;
    public LMSPostNoteResponseDTO lmsPostNoteResponseDTO;
    public String noteId;
    public int action;
    public String prise;

    public static void postPostNoteEvent(LMSPostNoteResponseDTO lmsPostNoteResponseDTO){
        NoteEvent noteEvent = new NoteEvent();
        noteEvent.action = NoteEvent.POST_NOTE;
        noteEvent.lmsPostNoteResponseDTO = lmsPostNoteResponseDTO;
        EventBus.getDefault().post(noteEvent);
    }

    public static void postUpdateNoteEvent(LMSPostNoteResponseDTO lmsPostNoteResponseDTO){
        NoteEvent noteEvent = new NoteEvent();
        noteEvent.action = NoteEvent.UPDATE_NOTE;
        noteEvent.lmsPostNoteResponseDTO = lmsPostNoteResponseDTO;
        EventBus.getDefault().post(noteEvent);
    }

    public static void postDeleteNoteEvent(String noteId){
        NoteEvent noteEvent = new NoteEvent();
        noteEvent.action = NoteEvent.DELETE_NOTE;
        noteEvent.noteId = noteId;
        EventBus.getDefault().post(noteEvent);
    }

    public static void postPriseEvent(String noteId, String isPrised){
        NoteEvent noteEvent = new NoteEvent();
        noteEvent.action = NoteEvent.PRISE_NOTE;
        // isPrised is stored as given, with no parsing or check of its text.
        noteEvent.prise = isPrised;
        noteEvent.noteId = noteId;
        EventBus.getDefault().post(noteEvent);
    }
}
