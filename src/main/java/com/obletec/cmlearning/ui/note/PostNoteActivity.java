/*
 * Lets the user write a note, attach images and toggle sharing, then sends it for a course and
 * lesson through NotePoster. The image grid's adapter starts with a placeholder entry whose id is
 * "add". onActivityResult appends the chosen images and drops that placeholder once the adapter is
 * full, and sending strips it from the front of the list before the pictures go to NotePoster.
 * While a post runs, a progress dialog with a cancel button can stop it. Leaving with unsent text
 * or images asks for confirmation first.
 */
package com.obletec.cmlearning.ui.note;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.ui.ChooseImageAdapter;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * <p>
 * Title: PostNoteActivity
 * </p>
 * <p>
 * <p>
 * Description: 发笔记页面
 */
public class PostNoteActivity extends AbstractActivity implements
        View.OnClickListener {

    private static final String COURSEID = "courseId";
    private static final String LESSONID = "lessonId";
    private ImageButton mIbtnBack;
    private EditText mEtContent;
    private TextView mTvCount;
    private ExpandGridView mGvImage;
    private ChooseImageAdapter mChooseImageAdapter;
    private Button mBtnSend;
    private View share;
    /**
     * 课程id
     */
    private String courseId;
    /**
     * 课时id
     */
    private String lessonId;
    /**
     * The post in flight, kept so that a new send or the dialog's cancel button can stop it.
     */
    private NotePoster notePoster;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_note);
        courseId = getIntent().getStringExtra(COURSEID);
        lessonId = getIntent().getStringExtra(LESSONID);
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mGvImage = (ExpandGridView) findViewById(R.id.gv_image);
        mChooseImageAdapter = new ChooseImageAdapter(mContext);
        mGvImage.setAdapter(mChooseImageAdapter);
        mGvImage.setOnItemClickListener(mChooseImageAdapter);
        // Placeholder cell that the grid shows for adding images; other code recognises it only by
        // the id "add".
        Pic pic = new Pic();
        pic.setId("add");
        mChooseImageAdapter.addPic(pic);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        share = findViewById(R.id.tv_share);
        // Sharing is on by default; its selected state is sent as "1" or "0".
        share.setSelected(true);
        share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mIbtnBack) {
            onBackPressed();
        } else if (v == mBtnSend) {
            String content = mEtContent.getText().toString();
            if (TextUtils.isEmpty(content)) {
                UIUtils.showLongToast(R.string.say_more);
            } else {
                // The dialog cannot be dismissed by back, but the override below gives it a cancel
                // button.
                showProgressDialog(R.string.upload_note, false);
                // A post still tracked from an earlier send is cancelled before a new one replaces
                // it.
                if (notePoster != null) {
                    notePoster.cancelPost();
                }
                ArrayList<Pic> pics = (ArrayList<Pic>) mChooseImageAdapter
                        .getPics();
                // The placeholder is removed only when it sits at index 0, so NotePoster receives
                // just the chosen images.
                if (pics != null && pics.size() > 0
                        && "add".equals(pics.get(0).getId()))
                    pics.remove(0);
                notePoster = new NotePoster(courseId, lessonId, content,
                        share.isSelected() ? "1" : "0", pics);
                notePoster.post(new NotePoster.NotePosterListener() {

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        finish();
                    }

                    @Override
                    public void onFailed() {
                        dismissProgressDialog();
                    }
                });
            }
        } else if (v == share) {
            share.setSelected(!share.isSelected());
        }
    }

    /**
     * The dialog object is reused across calls; setting the button each time rebinds its listener
     * to cancel the current notePoster before dismissing.
     */
    @Override
    protected void showProgressDialog(final String message, final boolean cancelable) {
        runOnUiThreadWithStateCheck(new Runnable() {
            @Override
            public void run() {
                if (null == mProgressDialog) {
                    mProgressDialog = new ProgressDialog(mContext);
                }
                mProgressDialog.setMessage(message);
                mProgressDialog.setCancelable(cancelable);
                mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (notePoster != null) {
                            notePoster.cancelPost();
                        }
                        dismissProgressDialog();
                    }
                });

                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A size of at most 1 counts the lone "add" placeholder as no images, so the screen closes
        // at once only when the text is empty too.
        if (TextUtils.isEmpty(mEtContent.getText())
                && mChooseImageAdapter.getPics().size() <= 1)
            super.onBackPressed();
        else {
            showAbortDialog();
        }
    }

    private void showAbortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_abort_post_note);
        // The button labelled cancel has no listener and so only closes the dialog; the one
        // labelled confirm discards the note by finishing.
        builder.setPositiveButton(R.string.cancel, null);
        builder.setNegativeButton(R.string.confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 10000: image chooser request
        if (requestCode == 10000
                && resultCode == RESULT_OK) {
            @SuppressWarnings("unchecked")
            List<String> paths = (List<String>) data.getSerializableExtra("chosen");
            // Each chosen path gets a random UUID as id, so it cannot match the "add"
            // placeholder's id.
            for (String path : paths) {
                Pic pic = new Pic();
                pic.setUrl(path);
                pic.setId(UUID.randomUUID().toString());
                // Once the adapter's count equals its maximum, the placeholder is deleted before
                // the new picture goes in, so its slot is taken by that picture and the add cell
                // disappears.
                if (mChooseImageAdapter.getCount() == mChooseImageAdapter
                        .getMaxPicCount())
                    mChooseImageAdapter.deletePic("add");
                mChooseImageAdapter.addPic(pic);
            }
        }
    }

    /**
     * Entry point used by NotesFilterActivity; the course and lesson ids travel as string extras
     * under the keys above.
     */
    public static void showActivity(Context context, String courseId,
                                    String lessonId) {
        Intent intent = new Intent(context, PostNoteActivity.class);
        intent.putExtra(COURSEID, courseId);
        intent.putExtra(LESSONID, lessonId);
        context.startActivity(intent);
    }

}
