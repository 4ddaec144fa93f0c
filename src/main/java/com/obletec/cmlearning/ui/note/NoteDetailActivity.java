/*
 * Shows one note passed in as a serialized extra. refreshUI fills the header views (owner avatar,
 * author with creation time, lesson title, like count) from the note. The note's HTML content is
 * sanitized, restyled and loaded into the web view. Taps on the like control send like or unlike
 * requests; on success they change the like flag and count on the shared note object, redraw the
 * header and post a note event. Only the owner gets a more button, whose dialog toggles the note's
 * status or deletes it, again updating the same note object and posting events.
 */
package com.obletec.cmlearning.ui.note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.LMSNoteDTO;
import com.obletec.cmlearning.bean.LMSPostNoteResponseDTO;
import com.obletec.cmlearning.bean.LMSUserDTO;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.event.NoteEvent;
import com.obletec.cmlearning.request.AutoTransformCMCallBack;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMWebView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class NoteDetailActivity extends AbstractActivity implements View.OnClickListener {
    /**
     * Intent extra key written by showActivity and read back in onCreate; both sides must use this
     * same key.
     */
    private static final String LMS_NOTE_DTO = "lms_note_dto";

    /**
     * The note being shown. Like and status changes are written into this object in place, and
     * refreshUI redraws the header from it.
     */
    private LMSNoteDTO lmsNoteDTO;

    private View back;

    private CMWebView mCMWebView;

    private ImageView avatar;
    private TextView title;
    private TextView author;
    private TextView prise;
    /**
     * refreshUI makes this visible and attaches the click listener only when the note's owner has
     * the current user's id; nothing here hides it again.
     */
    private View more;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        // Reads back the note stored by showActivity. Everything below dereferences it, so the
        // extra must be present.
        lmsNoteDTO = (LMSNoteDTO) getIntent().getSerializableExtra(LMS_NOTE_DTO);

        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        avatar = (ImageView) findViewById(R.id.iv_avatar);

        title = (TextView) findViewById(R.id.tv_note_title);
        author = (TextView) findViewById(R.id.tv_author);

        prise = (TextView) findViewById(R.id.tv_prise);
        prise.setOnClickListener(this);

        more = findViewById(R.id.btn_more);

        // Fills the header from the note; it reads the views looked up above, so it must come
        // after them.
        refreshUI();

        mCMWebView = (CMWebView) findViewById(R.id.webview);
        mCMWebView.setContext(mContext, mCMWebView);
        mCMWebView.getSettings().setDefaultTextEncodingName("UTF-8");


        // Jsoup.clean keeps only tags and attributes on the relaxed whitelist. parseBodyFragment
        // then places the result in the body of a full document, which supplies the head the next
        // lines append to.
        Document document = Jsoup.parseBodyFragment(Jsoup.clean(lmsNoteDTO.getContent(), Whitelist.relaxed()));
        // Images are capped at the view's width and long words in paragraphs wrap, so content does
        // not scroll sideways. The viewport tag sizes the page to the device and turns off pinch
        // zoom.
        document.head().append("<style>img{max-width:100%;} p{word-wrap:break-word;}</style>");
        document.head().append("<meta name=\"viewport\" content=\"user-scalable=no, width=device-width\" />");

        Elements elements = document.select("img");
        // Each image is wrapped in an empty anchor whose href is a custom-scheme photo-page
        // address carrying the image's src unchanged, so a tap on an image follows that address;
        // for src "a.png" the href ends in "src=a.png".
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String src = element.attr("src");
            element.wrap("<a></a>");
            element.parent().attr("href", "miguxue://view_page?page=photo&&src=" + src);
        }
        // With a null base URL the page loads as about:blank, so only absolute image sources
        // resolve; the data is declared UTF-8 to match the default encoding set above.
        mCMWebView.loadDataWithBaseURL(null, document.html(), "text/html", "UTF-8", null);
    }

    /**
     * Builds the owner's menu from the note's current status, which must be non-null. Status "1"
     * offers the cancel_open_note string, any other value offers open_note, and delete is always
     * second. The listener matches the tapped item by label text, not index, so the three strings
     * must stay distinct.
     */
    private void showActionDialog() {
        List<String> actions = new ArrayList<String>();
        if (lmsNoteDTO.getStatus().equals("1")) {
            actions.add(UIUtils.getString(R.string.cancel_open_note));
        } else {
            actions.add(UIUtils.getString(R.string.open_note));
        }
        actions.add(UIUtils.getString(R.string.delete));
        String[] items = new String[actions.size()];
        actions.toArray(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete asks for confirmation before any request is sent.
                if (UIUtils.getString(R.string.delete).equals(items[which])) {
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(mContext);
                    confirmBuilder.setMessage(R.string.delete_confirm);
                    // The positive slot carries the cancel label and only closes the dialog; the
                    // negative slot carries the confirm label and is the one that sends the delete
                    // request.
                    confirmBuilder.setPositiveButton(R.string.cancel, null);
                    confirmBuilder.setNegativeButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    showProgressDialog(R.string.deleting);
                                    CMRequestManager.deleteNote(lmsNoteDTO.getId(),
                                            new AutoTransformCMCallBack<Result>(Result.class) {
                                                @Override
                                                protected void onObjectResponse(Result objectResponse, Object tag) {
                                                    super.onObjectResponse(objectResponse, tag);
                                                    // Only a result code of "200" counts as deleted. The
                                                    // event carries the note id so other screens can
                                                    // drop it, then this screen closes.
                                                    if (objectResponse.getResultInfo().getResultCode().equals("200")) {
                                                        NoteEvent.postDeleteNoteEvent(lmsNoteDTO.getId());
                                                        dismissProgressDialog();
                                                        finish();
                                                    }
                                                }

                                                @Override
                                                protected void finallyExecute(Object tag) {
                                                    super.finallyExecute(tag);
                                                    dismissProgressDialog();
                                                }
                                            });
                                }
                            });
                    confirmBuilder.show();
                } else if (UIUtils.getString(R.string.cancel_open_note).equals(items[which])) {
                    // The update carries status "0" together with the note's unchanged content.
                    RequestBody requestBody = new FormEncodingBuilder()
                            .add("status", "0")
                            .add("content", lmsNoteDTO.getContent())
                            .build();
                    showProgressDialog(R.string.updating);
                    CMRequestManager.updateNote(new AutoTransformCMCallBack<LMSPostNoteResponseDTO>(LMSPostNoteResponseDTO.class) {
                        @Override
                        protected void onObjectResponse(LMSPostNoteResponseDTO objectResponse, Object tag) {
                            super.onObjectResponse(objectResponse, tag);
                            if (objectResponse.getResultInfo().getResultCode().equals("200")) {
                                // Stores the new status locally so the next dialog offers
                                // open_note instead; the event hands the server's response to
                                // listeners.
                                lmsNoteDTO.setStatus("0");
                                NoteEvent.postUpdateNoteEvent(objectResponse);
                            }
                        }

                        @Override
                        protected void finallyExecute(Object tag) {
                            super.finallyExecute(tag);
                            dismissProgressDialog();
                        }
                    }, lmsNoteDTO.getId(), requestBody);
                } else if (UIUtils.getString(R.string.open_note).equals(items[which])) {
                    // Same as the branch above but with status "1"; on success the next dialog
                    // offers cancel_open_note.
                    RequestBody requestBody = new FormEncodingBuilder()
                            .add("status", "1")
                            .add("content", lmsNoteDTO.getContent())
                            .build();
                    showProgressDialog(R.string.updating);
                    CMRequestManager.updateNote(new AutoTransformCMCallBack<LMSPostNoteResponseDTO>(LMSPostNoteResponseDTO.class) {
                        @Override
                        protected void onObjectResponse(LMSPostNoteResponseDTO objectResponse, Object tag) {
                            super.onObjectResponse(objectResponse, tag);
                            if (objectResponse.getResultInfo().getResultCode().equals("200")) {
                                lmsNoteDTO.setStatus("1");
                                NoteEvent.postUpdateNoteEvent(objectResponse);
                            }
                        }

                        @Override
                        protected void finallyExecute(Object tag) {
                            super.finallyExecute(tag);
                            dismissProgressDialog();
                        }
                    }, lmsNoteDTO.getId(), requestBody);
                }
            }
        };
        builder.setItems(items, listener);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares the clicked view against the stored fields by identity.
        if (v == back) {
            finish();
        } else if (v == more) {
            showActionDialog();
        } else if (v == prise) {
            // A like flag of exactly "true" means liked and sends unlike. Null, empty, "false" or
            // any other value sends like.
            if (lmsNoteDTO.getLike() != null && lmsNoteDTO.getLike().equals("true")) {
                CMRequestManager.unlikeNote(lmsNoteDTO.getId(),
                        new AutoTransformCMCallBack<Result>(Result.class) {
                            @Override
                            protected void onObjectResponse(Result objectResponse,
                                                            Object tag) {
                                super.onObjectResponse(objectResponse, tag);
                                if (objectResponse.getResultInfo()
                                        .isResultOK()) {
                                    // The local change is posted through
                                    // runOnUiThreadWithStateCheck so the views are touched on the
                                    // UI thread.
                                    runOnUiThreadWithStateCheck(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Re-checks the flag before changing it, so a response
                                            // arriving after the flag is already "false" does not
                                            // lower the count twice. For example, flag "true" with
                                            // likeNum "5" becomes "false" and "4". likeNum must
                                            // parse as an integer.
                                            if (lmsNoteDTO.getLike()
                                                    .equals("true")) {
                                                lmsNoteDTO.setLike("false");
                                                lmsNoteDTO
                                                        .setLikeNum(""
                                                                + (Integer.parseInt(lmsNoteDTO
                                                                .getLikeNum()) - 1));
                                                refreshUI();
                                                NoteEvent.postPriseEvent(lmsNoteDTO.getId(), "false");
                                            }
                                        }
                                    });

                                }
                            }

                        });
            } else {
                CMRequestManager.likeNote(lmsNoteDTO.getId(),
                        new AutoTransformCMCallBack<Result>(Result.class) {
                            @Override
                            protected void onObjectResponse(Result objectResponse,
                                                            Object tag) {
                                super.onObjectResponse(objectResponse, tag);
                                if (objectResponse.getResultInfo()
                                        .isResultOK()) {
                                    runOnUiThreadWithStateCheck(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Same guard for like: only a null, empty or "false"
                                            // flag is flipped, so "3" becomes "4" once. The event
                                            // reports the new liked state for this note id.
                                            if (TextUtils.isEmpty(lmsNoteDTO
                                                    .getLike())
                                                    || lmsNoteDTO
                                                    .getLike()
                                                    .equals("false")) {
                                                lmsNoteDTO.setLike("true");
                                                lmsNoteDTO
                                                        .setLikeNum(""
                                                                + (Integer.parseInt(lmsNoteDTO
                                                                .getLikeNum()) + 1));
                                                refreshUI();
                                                NoteEvent.postPriseEvent(lmsNoteDTO.getId(), "true");
                                            }
                                        }
                                    });

                                }
                            }
                        });
            }

        }
    }

    /**
     * Redraws the header from lmsNoteDTO; called once in onCreate and again after each successful
     * like or unlike.
     */
    private void refreshUI() {

        LMSUserDTO user = lmsNoteDTO.getOwner();
        if (user != null) {
            CMImageLoadUtil.displayTeacherAvatar(user.getAvatar(), avatar);
            // createdTime is read as seconds and multiplied by 1000 because Date takes
            // milliseconds, so "60" becomes 60000 ms. It must parse as a long.
            author.setText(user.getName() + " | "
                    + DateFormatUtil.mFormat3.format(new Date(Long.parseLong(lmsNoteDTO.getCreatedTime()) * 1000)));

            // Compares the owner's id with the logged-in user from UserManager; a match shows the
            // more button and wires its click.
            if (user.getUserId().equals(UserManager.getInstance().getUser().getUserId())){
                more.setVisibility(View.VISIBLE);
                more.setOnClickListener(this);
            }
        } else {
            avatar.setImageResource(R.drawable.ic_default_avatar);
            // Without an owner, the default avatar and a fixed placeholder author name are shown,
            // still followed by the creation time.
            author.setText("未知 | "
                    + DateFormatUtil.mFormat3.format(new Date(Long.parseLong(lmsNoteDTO.getCreatedTime()) * 1000)));
        }
        title.setText(lmsNoteDTO.getLessonTitle());
        prise.setText(" " + lmsNoteDTO.getLikeNum());
        // Selected state mirrors the like flag with the same "true" test onClick uses, so the
        // control's look and the next tap's action agree.
        if (lmsNoteDTO.getLike() != null && lmsNoteDTO.getLike().equals("true")) {
            prise.setSelected(true);
        } else {
            prise.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view once the activity is torn down.
        mCMWebView.destroy();
    }

    /**
     * Entry point for other screens. The note goes into the intent as a Serializable extra under
     * LMS_NOTE_DTO.
     */
    public static void showActivity(Context context, LMSNoteDTO lmsNoteDTO) {
        Intent intent = new Intent(context, NoteDetailActivity.class);
        intent.putExtra(LMS_NOTE_DTO, lmsNoteDTO);
        context.startActivity(intent);
    }
}
