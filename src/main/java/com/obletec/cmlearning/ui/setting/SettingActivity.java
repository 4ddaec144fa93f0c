/*
 * Settings screen that wires each row to its action: opening other screens or an external page,
 * clearing the external cache, checking for a new app version, and logging out. Three switches
 * mirror values held in CMPreferenceManager. initDefault loads them before attaching listeners,
 * and a switch turned on is only stored after a confirmation dialog, whose cancel button flips the
 * switch back off. The version check runs through CMRequestManager and moves back to the UI thread
 * before comparing versions and offering a download through UpdateService.
 */
package com.obletec.cmlearning.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ClientVersionInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.AboutCMLearningActivity;
import com.obletec.cmlearning.ui.OnlineServiceActivity;
import com.obletec.cmlearning.ui.YourInterestActivity;
import com.obletec.cmlearning.util.FileUtils;
import com.obletec.cmlearning.util.ImageUtils;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.LoginUtil;
import com.obletec.cmlearning.util.PackageUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.sevenheaven.iosswitch.ShSwitchView;

import me.shenfan.updateapp.UpdateService;

public class SettingActivity extends AbstractActivity {

    /**
     * Log tag used when measuring the cache size fails.
     */
    public static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * Static launcher that accepts any Context.
     */
    public static void showSettingActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    ImageButton mIbtnBack;

    RelativeLayout mRlytFeedback;

    RelativeLayout mRlytAbout;

    private RelativeLayout mRlytSoftRecommend;

    private RelativeLayout mRlytYourInterest;

    RelativeLayout mRlytCheckUpdate;

    Button mBtnLogout;

    ShSwitchView mSwitchAllow2GVideo;
    private ShSwitchView mSwitchAllow2GVideoDownload;
    ShSwitchView mSwitchDebugPlatform;
    /**
     * Container of the platform switch; initDefault always hides it, so that switch is not
     * reachable from this screen.
     */
    LinearLayout mLlytPlatform;

    RelativeLayout mRlytCleanCache;

    TextView mTvCacheSize;

    /**
     * One listener serves all clickable rows. It matches the clicked view against the fields set
     * in initUI, so a row added later also needs its field assigned there.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mBtnLogout) {
                showLogoutDialog();
            } else if (v == mIbtnBack) {
                finish();
            } else if (v == mRlytAbout) {
                AboutCMLearningActivity.showAboutCMLearningActivity(mContext);
            } else if (v == mRlytCheckUpdate) {
                checkUpdate();
            } else if (v == mRlytSoftRecommend) {
                // Opens a fixed web address in whichever app handles ACTION_VIEW for it; nothing
                // is returned to this screen.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse("http://wap.reader.example/rbc/p/clientDWsrp.jsp?vt=3");
                intent.setData(url);
                startActivity(intent);
            } else if (v == mRlytCleanCache) {
                showCleanCacheDialog();
            } else if (v == mRlytYourInterest) {
                Intent intent = new Intent(mContext, YourInterestActivity.class);
                startActivity(intent);
            } else if (v == mRlytFeedback) {
                OnlineServiceActivity.showActivity(mContext);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // initUI must come first, because initDefault sets state on the views it looks up and
        // attaches listeners to them.
        initUI();
        initDefault();
    }

    /**
     * 初始化参数
     */
    private void initDefault() {
        // 初始化2G网络视频状态
        mSwitchAllow2GVideo.setOn(CMPreferenceManager.getInstance().getAllow2GVideo());
        // The stored states are applied before the listeners below are attached, so loading them
        // never triggers the confirmation dialogs.
        mSwitchAllow2GVideoDownload.setOn(CMPreferenceManager.getInstance().getAllow2GVideoDownload());

        // 初始化平台状态
        mSwitchDebugPlatform.setOn(CMPreferenceManager.getInstance().getDebugPlatform());

        // 当2G网络观看状态改变时
        mSwitchAllow2GVideo.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Turning the switch on asks first, and the preference is saved only on confirm.
                // Turning it off is saved at once.
                if (isOn) {
                    showAllowWatchVideoOn2G();
                } else {
                    CMPreferenceManager.getInstance().setAllow2GVideo(isOn);
                }
            }
        });

        // 当2G网络下载状态改变时
        mSwitchAllow2GVideoDownload.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (isOn) {
                    showAllowDownloadVideoOn2G();
                } else {
                    CMPreferenceManager.getInstance().setAllow2GVideoDownload(isOn);
                }
            }
        });

        // 当平台状态改变时
        mSwitchDebugPlatform.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Both directions go through the dialog, and the preference is written only when
                // the user confirms.
                showSwitchPlatformDialog(isOn);
            }
        });

        // Logout is offered only to logged-in users.
        if (!UserManager.getInstance().isLogin()) {
            mBtnLogout.setVisibility(View.GONE);
        }

        // 隐藏切换平台选项
        mLlytPlatform.setVisibility(View.GONE);

        // The cache size label is filled last, after the switches are ready.
        initCacheSize();
    }

    /**
     * 初始化缓存大小
     */
    private void initCacheSize() {
        // Any exception while measuring or formatting is logged, and the label keeps its previous
        // text.
        try {
            mTvCacheSize.setText(FileUtils.FormetFileSize(FileUtils.getFileSize(getExternalCacheDir())));
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    private void initUI() {
        mBtnLogout = (Button) findViewById(R.id.btn_logout);
        mBtnLogout.setOnClickListener(mOnClickListener);
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mRlytFeedback = (RelativeLayout) findViewById(R.id.rlyt_feedback);
        mRlytFeedback.setOnClickListener(mOnClickListener);
        mRlytAbout = (RelativeLayout) findViewById(R.id.rlyt_about);
        mRlytAbout.setOnClickListener(mOnClickListener);
        mRlytSoftRecommend = (RelativeLayout) findViewById(R.id.rlyt_soft_recommend);
        mRlytSoftRecommend.setOnClickListener(mOnClickListener);
        mRlytCheckUpdate = (RelativeLayout) findViewById(R.id.rlyt_check_update);
        mRlytCheckUpdate.setOnClickListener(mOnClickListener);
        mRlytYourInterest = (RelativeLayout) findViewById(R.id.rlyt_your_interest);
        mRlytYourInterest.setOnClickListener(mOnClickListener);

        mSwitchAllow2GVideo = (ShSwitchView) findViewById(R.id.switch_allow_2g_video);
        mSwitchAllow2GVideoDownload = (ShSwitchView) findViewById(R.id.switch_allow_2g_video_download);
        mSwitchDebugPlatform = (ShSwitchView) findViewById(R.id.switch_allow_debug);
        mLlytPlatform = (LinearLayout) findViewById(R.id.llyt_platform);

        mRlytCleanCache = (RelativeLayout) findViewById(R.id.rlyt_clean_cahce);
        mRlytCleanCache.setOnClickListener(mOnClickListener);
        mTvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
    }

    private void showCleanCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_delete_cache);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the external cache and then re-measures it, so the label shows whatever
                // size is left after deletion.
                FileUtils.deleteFile(getExternalCacheDir());
                initCacheSize();
            }
        });
        // Cancel needs no listener; dismissing the dialog leaves the cache untouched.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void checkUpdate() {
        CMRequestManager.checkUpdate(new CMRequestManager.CheckUpdateCallback() {

            @Override
            public void onResult(final ClientVersionInfo clientVersionInfo) {
                // The dialog is built through runOnUiThreadWithStateCheck rather than directly
                // inside the callback.
                runOnUiThreadWithStateCheck(new Runnable() {

                    @Override
                    public void run() {
                        showUpdateDialog(clientVersionInfo);
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                // Any error result reaches the user only as the no-new-version toast.
                UIUtils.showShortToast(R.string.no_new_version);
            }
        });
    }

    /**
     * Only exact string equality between the local version name and the server's formatted version
     * suppresses the dialog. Any other value, for example "1.2.0" against "1.3.0", offers the
     * update.
     */
    private void showUpdateDialog(final ClientVersionInfo clientVersionInfo) {
        // 本地版本和服务器最新版本相等
        if (PackageUtil.getVersionName().equals(clientVersionInfo.getFormattedUpdateVersion())) {
            UIUtils.showShortToast(R.string.no_new_version);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.find_new_version) + clientVersionInfo.getFormattedUpdateVersion());
            builder.setMessage(clientVersionInfo.getUpdateMessage());
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The saved file name uses getUpdateVersion plus ".apk", not the formatted
                    // version shown in the title.
                    UpdateService.Builder.create(clientVersionInfo.getDownloadUrl())
                            // 设置存储路径
                            .setStoreDir(ImageUtils.getUpdateDirectory())
                            // 设置文件名
                            .setFileName(clientVersionInfo.getUpdateVersion() + ".apk")
                            .setDownloadSuccessNotificationFlag(-1)
                            .setDownloadErrorNotificationFlag(-1).build(mContext);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_logout);
        builder.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // LoginUtil.logout runs before finish, so the screen closes only after logout has
                // been carried out.
                LoginUtil.logout();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * 转换平台
     * 
     * @param isDebug 是开发测试平台还是发布平台
     */
    private void showSwitchPlatformDialog(final boolean isDebug) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The message follows the requested direction, and the confirm handler stores this same
        // captured isDebug.
        if (isDebug) {
            builder.setMessage(R.string.confirm_switch_debug_platform);
        } else {
            builder.setMessage(R.string.confirm_switch_release_platform);
        }
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CMPreferenceManager.getInstance().setDebugPlatform(isDebug);
                // The toast reports only that the flag was stored; nothing else is reloaded here.
                UIUtils.showLongToast(R.string.switch_platform_success);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel always puts the switch off, whichever direction was asked, and leaves the
                // stored preference unchanged.
                mSwitchDebugPlatform.setOn(false, true);
            }
        });
        builder.show();
    }

    /**
     * 用户是否允许在2G网络下观看视频
     */
    private void showAllowWatchVideoOn2G() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_allow_watch_video_on_2g);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // True is saved only here, so the stored value stays off until the user confirms.
                CMPreferenceManager.getInstance().setAllow2GVideo(true);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reverting the switch on cancel keeps its visible state matching the unchanged
                // preference.
                mSwitchAllow2GVideo.setOn(false, true);
            }
        });
        builder.show();
    }

    /**
     * 用户是否允许在2G网络下载状态
     */
    private void showAllowDownloadVideoOn2G() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_allow_download_video_on_2g);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same confirm-then-save rule as the viewing setting, applied to 2G downloads.
                CMPreferenceManager.getInstance().setAllow2GVideoDownload(true);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Puts the switch back off so it matches the stored value, which is still off.
                mSwitchAllow2GVideoDownload.setOn(false, true);
            }
        });
        builder.show();
    }
}
