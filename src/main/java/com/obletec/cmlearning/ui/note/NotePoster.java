/*
 * Posts a new note. The text is wrapped in a <p> inside a jsoup body, and any pictures are
 * uploaded first, adding one <p><img src></p> per returned URL. Then the body's HTML is sent as a
 * form along with the course, lesson and status. The listener hears of success or failure, and a
 * successful post also fires a NoteEvent that the note lists use to insert the note. Tags built
 * from the course and lesson ids let cancelPost stop either stage.
 */
package com.obletec.cmlearning.ui.note;

import com.obletec.cmlearning.bean.LMSNoteImageDTO;
import com.obletec.cmlearning.bean.LMSNoteImagesDTO;
import com.obletec.cmlearning.bean.LMSPostNoteResponseDTO;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.event.NoteEvent;
import com.obletec.cmlearning.request.AutoTransformCMCallBack;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.OkHttpUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class NotePoster {

    private String courseId;
    private String lessonId;
    /**
     * The shell document whose body collects the note's HTML, first the text, then the images.
     */
    private Document shell;
    private Element body;
    private String status;
    private ArrayList<Pic> picList;
    private final String postPicTag;
    private final String postNoteTag;

    public NotePoster(String courseId, String lessonId, String content,
                      String status, ArrayList<Pic> picList) {
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.status = status;
        this.picList = picList;

        // Posters for the same course and lesson share these tags, so cancelling one cancels
        // requests tagged the same way.
        postPicTag = "post note pics:" + courseId + ":" + lessonId;
        postNoteTag = "post note:" + courseId + ":" + lessonId;

        shell = Document.createShell("");
        body = shell.body();
        Element child = body.appendElement("p");
        // text() stores the content as plain text, so jsoup escapes any markup in it when the HTML
        // is written.
        child.text(content);
    }

    public void post(final NotePosterListener notePosterListener) {
        // A null or empty picture list skips the upload and posts the note at once.
        if (picList != null && picList.size() > 0) {
            CMRequestManager.postNoteImage(picList,
                    new AutoTransformCMCallBack<LMSNoteImagesDTO>(LMSNoteImagesDTO.class) {
                        @Override
                        protected void onObjectResponse(LMSNoteImagesDTO objectResponse, Object tag) {
                            super.onObjectResponse(objectResponse, tag);
                            ArrayList<LMSNoteImageDTO> lmsNoteImages = objectResponse.getData();
                            // Images are added in the order the response lists them, each in its
                            // own paragraph after the text.
                            for (int i = 0; i < lmsNoteImages.size(); i++) {
                                LMSNoteImageDTO lmsNoteImageDTO = lmsNoteImages.get(i);
                                Element pElement = body.appendElement("p");
                                Element child = pElement.appendElement("img");
                                child.attr("src", lmsNoteImageDTO.getUrl());
                            }
                            // The note is posted only after the upload succeeds; an upload failure
                            // calls onFailed and no note is sent.
                            postLMSPostNoteDTO(notePosterListener);
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            super.onFailure(request, e);
                            notePosterListener.onFailed();
                        }
                    }, postPicTag);
        } else {
            postLMSPostNoteDTO(notePosterListener);
        }
    }

    private void postLMSPostNoteDTO(final NotePosterListener notePosterListener) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // This local body is the form, which hides the field; this.body is the HTML element whose
        // markup goes into "content".
        RequestBody body = formEncodingBuilder.add("courseId", courseId)
                .add("lessonId", lessonId)
                .add("content", this.body.html())
                .add("status", status)
                .build();
        CMRequestManager.postNote(new AutoTransformCMCallBack<LMSPostNoteResponseDTO>(LMSPostNoteResponseDTO.class) {
            @Override
            protected void onObjectResponse(LMSPostNoteResponseDTO objectResponse, Object tag) {
                super.onObjectResponse(objectResponse, tag);
                Result.ResultInfo resultInfo = objectResponse.getResultInfo();
                // Success is recognised only by result code "200"; any other code shows the server
                // message and reports failure to the listener.
                if (resultInfo.getResultCode().equals("200")) {
                    notePosterListener.onSuccess();
                    // The event is posted after onSuccess so open note lists can add the new note.
                    NoteEvent.postPostNoteEvent(objectResponse);
                } else {
                    UIUtils.showShortToast(resultInfo.getResultMsg());
                    notePosterListener.onFailed();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                notePosterListener.onFailed();
            }
        }, postNoteTag, body);
    }

    public void cancelPost() {
        // Both tags are cancelled, since it is unknown which stage is running.
        OkHttpUtil.cancel(postPicTag);
        OkHttpUtil.cancel(postNoteTag);
    }

    public interface NotePosterListener {
        void onSuccess();

        void onFailed();
    }

}
