/*
 * Shows the signed-in user's profile (avatar, nickname, bound phone, email and password status)
 * and sends each row to the screen that edits it. On creation it queries the account through
 * AuthnHelper. The callback stores the reply in fields and posts a message to ActivityHandler,
 * which refreshes the views. Avatar changes run as a chain of activity results: prepareAvatarFile
 * creates the capture and crop targets, the camera or album result feeds startCrop, and the crop
 * result is uploaded, with handleUploadResult turning the reply into handler messages. Nickname
 * and password results update their rows in place, while a new phone number triggers the logout
 * callback and a return to the login screen.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.view.CircleImageView;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.io.File;
import java.lang.ref.WeakReference;

import pay.core.AvatarChangeDialog;
import pay.core.AvatarLoadTask;
import pay.core.DensityUtil;
import pay.core.ReminderDialog;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;
import pay.core.StringUtil;
import pay.core.ToastHelper;

import org.json.JSONObject;

/**
 * Relies on activityContext, appId, appKey, showLoadingDialog and dismissLoadingDialog inherited
 * from SsoBaseActivity, and overrides its onClick.
 */
public class UserManageActivity extends SsoBaseActivity {
    // sdk自定义控件：个人信息管理页面标题
    private TitleBar titleBar;

    // 头像显示区域的RelativeLayout
    public RelativeLayout avatarLayout;

    // sdk自定义控件：用户头像
    private CircleImageView portraitImage;

    // 昵称区域的RelativeLayout
    private RelativeLayout nickNameLayout;

    // 登陆用户昵称
    private TextView nickNameText;

    // 绑定手机号区域RelativeLayou
    private RelativeLayout phoneLayout;

    // 绑定手机号码
    private TextView phoneText;

    // 绑定邮箱区域RelativeLayout
    private RelativeLayout emailLayout;

    // 绑定邮箱号
    private TextView emailText;

    // 修改密码区域
    private RelativeLayout passwordLayout;

    // 密码设置状态
    private TextView passwordText;

    // 头像布局 右边的箭头
    private ImageView portraitArrow;

    // 昵称布局 右边的箭头
    private ImageView nickNameArrow;

    // 绑定手机号布局 右边的箭头
    private ImageView phoneArrow;

    // 绑定邮箱布局 右边的箭头
    private ImageView emailArrow;

    // 修改密码布局 右边的箭头
    private ImageView passwordArrow;

    /**
     * Profile values written by the query callback in onCreate and read by updateUserInfoViews and
     * the row click handlers. loginId starts as the LoginId intent extra and is replaced by a
     * newly bound phone number.
     */
    String loginId, nickName, phoneNumber, email, passwordState, avatarUrl;

    /**
     * Created in initData; every network callback here posts through it instead of touching views
     * directly, and each send is null-checked.
     */
    ActivityHandler handler = null;

    /**
     * Set only when the handler shows the upload-failure dialog; onDestroy dismisses it if it is
     * still showing.
     */
    private ReminderDialog errorDialog = null;

    private AuthnHelper authnHelper;

    /**
     * Recreated on each avatar-row click and kept so onDestroy can dismiss it.
     */
    AvatarChangeDialog avatarPickerDialog;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so each must
     * be distinct. Binding a phone and changing a phone share the same result handling.
     */
    private static final int REQUEST_CODE_UPDATE_NICK = 97;

    private static final int REQUEST_CODE_BIND_PHONE = 98;

    private static final int REQUEST_CODE_CHANGE_PHONE = 99;

    private static final int REQUEST_CODE_CHANGE_PWD = 101;

    private static final int REQUEST_CODE_SET_PWD = 102;

    /**
     * Avatar flow codes: an album pick (0) and a camera capture (1) both lead to a crop request
     * (2), whose result starts the upload.
     */
    private static final int REQUEST_CODE_FOR_AVATAR = 0;

    private static final int REQUEST_CODE_CAPTURE_AVATAR = 1;

    private static final int REQUEST_CODE_CROP_AVATAR = 2;

    /**
     * Message codes for ActivityHandler: the query codes come from the onCreate callback, the
     * avatar codes from handleUploadResult.
     */
    private static final int MSG_QUERY_USER_INFO_SUCCESS = 17;

    private static final int MSG_QUERY_USER_INFO_FAILED = 18;

    private static final int MSG_UPDATE_AVATAR_SUCCESS = 20;

    private static final int MSG_UPDATE_AVATAR_FAILED = 21;

    private static final int MSG_UPDATE_AVATAR_FAILED_OTHER = 22;

    /**
     * MediaStore content Uri inserted by prepareAvatarFile; the camera writes its photo here and
     * the crop step reads from it.
     */
    Uri captureAvatarUri;

    /**
     * File Uri in avatarDir that the crop activity writes to; its path is what gets uploaded.
     */
    Uri cropAvatarUri;

    /**
     * Absolute path of the capture file, also used as the MediaStore DATA value when the old row
     * is deleted and a new one inserted.
     */
    String avatarImagePath;

    /**
     * Directory chosen by prepareAvatarFile: a subfolder of the external cache when that is
     * available, otherwise the internal cache dir.
     */
    File avatarDir;

    /**
     * Logout callback from SdkConfig, run before the return to the login screen after a phone
     * change.
     */
    private ICallBack callBack;

    /**
     * Sets up authnHelper, handler and loginId, which onCreate uses. The profile query in onCreate
     * is skipped while authnHelper is null, so this must have run before it.
     */
    @Override
    protected final void initData() {
        // appId and appKey come from the SdkConfig singleton and are passed to every AuthnHelper
        // call in this class.
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appKey;
        authnHelper = new AuthnHelper(this);
        handler = new ActivityHandler(this);
        loginId = getIntent().getStringExtra("LoginId");
        // 设置个人信息管理页面为竖屏;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        callBack = SdkConfig.getInstance().logoutCallback;
    }

    /**
     * Copies the queried fields into the rows. Empty values show a placeholder in the theme color,
     * and set values use gray 0xFF727272. passwordState "1" means no password, any other non-empty
     * value counts as set, and an empty value leaves the password row untouched.
     */
    private void updateUserInfoViews() {
        if (!TextUtils.isEmpty(nickName)) {
            nickNameText.setText(nickName);
            nickNameText.setTextColor(0xFF727272);
        }else{
            nickNameText.setText("未设置");
            nickNameText.setTextColor(getResources().getColor(ResourceUtil.getColor(activityContext, "sso_color_maintheme")));
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneText.setText(phoneNumber);
            phoneText.setTextColor(0xFF727272);
        }else{
            phoneText.setText("未绑定");
            phoneText.setTextColor(getResources().getColor(ResourceUtil.getColor(activityContext, "sso_color_maintheme")));
        }

        if (!TextUtils.isEmpty(email)) {
            emailText.setText(email);
            emailText.setTextColor(0xFF727272);
        }else{
            emailText.setText("未绑定");
            emailText.setTextColor(getResources().getColor(ResourceUtil.getColor(activityContext, "sso_color_maintheme")));
        }

        if (!TextUtils.isEmpty(passwordState)) {
            if (passwordState.equals("1")) {
                passwordText.setText("未设置");
                passwordText.setTextColor(getResources().getColor(ResourceUtil.getColor(activityContext, "sso_color_maintheme")));
            } else {
                passwordText.setText("已设置");
                passwordText.setTextColor(0xFF727272);
            }
        }

        // The avatar loads only when the reply had a URL; otherwise the default avatar set in
        // onCreate stays.
        if (!TextUtils.isEmpty(avatarUrl)) {
            AvatarLoadTask avatarTask = new AvatarLoadTask(activityContext,
                    portraitImage, avatarUrl);
            avatarTask.execute(false);
        }
    }

    /**
     * Binds views through ResourceUtil name lookups, styles the rows, starts the profile query and
     * wires the row clicks. The views are found before the query starts because its success
     * message leads to updateUserInfoViews writing to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayout(activityContext, "sso_activity_user_manage"));

        portraitArrow = (ImageView) findViewById(ResourceUtil.getId(this, "sso_user_manage_portrait_arrow"));

        nickNameArrow = (ImageView) findViewById(ResourceUtil.getId(this, "sso_user_manage_nickName_arrow"));

        phoneArrow = (ImageView) findViewById(ResourceUtil.getId(this, "sso_user_manage_phone_arrow"));

        emailArrow = (ImageView) findViewById(ResourceUtil.getId(this, "sso_user_manage_email_arrow"));

        passwordArrow = (ImageView) findViewById(ResourceUtil.getId(this, "sso_user_manage_password_arrow"));

        titleBar = (TitleBar) findViewById(ResourceUtil.getId(this, "sso_user_manage_title"));

        avatarLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "sso_user_manage_avatar_RL"));

        portraitImage = (CircleImageView) findViewById(ResourceUtil.getId(this, "sso_user_manage_portrait_iv"));

        nickNameLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "sso_user_manage_nickName_RL"));

        // 点击昵称区域修改登录用户昵称;
        nickNameText = (TextView) findViewById(ResourceUtil.getId(this, "sso_user_manage_nickName_state_Tv"));

        phoneLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "sso_manage_phone_RL"));

        // 点击绑定手机号区域验证或绑定手机号;
        phoneText = (TextView) findViewById(ResourceUtil.getId(this, "sso_user_manage_phone_state_Tv"));

        emailLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "sso_user_manage_email_RL"));

        // 点击绑定邮箱区域绑定邮箱;
        emailText = (TextView) findViewById(ResourceUtil.getId(this, "sso_user_manage_email_Tv"));

        passwordLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "sso_user_manage_password_RL"));

        // 点击修改密码区域修改密码;
        passwordText = (TextView) findViewById(ResourceUtil.getId(this, "sso_manage_password_stare_Tv"));

        // Each row gets its own StateListDrawable instance, since a drawable shared between views
        // would also share its pressed state.
        avatarLayout.setBackgroundDrawable(createStateBackground());
        nickNameLayout.setBackgroundDrawable(createStateBackground());
        phoneLayout.setBackgroundDrawable(createStateBackground());
        passwordLayout.setBackgroundDrawable(createStateBackground());

        portraitArrow.setBackgroundDrawable(DensityUtil.getDrawable(activityContext, "right_arrow"));
        nickNameArrow.setBackgroundDrawable(DensityUtil.getDrawable(activityContext, "right_arrow"));
        phoneArrow.setBackgroundDrawable(DensityUtil.getDrawable(activityContext, "right_arrow"));
        emailArrow.setBackgroundDrawable(DensityUtil.getDrawable(activityContext, "right_arrow"));
        passwordArrow.setBackgroundDrawable(DensityUtil.getDrawable(activityContext, "right_arrow"));
        // Default avatar shown until the query result loads the real one.
        portraitImage.setImageDrawable(DensityUtil.getDrawable(activityContext,"avatar"));
        if (authnHelper != null) {
            // The reply arrives in a callback; fields are set there and the views are refreshed by
            // posting to the handler.
            authnHelper.queryUserInfo(appId, appKey, loginId, new TokenListener() {
                @Override
                public void onGetTokenComplete(final JSONObject jsonobj) {
                    final int key = jsonobj.optInt("resultCode");

                    // 102000 is the only code taken as success. The fields are read with
                    // optString, so a missing key does not throw and its row shows as unset.
                    if (key == 102000) {
                        avatarUrl = jsonobj.optString("avatar");
                        nickName = jsonobj.optString("nickname");
                        phoneNumber = jsonobj.optString("msisdn");
                        email = jsonobj.optString("email");
                        passwordState = jsonobj.optString("implicit");

                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_QUERY_USER_INFO_SUCCESS);
                        }
                    } else {
                        // On failure the code goes in arg1 and the reply text in obj; the handler
                        // only logs them, so the rows keep their defaults.
                        final String resultString = jsonobj.optString("resultString");
                        Message msg = Message.obtain();
                        msg.what = MSG_QUERY_USER_INFO_FAILED;
                        msg.arg1 = key;
                        msg.obj = resultString;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }
                }
            });
        }

        titleBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // prepareAvatarFile runs before the dialog, so the capture and crop targets exist
        // whichever source the user picks.
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击头像区域，更新头像 
                prepareAvatarFile();
                avatarPickerDialog = new AvatarChangeDialog(activityContext);
                avatarPickerDialog.listener = new AvatarChangeDialog.AvatarChangeListener() {
                    @Override
                    public void onTakePicture() {
                        /*
                         * 激活照相机 拍照获取头像
                         */
                        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera saves into the MediaStore row, and
                        // onActivityResult reads it back through the stored captureAvatarUri
                        // rather than the result intent.
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureAvatarUri);
                        startActivityForResult(captureIntent, REQUEST_CODE_CAPTURE_AVATAR);
                    }

                    @Override
                    public void onPickFromAlbum() {
                        /*
                         *  激活系统图库，选择一张图片
                         */
                        Intent cameraIntent = new Intent(Intent.ACTION_PICK);
                        // The pick result returns the chosen image's Uri in data, which goes
                        // straight to the crop step.
                        cameraIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(cameraIntent, REQUEST_CODE_FOR_AVATAR);
                    }
                };

                avatarPickerDialog.show();
            }
        });

        // 设置昵称区域点击事件
        nickNameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("userName", loginId);
                intent.setClass(UserManageActivity.this, ChangeNickNameActivity.class);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_NICK);
            }
        });

        // 设置绑定手机号区域点击事件
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With no bound number the click opens binding. A number that passes
            	// StringUtil.isPhoneNumber opens verification of the old number first. A non-empty
            	// value that fails the check opens nothing.
            	if (TextUtils.isEmpty(phoneNumber)){
                    Intent intent = new Intent();
                    intent.putExtra("userName", loginId);
                    intent.setClass(UserManageActivity.this, BindPhoneNumActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_BIND_PHONE);
            		return;
            	}
                if (StringUtil.isPhoneNumber(phoneNumber)) {
                    Intent intent = new Intent();
                    intent.setClass(UserManageActivity.this, VerifyOldPhoneActivity.class);
                    intent.putExtra("msisdn",  phoneNumber);
                    startActivityForResult(intent, REQUEST_CODE_CHANGE_PHONE);
                } 
            }
        });

        //点击绑定邮箱区域事件
        emailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        //设置修改密码点击事件
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "1" opens set-password and "0" opens change-password; any other value, including
                // the empty one before the query returns, ignores the click.
                if (!TextUtils.isEmpty(passwordState) && "1".equals(passwordState)) {
                    Intent intent = new Intent();
                    intent.putExtra("userName", loginId);
                    intent.setClass(UserManageActivity.this, SetPasswordActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SET_PWD);
                } else {
                    if (!TextUtils.isEmpty(passwordState) && "0".equals(passwordState)) {
                        Intent intent = new Intent();
                        intent.putExtra("userName", loginId);
                        intent.setClass(UserManageActivity.this, ChangePasswordActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CHANGE_PWD);
                    }
                }
            }
        });
    }

    /**
     * Starting the camera or crop activity can lead to this activity being recreated; saving both
     * Uris lets onActivityResult still find the capture and crop targets.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureAvatarUri != null) {
            outState.putParcelable("captureAvatarUri", captureAvatarUri);
        }

        if (cropAvatarUri != null) {
            outState.putParcelable("cropAvatarUri", cropAvatarUri);
        }
    }

    /**
     * Only fields that are still null are filled, so values set after recreation are not
     * overwritten by the saved ones.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (captureAvatarUri == null)
                captureAvatarUri = savedInstanceState.getParcelable("captureAvatarUri");

            if (cropAvatarUri == null)
                cropAvatarUri = savedInstanceState.getParcelable("cropAvatarUri");
        }
    }

    /**
     * Drops pending handler messages so no callback reaches the views after destroy, and dismisses
     * open dialogs so their windows are not leaked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (avatarPickerDialog != null && avatarPickerDialog.isShowing()) {
            avatarPickerDialog.dismiss();
        }

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * Only RESULT_OK results are acted on, so a cancelled camera, album, crop or edit screen
     * changes nothing. Album (0) and camera (1) both continue into startCrop, and the crop result
     * (2) starts the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_FOR_AVATAR://需要头像
                    startCrop(data.getData());
                    break;
                case REQUEST_CODE_CAPTURE_AVATAR://拍照
                    // The camera result intent is not read because the photo was written to
                    // captureAvatarUri.
                    startCrop(captureAvatarUri);
                    break;
                case REQUEST_CODE_CROP_AVATAR://裁剪完图片成功
                    if (cropAvatarUri == null) {
                        SdkLogger.error(" captureAvatarUri in empty");
                        break;
                    }
                    // The crop step deletes the MediaStore row that prepareAvatarFile inserted for
                    // the camera capture. This runs even when the source image came from the
                    // album, so captureAvatarUri must still be the row created by the last
                    // avatar-area click. The insert there can fail and leave it null.
                    if (captureAvatarUri != null)
                        activityContext.getContentResolver().delete(captureAvatarUri, null, null);
                    // cropAvatarUri is a file Uri, so getPath gives the filesystem path of the
                    // cropped JPEG, for example avatarDir/cropAvatarImage.jpg.
                    if (cropAvatarUri != null && !TextUtils.isEmpty(cropAvatarUri.getPath())) {
                        String filePath = cropAvatarUri.getPath();
                        SdkLogger.debug("avatar filePath ", "userNmae:+" + loginId + ",path:"
                                + filePath.toString());
                        // 上传头像
                        showLoadingDialog();
                        if (authnHelper != null) {
                            authnHelper.upLoadAvatar(appId, appKey, loginId, filePath, new TokenListener() {
                                @Override
                                public void onGetTokenComplete(JSONObject jsonobj) {
                                    handleUploadResult(jsonobj);
                                }
                            });
                        }
                    }
                    break;
                case REQUEST_CODE_UPDATE_NICK://修改昵称完成
                    // The row text changes only for a non-empty returned name.
                    if (data != null) {
                        nickName = data
                                .getStringExtra("nickName");
                        if (!TextUtils.isEmpty(nickName)) {
                            nickNameText.setText(nickName);
                            nickNameText.setTextColor(0xFF727272);
                        }
                    }
                    break;
                // Both phone flows end in handleNewPhoneResult, which signs the user out.
                case REQUEST_CODE_BIND_PHONE://绑定手机号完成
                    handleNewPhoneResult(data);
                    break;
                case REQUEST_CODE_CHANGE_PHONE://验证老手机号后，输入短信验证码完成
                    handleNewPhoneResult(data);
                    break;
                case REQUEST_CODE_SET_PWD://设置密码完成
                    // settedPwd true sets the state to "0", so the next click opens
                    // change-password; false sets "1", so it opens set-password.
                    if (data != null) {
                        boolean settedPwd = data.getBooleanExtra("settedPwd", false);
                        if (settedPwd) {
                            passwordState = "0";
                            passwordText.setText("已设置");
                            passwordText.setTextColor(0xFF727272);
                        } else {
                            passwordState = "1";
                            passwordText.setText("未设置");
                            passwordText.setTextColor(getResources().getColor(ResourceUtil.getColor(this, "sso_color_maintheme")));
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies a newly bound number, then signs the user out: the logout callback runs,
     * LoginActivity starts in a new task and this screen finishes. loginId is replaced with the
     * new number. A null result intent does nothing and the page stays open.
     */
    private void handleNewPhoneResult(Intent data) {
        if (data != null) {
            phoneNumber = data
                    .getStringExtra("newbindphone");
            loginId = phoneNumber;
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneText.setText(phoneNumber);
                phoneText.setTextColor(0xFF727272);
            }

            //调用登出回调
            if (callBack != null)
                callBack.callback();
            Intent intent = new Intent(activityContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Asks the crop activity for a square JPEG: with aspect 1:1 and scaling allowed, a square
     * region chosen from any source is scaled to 256x256. With return-data false the image is
     * written only to cropAvatarUri, not put into the result intent.
     */
    private void startCrop(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropAvatarUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, REQUEST_CODE_CROP_AVATAR);
    }

    /**
     * Null-safe reply text for handler messages; returns null when there is no reply.
     */
    static String getResultString(JSONObject jsonobj) {
        return jsonobj != null ? jsonobj.optString("resultString") : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Picks the avatar directory, then re-creates the MediaStore row for the fixed capture file so
     * the camera has a content Uri to write to. Each call reuses the same two file names, so a new
     * attempt overwrites the previous images.
     */
    private void prepareAvatarFile() {
        // Removed storage or a missing external cache dir both fall back to the internal cache
        // dir.
        boolean removableStorage = Environment.getExternalStorageState().equals(
                Environment.MEDIA_REMOVED);
        SdkLogger.debug("SD CARD STARTE : "
                + Environment.getExternalStorageState().toString());

        String sdCardPath = null;
        if (activityContext.getExternalCacheDir() != null)
            sdCardPath = activityContext.getExternalCacheDir().getPath()
                    + File.separator + "com.cmcc.migusso";
        SdkLogger.debug("sdCardPath" + sdCardPath);

        String selectAvatarDir = null;
        selectAvatarDir = getCacheDir().getPath();

        if (removableStorage || sdCardPath == null) {
            avatarDir = new File(selectAvatarDir);
            // mkdir creates only one level; that is enough because the parent cache dir already
            // exists.
            if (!avatarDir.exists())
                avatarDir.mkdir();
        } else {
            avatarDir = new File(sdCardPath);
            if (!avatarDir.exists())
                avatarDir.mkdir();
        }

        final ContentValues values = new ContentValues(1);
        avatarImagePath = avatarDir.getAbsolutePath() + "/miguAvatarImage.jpg";
        values.put(MediaStore.Images.Media.DATA, avatarImagePath);
        // Deleting any row with the same DATA path first keeps repeated clicks from adding
        // duplicate rows for one file.
        activityContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.ImageColumns.DATA + "=?", new String[] { avatarImagePath });
        // insert can return null, which leaves the camera without an output target.
        captureAvatarUri = activityContext.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Unlike the capture target, the crop output is a plain file Uri, and its path is passed
        // to the upload as a file path.
        cropAvatarUri = Uri.fromFile(new File(avatarDir, "cropAvatarImage.jpg"));
    }

    /**
     * Builds a row background: light gray 0xFFE5E5E5 when pressed or focused, white otherwise.
     * StateListDrawable uses the first state set that matches, so the empty catch-all set must
     * stay last; placed earlier, it would hide the gray states.
     */
    public static StateListDrawable createStateBackground() {
        StateListDrawable sld = new StateListDrawable();
        //非聚焦或按下背景
        ShapeDrawable normal = new ShapeDrawable(new RectShape());
        normal.getPaint().setColor(Color.WHITE);
        //聚焦或按下背景
        ShapeDrawable selected = new ShapeDrawable(new RectShape());
        selected.getPaint().setColor(0xFFE5E5E5);

        sld.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused },
                selected);
        sld.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
                selected);
        sld.addState(new int[] { android.R.attr.state_focused }, selected);
        sld.addState(new int[] { android.R.attr.state_pressed }, selected);
        sld.addState(new int[] {}, normal);
        return sld;
    }

    /**
     * Turns the upload reply into one handler message. 102000 posts MSG_UPDATE_AVATAR_SUCCESS with
     * the new avatar URL. The five listed codes and a null reply post
     * MSG_UPDATE_AVATAR_FAILED_OTHER, which shows the failure dialog. Any other code posts
     * MSG_UPDATE_AVATAR_FAILED with the code in arg1, for example -1 when resultCode is absent.
     */
    private void handleUploadResult(final JSONObject jsonobj) {
        if (jsonobj != null) {
            final int resultCode = jsonobj.optInt("resultCode", -1);
            if (resultCode == 102220 || resultCode == 102221 || resultCode == 102222
                    || resultCode == 102102 || resultCode == 102101) {
                Message retMsg = Message.obtain();
                retMsg.what = MSG_UPDATE_AVATAR_FAILED_OTHER;
                retMsg.obj = UserManageActivity.getResultString(jsonobj);
                if (handler != null) {
                    handler.sendMessage(retMsg);
                }
            } else if (resultCode == 102000) {
                String iconUrl = jsonobj.optString("avatar");
                Message retMsg = Message.obtain();
                retMsg.what = MSG_UPDATE_AVATAR_SUCCESS;
                retMsg.obj = iconUrl;
                if (handler != null) {
                    handler.sendMessage(retMsg);
                }
            } else {
                Message retMsg = Message.obtain();
                retMsg.what = MSG_UPDATE_AVATAR_FAILED;
                retMsg.arg1 = resultCode;
                retMsg.obj = UserManageActivity.getResultString(jsonobj);
                if (handler != null) {
                    handler.sendMessage(retMsg);
                }
            }
        } else {
            Message retMsg = Message.obtain();
            retMsg.what = MSG_UPDATE_AVATAR_FAILED_OTHER;
            if (handler != null) {
                handler.sendMessage(retMsg);
            }
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive. The
     * referent is cast to UserManageActivity, so it must be built with this activity.
     */
    static final class ActivityHandler extends Handler {

        private WeakReference<Context> contextRef = null;

        public ActivityHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public final void handleMessage(Message msg) {
            // The reference is null once the activity has been collected, and the message is then
            // dropped.
            UserManageActivity userManageActivity = (UserManageActivity) contextRef.get();

            if (null != userManageActivity) {
                try {
                    // Every message dismisses the loading dialog first, before its code is
                    // checked.
                    userManageActivity.dismissLoadingDialog();
                    switch (msg.what) {
                        case MSG_QUERY_USER_INFO_SUCCESS:
                            userManageActivity.updateUserInfoViews();
                            break;
                        case MSG_QUERY_USER_INFO_FAILED:
                            if (msg.obj != null) {
                                SdkLogger.debug("Query UserInfo Error ",
                                        "resultCode : " + msg.arg1 + " resultString ："
                                                + msg.obj.toString());
                            }
                            break;
                        case MSG_UPDATE_AVATAR_SUCCESS:
                            ToastHelper toasHlper = new ToastHelper(userManageActivity, "新头像已上传");
                            // The toast's vertical position is the password row's bottom edge plus
                            // DensityUtil.dp of 60.
                            toasHlper.show(userManageActivity.passwordLayout.getBottom()
                                    + DensityUtil.dp(userManageActivity, 60.0F));
                            // A reply without a URL keeps the current picture; otherwise the new
                            // URL is stored and loaded.
                            if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                                userManageActivity.avatarUrl = msg.obj.toString();
                                AvatarLoadTask avatarTask = new AvatarLoadTask(
                                        userManageActivity, userManageActivity.portraitImage,
                                        userManageActivity.avatarUrl);
                                avatarTask.execute(true);
                            }
                            break;
                        case MSG_UPDATE_AVATAR_FAILED_OTHER:
                            userManageActivity.errorDialog = new ReminderDialog(
                                    userManageActivity, "头像上传失败", "网络忙，请稍后再试~", (byte) 0);
                            userManageActivity.errorDialog.show();
                            break;

                    }
                } catch (Exception e) {
                    // Exceptions thrown while handling a message are logged and not rethrown.
                    SdkLogger.error("UserManageActivity", e.getLocalizedMessage(), e);
                }
            }

        }

    }
}
