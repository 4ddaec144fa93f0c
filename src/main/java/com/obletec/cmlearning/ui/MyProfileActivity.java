/*
 * Shows the signed-in user's account number, nickname, avatar and gender, and lets the user edit
 * them. initUser copies the fields of the UserManager user into the views. The click listener
 * sends row taps to a dialog, the image picker or the password screen. Gender and nickname edits
 * are written straight into the TextViews, and updateUser then reads those TextViews back to build
 * its request, so every failing path calls initUser to restore them from the stored user. Avatar
 * changes go from a picker result to a square crop to an upload, all in onActivityResult.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.event.ProfileModifyEvent;
import com.obletec.cmlearning.event.RefreshUserInfoEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.login.ModifyPasswordActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.ImagePicker;
import com.obletec.cmlearning.util.UIUtils;
import com.soundcloud.android.crop.Crop;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * A subclass of AbstractActivity, which supplies the mContext, showProgressDialog,
 * dismissProgressDialog and runOnUiThreadWithStateCheck members used below.
 */
public class MyProfileActivity extends AbstractActivity {
    ImageButton mIbtnBack;

    TextView mTvAccount;
        LinearLayout mLlytNickname;
    TextView mTvNickname;
    LinearLayout mLlytAvatar;
    ImageView mIvAvatar;
    LinearLayout mLlytGender;
    TextView mTvGender;
    private LinearLayout mLLytPasswordSetting;

    /**
     * Starts the screen with no extras, since every value shown is read from UserManager.
     */
    public static void showMyProfileActivity(Activity context) {
        Intent intent = new Intent(context, MyProfileActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // initUI must run before initUser, because initUser writes into the view fields that
        // initUI looks up; in the other order those fields would still be null.
        initUI();
        initUser();
    }

    /**
     * Maps sex id "1" to male and "2" to female; any other value, null included, shows the secret
     * label, so the "-1" that updateUser stores also shows secret.
     */
    private void initUser() {
        mTvAccount.setText(UserManager.getInstance().getUser().getMsisdn());
        mTvNickname.setText(UserManager.getInstance().getUser().getNickname());
        CMImageLoadUtil.displayAvatar(UserManager.getInstance().getUser(), mIvAvatar);
        if("1".equals(UserManager.getInstance().getUser().getSexId())) {
            mTvGender.setText(R.string.gender_male);
        } else if("2".equals(UserManager.getInstance().getUser().getSexId())) {
            mTvGender.setText(R.string.gender_female);
        } else {
            mTvGender.setText(R.string.gender_secret);
        }
    }

    private void initUI() {
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mTvNickname = (TextView) findViewById(R.id.tv_nickname);
        mLlytNickname = (LinearLayout) findViewById(R.id.llyt_nickname);
        mLlytNickname.setOnClickListener(mOnClickListener);

        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mLlytAvatar = (LinearLayout) findViewById(R.id.llyt_avatar);
        mLlytAvatar.setOnClickListener(mOnClickListener);

        mTvGender = (TextView) findViewById(R.id.tv_gender);
        mLlytGender = (LinearLayout) findViewById(R.id.llyt_gender);
        mLlytGender.setOnClickListener(mOnClickListener);

        mTvAccount = (TextView) findViewById(R.id.tv_account);

        mLLytPasswordSetting = (LinearLayout) findViewById(R.id.llyt_password_setting);
        mLLytPasswordSetting.setOnClickListener(mOnClickListener);
    }

    /**
     * One listener serves every clickable row and dispatches by comparing identity with the fields
     * set in initUI, so a view that is not assigned there does nothing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mIbtnBack) {
                finish();
            } else if(v == mLlytAvatar) {
                ImagePicker.pick(mContext,1);
            } else if(v == mLlytGender) {
                showGenderDialog();
            } else if(v == mLlytNickname) {
                showNicknameDialog();
            } else if (v == mLLytPasswordSetting) {
                ModifyPasswordActivity.showModifyPasswordActivity(mContext);
            }
        }
    };

    /**
     * Item order must match the which checks below: 0 is male, 1 is female, 2 is secret. The
     * choice is written only to mTvGender, and updateUser maps that label text back to an id.
     */
    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(new String[]{getString(R.string.gender_male), getString(R.string.gender_female), getString(R.string.gender_secret)},
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0) {
                            mTvGender.setText(R.string.gender_male);
                        } else if(which == 1) {
                            mTvGender.setText(R.string.gender_female);
                        } else if(which == 2) {
                            mTvGender.setText(R.string.gender_secret);
                        }
                        // Runs on every pick, even when the same gender is chosen again, so each
                        // pick sends a request.
                        updateUser();
                    }
                });
        builder.show();
    }

    /**
     * The LengthFilter caps input at 15 characters; the only other check is updateUser rejecting
     * an empty nickname. Cancel has a null listener and leaves everything unchanged.
     */
    private void showNicknameDialog() {
        final EditText editText = new EditText(mContext);
        editText.setText(UserManager.getInstance().getUser().getNickname());
        // Puts the cursor after the prefilled nickname.
        editText.setSelection(editText.getText().length());
        editText.setHint("2-15位汉字+字母+数字组合");
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请填写昵称");
        builder.setView(editText);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // The view changes before the request is sent; if the request fails, updateUser
                // puts it back through initUser.
                mTvNickname.setText(editText.getText().toString());
                updateUser();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Takes both values from the TextViews rather than from the user object, so nickname and
     * gender are always sent together, even when only one changed. The cached user is changed only
     * in onResult, after the server accepts the update.
     */
    private void updateUser() {
        final String nickname = mTvNickname.getText().toString();
        // With an empty nickname it shows an error, reverts both views from the stored user and
        // sends nothing.
        if(TextUtils.isEmpty(nickname)) {
            UIUtils.showLongToast(R.string.nickname_error);
            initUser();
            return;
        }
        // Turns the label text into an id: the male label gives "1", the female label "2", and
        // anything else, the secret label included, keeps "-1". This works only while the view
        // text exactly equals the string resources.
        String sexId = "-1";
        if(getString(R.string.gender_male).equals(mTvGender.getText().toString())) {
            sexId = "1";
        } else if(getString(R.string.gender_female).equals(mTvGender.getText().toString())) {
            sexId = "2";
        }
        showProgressDialog(R.string.modifying_profile);
        // A final copy, so the anonymous callback can read the id it stores.
        final String finalSexId = sexId;
        CMRequestManager.updateUser(nickname, sexId, new CMRequestManager.CMCommonCallback(){
            @Override
            public void onResult() {
                dismissProgressDialog();
                // The cached user is updated only here, then ProfileModifyEvent is posted for
                // EventBus subscribers.
                UserManager.getInstance().getUser().setNickname(nickname);
                UserManager.getInstance().getUser().setSexId(finalSexId);
                ProfileModifyEvent event = new ProfileModifyEvent();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                UIUtils.showLongToast(resultInfo.getResultMsg());
                dismissProgressDialog();
                // Restores both views from the unchanged stored user; the view work goes through
                // runOnUiThreadWithStateCheck.
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        initUser();
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // Keeps the base callback's failure handling before closing the dialog and
                // reverting the views.
                super.onFailure(request, e);
                dismissProgressDialog();
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        initUser();
                    }
                });
            }
        });
    }

    /**
     * Crop target in the cache directory; its fixed name means each crop overwrites the previous
     * file.
     */
    File mTmpAvatar;
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result under request code 10000 carries a serializable "chosen" list of file paths,
        // and each path is started as a square crop that writes to mTmpAvatar.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            List<String> chosen = (List<String>) data.getSerializableExtra("chosen");
            for (String s : chosen) {
                Uri source = Uri.fromFile(new File(s));
                mTmpAvatar = new File(getCacheDir(), "tmp_avatar.jpg");
                Crop.of(source, Uri.fromFile(mTmpAvatar)).asSquare().start(mContext);
            }
        } else if (requestCode == 6709 && resultCode == RESULT_OK) {
            // A result under code 6709 is read through Crop.getOutput, and that file path is
            // uploaded as the new avatar.
            showProgressDialog(R.string.modifying_profile);
            CMRequestManager.uploadAvatar(Crop.getOutput(data).getPath(), new CMRequestManager.CMCommonCallback() {
                @Override
                public void onResult() {
                    // On success it posts RefreshUserInfoEvent instead of updating the cached user
                    // here.
                    RefreshUserInfoEvent event = new RefreshUserInfoEvent();
                    EventBus.getDefault().post(event);
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first forces a reload, because ImageView ignores a URI
                            // equal to the one it already shows, and the crop always writes to the
                            // same file.
                            mIvAvatar.setImageURI(null);
                            mIvAvatar.setImageURI(Crop.getOutput(data));
                        }
                    });
                    dismissProgressDialog();
                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                    UIUtils.showLongToast(resultInfo.getResultMsg());
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    super.onFailure(request, e);
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
