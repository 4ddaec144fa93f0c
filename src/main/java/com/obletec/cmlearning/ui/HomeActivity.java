/*
 * Hosts the app's four main tabs in a CMFragmentTabHost and runs start-up work once the screen is
 * created: auto-login, an update check, opening a pending start-up ad link, and syncing the push
 * registration id with the server. The tab that was showing is saved in onSaveInstanceState and
 * read back in onCreate, which shows that tab's fragment and hides the others. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy. Between those calls,
 * AddLessonEvent switches to the first tab and AccountUpgradeEvent may show an account upgrade
 * dialog. showHomeActivity decides whether callers reach this screen directly or go through the
 * introduction or interest screens first.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obletec.cmlearning.CMLearningApplication;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ClientVersionInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.AccountUpgradeEvent;
import com.obletec.cmlearning.event.AddLessonEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.MiguUniUtil;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.ig.GroupTabFragment;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.ImageUtils;
import com.obletec.cmlearning.util.LoginUtil;
import com.obletec.cmlearning.util.PackageUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMFragmentTabHost;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.UmengRegistrar;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

import me.shenfan.updateapp.UpdateService;

/**
 * 主界面
 */
public class HomeActivity extends AbstractActivity {

    /**
     * Bundle key for the current tab tag; onSaveInstanceState writes it and onCreate reads it on
     * recreation.
     */
    private final String KEY_CURRENT_FRAGMENT_TAG = "key_current_fragment_tag";
    private CMFragmentTabHost mFragmentTabHost;

    /**
     * Starts exactly one screen: the introduction if it has not been read, else the interest
     * picker if no guess-you-like preference is stored, else this activity. The calling activity
     * is not finished here.
     */
    public static void showHomeActivity(Activity activity) {
        if (!CMPreferenceManager.getInstance().getIntroductionRead()) {
            IntroductionActivity.showIntroductionActivity(activity);
        } else if (CMPreferenceManager.getInstance().getGuessYouLike() == null) {
            Intent intent = new Intent(activity, YourInterestActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, HomeActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any events can arrive; must stay paired with the unregister in
        // onDestroy, or the bus keeps a reference to the destroyed activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_home);
        mFragmentTabHost = (CMFragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; tab fragments are placed in the realtabcontent
        // container.
        mFragmentTabHost.setup(mContext, getSupportFragmentManager(),
                R.id.realtabcontent);
        // A null divider drawable removes the separators between the custom tab indicators.
        mFragmentTabHost.getTabWidget().setDividerDrawable(null);
        // The order of these addTab calls fixes tab indices: index 0 is the discovery tab, which
        // the AddLessonEvent handler selects by index.
        mFragmentTabHost.addTab(getTab(FindPageFragment.TAG, "发现", R.drawable.ic_tab_discovery), FindPageFragment.class, null);
        mFragmentTabHost.addTab(getTab(CategoryFragment.TAG, R.string.category, R.drawable.ic_tab_category), CategoryFragment.class, new Bundle());
        mFragmentTabHost.addTab(getTab(GroupTabFragment.TAG, "小组", R.drawable.ic_tab_group), GroupTabFragment.class, new Bundle());
        mFragmentTabHost.addTab(getTab(MineFragment.TAG, R.string.mine, R.drawable.ic_tab_my), MineFragment.class, null);
        // On recreation the fragment manager has already restored the tab fragments, so one
        // transaction shows the one whose tag was saved and hides the rest. If the saved tag is
        // null, every fragment found is hidden.
        if (savedInstanceState != null) {
            String currentFragmentTag = savedInstanceState.getString(KEY_CURRENT_FRAGMENT_TAG);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FindPageFragment.TAG);
            if (fragment != null) {
                if (FindPageFragment.TAG.equals(currentFragmentTag)) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.hide(fragment);
                }
            }

            fragment = getSupportFragmentManager().findFragmentByTag(MineFragment.TAG);
            if (fragment != null) {
                if (MineFragment.TAG.equals(currentFragmentTag)) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.hide(fragment);
                }
            }

            fragment = getSupportFragmentManager().findFragmentByTag(CategoryFragment.TAG);
            if (fragment != null) {
                if (CategoryFragment.TAG.equals(currentFragmentTag)) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.hide(fragment);
                }
            }

            fragment = getSupportFragmentManager().findFragmentByTag(GroupTabFragment.TAG);
            if (fragment != null) {
                if (GroupTabFragment.TAG.equals(currentFragmentTag)) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.hide(fragment);
                }
            }
            fragmentTransaction.commit();
        } else {
            // A fresh start always opens on the discovery tab.
            mFragmentTabHost.setCurrentTabByTag(FindPageFragment.TAG);
        }
        // The account helper is created by the pay shim's initialisation; auto-login uses it.
        MiguUniUtil.initAuthnHelper(this);
        LoginUtil.autoLogin();

        checkUpdate();

        // The click flag is consumed: the link opens once and the flag is cleared so a later
        // creation of this screen does not open it again.
        if (CMPreferenceManager.getInstance().getStartUpADIsClick()) {
            CMWebViewActivity.showCMWebViewActivity(this, CMPreferenceManager.getInstance().getStartUpADLinkUrl());
            CMPreferenceManager.getInstance().setStartUpADIsClick(false);
        }
        // The registration id is compared with the id last uploaded for the current visitor user.
        // Example: stored "abc" and current "abc" sends nothing; a missing or different stored
        // value triggers the upload, and the new id is saved only when the server reports success,
        // so a failed upload is retried on the next launch.
        final String umengRegistrationId = UmengRegistrar.getRegistrationId(CMLearningApplication.getContext());
        String updatedUmegTokenId = CMPreferenceManager.getInstance().getUpdatedYoumengTokenId(CMPreferenceManager.getInstance().getVisitorUserId());
        if (TextUtils.isEmpty(updatedUmegTokenId) || !updatedUmegTokenId.equals(umengRegistrationId)) {
            CMRequestManager.updateUmengToken(umengRegistrationId, new CMCallback() {
                @Override
                public void onResponse(String strResult) {
                    Type type = new TypeToken<Result>() {
                    }.getType();
                    Result result = (Result) GsonUtil.fromJson(strResult, type);
                    if (result.getResultInfo().isResultOK()) {
                        CMPreferenceManager.getInstance().setUpdatedYoumengTokenId(CMPreferenceManager.getInstance().getVisitorUserId(), umengRegistrationId);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Index 0 is the discovery tab because of the order in which tabs are added in onCreate.
     */
    public void onEventMainThread(AddLessonEvent event) {
        mFragmentTabHost.setCurrentTab(0);
    }

    /**
     * The event alone does not show the dialog; UserManager must also report that an upgrade is
     * needed.
     */
    public void onEventMainThread(AccountUpgradeEvent event) {
        if (UserManager.getInstance().isUpgrade()) {
            showMiguAccountUpgradeDialog();
        }
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    private TabHost.TabSpec getTab(String tag, int label, int icon) {
        return getTab(tag, UIUtils.getString(label), icon);
    }

    private TabHost.TabSpec getTab(String tag, String label, int icon) {
        // Builds a custom indicator view holding the icon and the label, then binds it to a new
        // spec under the given tag.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_tab, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tv = (TextView) view.findViewById(R.id.tv_indicator);
        iv.setImageResource(icon);
        tv.setText(label);
        return mFragmentTabHost.newTabSpec(tag).setIndicator(view);
    }

    /**
     * Time of the last unconfirmed back press. Its initial value of 0 makes the first press always
     * show the toast.
     */
    long mLastClickMillis;

    @Override
    public void onBackPressed() {
        // Two presses within 3000 ms exit. Example: a press at t and another at t+2000 finishes
        // the activity; a second press at t+3500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - mLastClickMillis < 3000) {
            finish();
        } else {
            mLastClickMillis = System.currentTimeMillis();
            UIUtils.showShortToast(R.string.click_again_exit);
        }
    }

    /**
     * Returns false for the base class's automatic statistics flag.
     */
    @Override
    protected boolean isAutoStatistical() {
        return false;
    }

    /**
     * 检查新版本
     */
    private void checkUpdate() {
        // The stored first-activation flag is sent with the request and cleared once a version
        // result arrives. The dialog is posted to the UI thread because this callback may run on
        // another thread.
        CMRequestManager.checkUpdate(new CMRequestManager.CheckUpdateCallback() {
            @Override
            public void onResult(final ClientVersionInfo clientVersionInfo) {
                CMPreferenceManager.getInstance().setIsFirstActivited(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(clientVersionInfo);
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo error) {

            }
        }, CMPreferenceManager.getInstance().getIsFirstActivited());
    }

    /**
     * 显示咪咕账号升级提示
     */
    private void showMiguAccountUpgradeDialog() {
        MiguUniUtil.showUpgradeDialog(mContext, UserManager.getInstance().getMsisdn());
    }

    /**
     * 显示更新Dialog
     *
     * @param clientVersionInfo
     */
    private void showUpdateDialog(final ClientVersionInfo clientVersionInfo) {
        // Uses plain string inequality, not a version ordering. Example: installed "2.1.0" against
        // server "2.1.0" shows nothing, while any other server string shows the dialog.
        if (!PackageUtil.getVersionName().equals(clientVersionInfo.getFormattedUpdateVersion())) {
            // The update is mandatory only when the server sends exactly "1"; any other value,
            // including null, makes it optional.
            final boolean mustUpdate = "1".equals(clientVersionInfo.getMustUpdate());
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.find_new_version) + clientVersionInfo.getFormattedUpdateVersion());
            builder.setMessage(clientVersionInfo.getUpdateMessage());
            builder.setPositiveButton(R.string.update,
                    new DialogInterface.OnClickListener() {

                        // Starts a background download into the update directory, named after the
                        // update version plus ".apk", with default notifications on success and on
                        // error. For a mandatory update the process is then killed.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //开启后台下载
                            UpdateService.Builder
                                    .create(clientVersionInfo.getDownloadUrl())
                                    .setStoreDir(ImageUtils.getUpdateDirectory())
                                    .setFileName(clientVersionInfo.getUpdateVersion() + ".apk")
                                    .setDownloadSuccessNotificationFlag(Notification.DEFAULT_ALL)
                                    .setDownloadErrorNotificationFlag(Notification.DEFAULT_ALL)
                                    .build(mContext);
                            if (mustUpdate) {
                                //强制更新退出程序
                                Process.killProcess(Process.myPid());
                            }
                        }
                    });

            // An optional update gets a cancel button. A mandatory one has no cancel button and
            // cannot be dismissed, so the update button is the only way out of the dialog.
            if (!mustUpdate) {
                builder.setNegativeButton(R.string.cancel, null);
            } else {
                builder.setCancelable(false);
            }
            builder.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected tab's tag so onCreate can show the matching fragment after
        // recreation.
        String tag = mFragmentTabHost.getCurrentTabTag();
        outState.putString(KEY_CURRENT_FRAGMENT_TAG, tag);
    }
}
