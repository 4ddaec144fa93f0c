/*
 * Singleton that downloads lesson media through the shared DownLoadManager, records finished files
 * in the GreenDao database and turns download callbacks into FileLoadingEvent posts. A request
 * enters through addQuery, which checks the network and may ask the user before it calls
 * doDownload. doDownload runs only when the lesson has no LessonMedia row. It fetches the video
 * URL through CMRequestManager, saves a cover row, and then, on the UI thread, restarts the
 * existing task or adds a new one keyed "<contentId>_<lessonId>". The constructor registers the
 * instance with EventBus, so onEvent can stop every task when the network turns non-WiFi and
 * mobile downloads are not allowed; release undoes that registration.
 */
package com.obletec.cmlearning.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obletec.cmlearning.CMLearningApplication;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.FileLoadingEvent;
import com.obletec.cmlearning.event.NetworkEvent;
import com.obletec.cmlearning.greendao.GreenDaoDBManager;
import com.obletec.cmlearning.greendao.LessonCover;
import com.obletec.cmlearning.greendao.LessonMedia;
import com.obletec.cmlearning.request.CMRequestManager;
import com.nostra13.universalimageloader.utils.L;
import com.lansalix.filedownloader.download.DownLoadListener;
import com.lansalix.filedownloader.download.DownLoadManager;
import com.lansalix.filedownloader.download.DownLoadService;
import com.lansalix.filedownloader.download.DownLoader;
import com.lansalix.filedownloader.download.dbcontrol.FileHelper;
import com.lansalix.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LessonMediaDownloadUtil {

    /**
     * Permission checked before the external download directory is chosen; without it the
     * FileHelper default path is used.
     */
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Kept as a field and set on the shared manager as its all-task listener, so every task
     * reports through it.
     */
    private final MyDownLoadListener myDownLoadListener;
    /**
     * Resolved once at construction; storage mounted or unmounted later does not change it for
     * this instance.
     */
    private final String downloadDirectory;
    private static LessonMediaDownloadUtil instance;

    /**
     * Creates the shared instance on the first call, which is also when the EventBus registration
     * and listener setup in the constructor take place.
     */
    public static LessonMediaDownloadUtil getInstance() {
        if (instance == null) {
            instance = new LessonMediaDownloadUtil();
        }
        return instance;
    }

    /**
     * Public, so every extra instance also registers with EventBus and sets its own listener on
     * the same shared manager.
     */
    public LessonMediaDownloadUtil() {
        EventBus.getDefault().register(this);
        DownLoadManager instance = DownLoadService.getDownLoadManager();
        instance.setSupportBreakpoint(true);

        myDownLoadListener = new MyDownLoadListener();
        instance.setAllTaskListener(myDownLoadListener);
        // Uses the application context, so the directory does not depend on which activity
        // triggered the first call.
        downloadDirectory = getDownloadDirectory(CMLearningApplication.getContext());
    }

    /**
     * Forwards each state change except progress as a FileLoadingEvent carrying the state name,
     * task id and download info; success also writes the database row.
     */
    private class MyDownLoadListener implements DownLoadListener {

        @Override
        public void onPending(SQLDownLoadInfo sqlDownLoadInfo) {
            FileLoadingEvent.postEvent("Pending", sqlDownLoadInfo.getTaskID(), sqlDownLoadInfo);
        }

        @Override
        public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {
            FileLoadingEvent.postEvent("Start", sqlDownLoadInfo.getTaskID(), sqlDownLoadInfo);
        }

        /**
         * No event is posted here, so subscribers see only state transitions, not byte counts.
         */
        @Override
        public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
        }

        @Override
        public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
            FileLoadingEvent.postEvent("Stop", sqlDownLoadInfo.getTaskID(), sqlDownLoadInfo);
        }

        @Override
        public void onError(SQLDownLoadInfo sqlDownLoadInfo) {
            FileLoadingEvent.postEvent("Error", sqlDownLoadInfo.getTaskID(), sqlDownLoadInfo);
        }

        @Override
        public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
            // insert or replace the lesson media record; task id is "<contentId>_<lessonId>".
            String[] key = sqlDownLoadInfo.getTaskID().split("_");
            // The key parts map back to the ids, so task "12_34" stores lessonId "34" and
            // contentId "12"; this relies on neither id containing an underscore.
            LessonMedia lessonMedia = new LessonMedia(key[1], key[0], "55", sqlDownLoadInfo.getFilePath(),
                    sqlDownLoadInfo.getUrl(), true, sqlDownLoadInfo.getDownloadSize(), sqlDownLoadInfo.getFileSize(), sqlDownLoadInfo.getFileName());
            GreenDaoDBManager.getInstance().insertOrReplace(lessonMedia);
            // The row is written before Success is posted, so a subscriber reading the database on
            // Success finds the record.
            FileLoadingEvent.postEvent("Success", sqlDownLoadInfo.getTaskID(), sqlDownLoadInfo);
        }
    }

    /**
     * Prefers the app's external download directory when storage is mounted and write permission
     * is granted, and otherwise falls back to FileHelper.getFileDefaultPath().
     */
    public static String getDownloadDirectory(Context context) {
        File appCacheDir = null;
        String externalStorageState = "";
        // A NullPointerException from the state query is treated like unmounted storage, which
        // leads to the default path.
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState) && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalDownloadDir(context);
        }
        // Null here covers unmounted storage, missing permission and a failed mkdirs.
        if (appCacheDir == null) {
            return FileHelper.getFileDefaultPath();
        }
        return appCacheDir.getAbsolutePath();
    }


    /**
     * Returns the application's download directory on external storage
     * (Android/data/&lt;package&gt;/download), creating it with a ".nomedia" file when missing.
     * Returns null if the directory can't be created.
     */
    private static File getExternalDownloadDir(Context context) {
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "Android");
        downloadDir = new File(downloadDir, "data");

        File appCacheDir = new File(new File(downloadDir, context.getPackageName()), "download");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                L.w("Unable to create external download directory");
                appCacheDir = null;
            } else {
                try {
                    // The marker file is only created when the directory is new; a failure is just
                    // logged and the directory is still returned.
                    new File(appCacheDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    L.i("Can't create \".nomedia\" file in application external cache directory");
                }
            }
        }
        return appCacheDir;
    }


    /**
     * checkCallingOrSelfPermission also accepts the permission when it is held by this app itself.
     */
    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Entry point for downloading one lesson; the dialog or toast is shown on mContext, and
     * downLoadListener, when given, is attached to this lesson's task.
     */
    public void addQuery(final Activity mContext, final String contentId, final String cover,
                         final String contentName, final String description,
                         final LessonInfo mLessonInfo, final DownLoadListener downLoadListener) {
        // Only a connected network with WiFi not connected, such as mobile data, takes the prompt
        // path; with no network at all the download is attempted directly.
        if (NetworkUtil.isNetworkAvailable() && !NetworkUtil.isWifiAvailable()) {
            boolean allow = CMPreferenceManager.getInstance().getAllow2GVideoDownload();
            if (!allow) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("流量提醒");
                builder.setMessage("您正在使用非WiFi网络，继续下载可能产生流量费用。");
                builder.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming stores the allowance, so later calls skip the dialog and
                        // onEvent no longer stops tasks on mobile networks.
                        CMPreferenceManager.getInstance().setAllow2GVideoDownload(true);
                        doDownload(mContext, contentId, cover, contentName, description, mLessonInfo, downLoadListener);
                    }
                });
                // Cancelling only dismisses the dialog; doDownload is not called.
                builder.setNegativeButton("取消下载", null);
                builder.show();
            } else {
                // Already allowed: the user gets a reminder toast and the download proceeds.
                UIUtils.showLongToast(R.string.video_download_on_2g);
                doDownload(mContext, contentId, cover, contentName, description, mLessonInfo, downLoadListener);
            }
        } else {
            doDownload(mContext, contentId, cover, contentName, description, mLessonInfo, downLoadListener);
        }
    }

    /**
     * Works in three stages: a database check, a URL request, then task control on the activity's
     * UI thread.
     */
    private void doDownload(final Activity mContext, final String contentId, final String cover, final String contentName, final String description, final LessonInfo mLessonInfo, final DownLoadListener downLoadListener) {
        List<LessonMedia> lessonMedias = GreenDaoDBManager.getInstance().getLessonMedia(mLessonInfo.getLessonId());
        // If any LessonMedia row exists for the lesson, nothing happens: no request is made and no
        // listener is attached.
        if (lessonMedias.size() <= 0) {
            final String key = createKey(contentId, mLessonInfo.getLessonId());
            CMRequestManager.getLessonVideo(contentId, mLessonInfo.getLessonId(), new CMRequestManager.VideoCallback() {
                @Override
                public void onResult(UrlInfo mUrlInfo) {
                    // For example, directory ".../download" and key "12_34" give
                    // ".../download/12_34".
                    final String path = downloadDirectory + "/" + key;
                    final String readUrl = mUrlInfo.getReadUrl();
                    List<LessonCover> lessonCovers = GreenDaoDBManager.getInstance().getLessonCover(contentId);
                    // A cover row is inserted only if none exists for the content, so the first
                    // cover, name and description saved are kept.
                    if (lessonCovers.size() == 0) {
                        LessonCover lessonCover = new LessonCover(contentId, cover, contentName, description);
                        GreenDaoDBManager.getInstance().insertOrReplace(lessonCover);
                    }
                    // DownLoadManager calls and listener registration run on the activity's UI
                    // thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DownLoader downloader = DownLoadService.getDownLoadManager().getDownloader(key);
                            if (downloader != null) {
                                // 已有下载任务，更新下载地址后重新开始。
                                SQLDownLoadInfo sqlDownLoadInfo = downloader.getSQLDownLoadInfo();
                                // Stops the running task first so that the URL change and save
                                // happen while it is idle, before start resumes it.
                                if (downloader.isDownloading()) {
                                    downloader.stop();
                                }
                                // The URL is rewritten and saved only when the server returned a
                                // different read URL.
                                if (!sqlDownLoadInfo.getUrl().equals(readUrl)) {
                                    sqlDownLoadInfo.setUrl(readUrl);
                                    downloader.saveDownloadInfo();
                                }
                                downloader.start();
                            }else {
                                long taskid = DownLoadService.getDownLoadManager().addTask(key, readUrl, mLessonInfo.getLessonName(), path);
                                if (taskid == -1) {
                                    // 下载任务被拦截，说明该下载的文件已经存在.
                                    File file = new File(path);
                                    // Downloaded size and total size are both the file length,
                                    // because the existing file is taken as complete.
                                    long fileSize = file.length();
                                    // insert the lesson media record.
                                    LessonMedia lessonMedia = new LessonMedia(mLessonInfo.getLessonId(), contentId, "55",
                                            path, readUrl, true, fileSize, fileSize, mLessonInfo.getLessonName());
                                    GreenDaoDBManager.getInstance().insertOrReplace(lessonMedia);
                                    // Posts Success with null download info, so Success
                                    // subscribers must accept a null third argument.
                                    FileLoadingEvent.postEvent("Success", key, null);
                                }
                            }
                            // Attached after the task is restarted or added, including the case
                            // where addTask returned -1.
                            if (downLoadListener != null) {
                                DownLoadService.getDownLoadManager().setSingleTaskListener(key, downLoadListener);
                            }
                        }
                    });

                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                    // On a request error the message is only shown as a toast; no task or
                    // FileLoadingEvent is created.
                    UIUtils.showLongToast(resultInfo.getResultMsg());
                }
            });
        }
    }


    /**
     * Same as the other addQuery but without a per-task listener.
     */
    public void addQuery(Activity mContext, String contentId, String cover, String contentName, String description, LessonInfo mLessonInfo) {
        addQuery(mContext, contentId, cover, contentName, description, mLessonInfo, null);
    }


    /**
     * For example, "12" and "34" give "12_34", the form that onSuccess splits back apart.
     */
    private String createKey(String contentId, String lessonId) {
        return contentId + "_" + lessonId;
    }

    /**
     * After this the instance no longer receives NetworkEvent, so onEvent stops running.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers the NetworkEvent posted by NetworkReceiver on each connectivity change.
     */
    public void onEvent(NetworkEvent networkEvent) {
        NetworkInfo networkInfo = networkEvent.getNetworkInfo();
        // Reacts only to a connected non-WiFi network; disconnection and WiFi are ignored, and
        // nothing here restarts stopped tasks.
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            boolean allow = CMPreferenceManager.getInstance().getAllow2GVideoDownload();
            if (allow) {
                // With mobile downloads allowed, at most one toast is shown, and only if at least
                // one task is running.
                ArrayList<String> allTaskID = DownLoadService.getDownLoadManager().getAllTaskID();
                for (String taskID : allTaskID) {
                    DownLoader downloader = DownLoadService.getDownLoadManager().getDownloader(taskID);
                    if (downloader != null && downloader.isDownloading()) {
                        UIUtils.showLongToast(R.string.video_download_on_2g);
                        break;
                    }
                }
            } else {
                // Without the allowance, every task is stopped as soon as a mobile network becomes
                // active.
                DownLoadService.getDownLoadManager().stopAllTask();
            }
        }
    }
}
