/*
 * Shows every task held by the download manager as one row in a list, with progress, a size label
 * and a pause or start button, plus a long-press delete. onActivityCreated builds the rows,
 * registers a per-task listener that redraws its row, and joins the fragment to the EventBus,
 * which onDestroy leaves again. Two maps are shared: hashMap links task IDs to rows, and
 * downloadTaskID holds the IDs known to be pending or downloading. FileLoadingEvent handling, row
 * deletion and the global toggle all change these maps, then call refreshUI to fix the toggle
 * label and the empty view.
 */
package com.obletec.cmlearning.ui.lesson;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.FileLoadingEvent;
import com.obletec.cmlearning.util.NetworkUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.lansalix.filedownloader.download.DownLoadListener;
import com.lansalix.filedownloader.download.DownLoadService;
import com.lansalix.filedownloader.download.DownLoader;
import com.lansalix.filedownloader.download.TaskInfo;
import com.lansalix.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class LessonMediaLoadingFragment extends AbstractFragment {

    /**
     * Holds one inflated row per task. Rows are added in onActivityCreated and removed on a
     * Success event or a confirmed delete.
     */
    private LinearLayout vTask;

    /**
     * Global toggle. refreshUI sets its label from downloadTaskID, and its click handler picks
     * stop-all or start-all from that same map.
     */
    private TextView tvCancel;

    /**
     * tvEmpty and content are shown alternately by refreshUI, according to whether hashMap holds
     * any rows.
     */
    private TextView tvEmpty;

    private View content;

    // <taskId,view> 存放每一条下载任务对应的view
    private HashMap<String, View> hashMap = new HashMap<>();

    /**
     * Formats with at least one integer digit and exactly two decimals. For example, 2621440 bytes
     * / 1024 / 1024 = 2.5, shown as "2.50".
     */
    private DecimalFormat df = new DecimalFormat("##0.00");

    /**
     * IDs of tasks currently pending or downloading. Each value is true and only the keys are
     * read, so the map's size alone drives the toggle's label and action.
     */
    private HashMap<String, Boolean> downloadTaskID = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied against
        // the container.
        View view = inflater.inflate(R.layout.fragment_lesson_media_loading, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvEmpty = (TextView)view.findViewById(R.id.tv_emptyview);
        tvEmpty.setText("阿欧！暂时没有缓存中的课程");
        content = view.findViewById(R.id.content);

        tvCancel = (TextView)view.findViewById(R.id.tv_cancel);
        // Provisional label. refreshUI, which runs at the end of onActivityCreated, replaces it
        // once the real task states are known.
        tvCancel.setText("全部暂停");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows the button does nothing.
                if (hashMap.size() != 0) {
                    // If any task is active, every task is stopped. Otherwise every task is
                    // started, behind the same network gate the per-row start button uses.
                    if(downloadTaskID.size() > 0) {
                        DownLoadService.getDownLoadManager().stopAllTask();
                    } else {
                        // Wi-Fi starts at once, no connection only shows a toast, and any other
                        // connection depends on the stored mobile-data permission.
                        if(NetworkUtil.isWifiAvailable()) {
                            // WIFI状态，直接开始下载
                            DownLoadService.getDownLoadManager().startAllTask();
                        } else if(!NetworkUtil.isNetworkAvailable()) {
                            // 无网络
                            UIUtils.showShortToast(R.string.network_exception);
                        } else {
                            // 3G或GPRS状态，需要用户确认。
                            if(!CMPreferenceManager.getInstance().getAllow2GVideoDownload()) {
                                // The preference is not set yet, so the user must confirm.
                                // Confirming saves it, so later starts on mobile data skip this
                                // dialog and only show the warning toast.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage(R.string.confirm_allow_download_video_on_2g);
                                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CMPreferenceManager.getInstance().setAllow2GVideoDownload(true);
                                        DownLoadService.getDownLoadManager().startAllTask();
                                    }
                                });
                                // A null listener just dismisses the dialog, and nothing is
                                // started.
                                builder.setNegativeButton(R.string.cancel, null);
                                builder.show();
                            } else {
                                // Permission was granted earlier, so the user is warned but the
                                // start goes ahead.
                                UIUtils.showLongToast(R.string.video_download_on_2g);
                                DownLoadService.getDownLoadManager().startAllTask();
                            }
                        }
                    }
                }
            }
        });

        // Looked up here and filled in onActivityCreated, which the fragment lifecycle runs after
        // onViewCreated, so the container exists before rows are added.
        vTask = (LinearLayout)view.findViewById(R.id.v_task);
    }

    /**
     * Called by EventBus on the main thread for each FileLoadingEvent. It keeps downloadTaskID and
     * the rows in step with the task states the event reports. Event strings other than the four
     * handled here are ignored.
     */
    public void onEventMainThread(FileLoadingEvent event) {
        String event1 = event.getEvent();
        String taskId = event.getTag();
        if(event1 == "Success"){
            // 下载成功，就把对应的view移除
            downloadTaskID.remove(taskId);
            // The row is looked up by the SQLDownLoadInfo's task ID, not by the event tag used on
            // the line above.
            View remove = hashMap.remove(event.getSqlDownLoadInfo().getTaskID());
            vTask.removeView(remove);
            refreshUI();
        } else if(event1 == "Error" || event1 == "Stop") {
            downloadTaskID.remove(taskId);
            refreshUI();
        } else if(event1 == "Pending") {
            // Adding an ID that is already present just overwrites it with true, so the count is
            // unchanged.
            downloadTaskID.put(taskId, true);
            refreshUI();
        }
    }

    /**
     * Derives both UI states from the maps. Any active task shows "全部暂停" (pause all), otherwise
     * "全部开始" (start all). An empty hashMap shows the empty-state text instead of the list.
     */
    private void refreshUI() {
        if(downloadTaskID.size() > 0) {
            tvCancel.setText("全部暂停");
        } else {
            tvCancel.setText("全部开始");
        }
        if (hashMap.size() == 0) {
            content.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard keeps a repeated call from registering the same instance twice. Registration
        // is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A snapshot of every known task. It is taken fresh on each call, and the rows are rebuilt
        // from it.
        ArrayList<TaskInfo> allTask = DownLoadService.getDownLoadManager().getAllTask();
        // Old rows are dropped before rebuilding, so repeated calls do not stack duplicates.
        // hashMap entries are replaced later by put using the same task ID.
        vTask.removeAllViews();
        for (int i = 0; i < allTask.size(); i++) {
            final TaskInfo taskInfo = allTask.get(i);
            final String taskID = taskInfo.getTaskID();
            DownLoader downloader = DownLoadService.getDownLoadManager().getDownloader(taskID);
            // Seeds the active set from downloaders that are running right now, so the toggle
            // label is correct before any event arrives.
            if(null != downloader && downloader.isDownloading()) {
                downloadTaskID.put(downloader.getTaskID(), true);
            }

            // 每一个下载任务对应的view
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_media2, null);
            TextView lessonName = (TextView) view.findViewById(R.id.tv_lesson_name);
            lessonName.setText(taskInfo.getFileName());

            final TextView tvDelete = (TextView) view.findViewById(R.id.tv_delete);
            final ProgressBar pb = (ProgressBar)view.findViewById(R.id.progress_bar);
            pb.setMax(100);
            // Percent of bytes done. For example, 3000 of 12000 bytes gives 3000 * 100 / 12000 =
            // 25. A size of 0 or less would make the division meaningless, so progress shows 0
            // instead.
            if (taskInfo.getFileSize() > 0) {
                int progress = (int) (taskInfo.getDownFileSize() * 100 / taskInfo.getFileSize());
                pb.setProgress(progress);
            } else {
                pb.setProgress(0);
            }
            final TextView lessonSize = (TextView) view.findViewById(R.id.tv_lesson_size);
            // Pending, error and stop each get their own look. Any other status falls into the
            // last branch, which treats the task as running.
            if (taskInfo.getDownloadStatus() == DownLoader.TASK_PENDING) {
                tvDelete.setText("暂停");
                // The lighter grey marks the pause button of a task that is only queued.
                tvDelete.setTextColor(Color.parseColor("#e0e0e0"));
                lessonSize.setText("等待下载...");
                lessonSize.setTextColor(Color.parseColor("#9b9b9b"));
            } else if(taskInfo.getDownloadStatus() == DownLoader.TASK_ERROR) {
                tvDelete.setText("开始");
                tvDelete.setTextColor(Color.parseColor("#6e6e6e"));
                lessonSize.setText("下载失败");
                lessonSize.setTextColor(Color.parseColor("#f1396d"));
            } else if(taskInfo.getDownloadStatus() == DownLoader.TASK_STOP) {
                tvDelete.setText("开始");
                tvDelete.setTextColor(Color.parseColor("#6e6e6e"));
                if (taskInfo.getFileSize() > 0) {
                    // Shows "downloaded/total" in megabytes. For example, 2621440 of 5242880 bytes
                    // gives "2.50/5.00M". It is left blank when the total size is unknown.
                    lessonSize.setText(df.format((float) taskInfo.getDownFileSize() / 1024 / 1024) + "/" + df.format((float) taskInfo.getFileSize() / 1024 / 1024) + "M");
                } else {
                    lessonSize.setText("");
                }
                lessonSize.setTextColor(Color.parseColor("#9b9b9b"));
            } else {
                tvDelete.setText("暂停");
                tvDelete.setTextColor(Color.parseColor("#6e6e6e"));
                if (taskInfo.getFileSize() > 0) {
                    lessonSize.setText(df.format((float) taskInfo.getDownFileSize() / 1024 / 1024) + "/" + df.format((float) taskInfo.getFileSize() / 1024 / 1024) + "M");
                } else {
                    lessonSize.setText("");
                }
                lessonSize.setTextColor(Color.parseColor("#9b9b9b"));
            }
            // The handler reads taskInfo's status at click time. The listener callbacks below
            // update that status, so the button always acts on the row's latest state.
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failed or stopped task is started through the network gate. Any other
                    // status counts as running and is stopped.
                    if (taskInfo.getDownloadStatus() == DownLoader.TASK_ERROR || taskInfo.getDownloadStatus() == DownLoader.TASK_STOP) {
                        // 开始下载逻辑。
                        // (1) WIFI状态，直接下载。
                        // (2) 非WIFI状态：
                        //     a. 没网
                        //     b. 有网
                        if(NetworkUtil.isWifiAvailable()) {
                            // WIFI状态，直接开始下载
                            DownLoadService.getDownLoadManager().startTask(taskInfo.getTaskID());
                        } else if(!NetworkUtil.isNetworkAvailable()) {
                            // 无网络
                            UIUtils.showShortToast(R.string.network_exception);
                        } else {
                            // 3G或GPRS状态，需要用户确认。
                            if(!CMPreferenceManager.getInstance().getAllow2GVideoDownload()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage(R.string.confirm_allow_download_video_on_2g);
                                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CMPreferenceManager.getInstance().setAllow2GVideoDownload(true);
                                        DownLoadService.getDownLoadManager().startTask(taskInfo.getTaskID());
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, null);
                                builder.show();
                            } else {
                                UIUtils.showLongToast(R.string.video_download_on_2g);
                                DownLoadService.getDownLoadManager().startTask(taskInfo.getTaskID());
                            }
                        }
                    } else {
                        // 暂停下载
                        DownLoadService.getDownLoadManager().stopTask(taskInfo.getTaskID());
                    }
                }
            });
            // 记住对应的监听器{taskID:DownLoadListener}
            DownLoadService.getDownLoadManager().setSingleTaskListener(taskInfo.getTaskID(), new DownLoadListener() {
                @Override
                public void onPending(SQLDownLoadInfo sqlDownLoadInfo) {
                    // Each callback first ignores info for another task ID, then checks the
                    // downloader's live state. Pending, start and progress apply only while it is
                    // downloading, and stop and error only while it is not. This keeps a late
                    // callback from flipping the row back.
                    if(sqlDownLoadInfo.getTaskID().equals(taskInfo.getTaskID())) {
                        DownLoader downLoader = DownLoadService.getDownLoadManager().getDownloader(sqlDownLoadInfo.getTaskID());
                        if (null != downLoader && downLoader.isDownloading()) {
                            taskInfo.setDownloadStatus(DownLoader.TASK_PENDING);
                            tvDelete.setText("暂停");
                            tvDelete.setTextColor(Color.parseColor("#e0e0e0"));
                            lessonSize.setText("等待下载...");
                            lessonSize.setTextColor(Color.parseColor("#9b9b9b"));
                        }
                    }
                }

                @Override
                public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {
                    if(sqlDownLoadInfo.getTaskID().equals(taskInfo.getTaskID())) {
                        DownLoader downLoader = DownLoadService.getDownLoadManager().getDownloader(sqlDownLoadInfo.getTaskID());
                        if (null != downLoader && downLoader.isDownloading()) {
                            taskInfo.setDownloadStatus(DownLoader.TASK_START);
                            tvDelete.setText("暂停");
                            tvDelete.setTextColor(Color.parseColor("#6e6e6e"));
                            if (taskInfo.getFileSize() > 0) {
                                lessonSize.setText(df.format((float) sqlDownLoadInfo.getDownloadSize() / 1024 / 1024) + "/" + df.format((float) sqlDownLoadInfo.getFileSize() / 1024 / 1024) + "M");
                            } else {
                                lessonSize.setText("");
                            }
                            lessonSize.setTextColor(Color.parseColor("#9b9b9b"));
                        }
                    }
                }

                @Override
                public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean b) {
                    if(sqlDownLoadInfo.getTaskID().equals(taskInfo.getTaskID())) {
                        DownLoader downLoader = DownLoadService.getDownLoadManager().getDownloader(sqlDownLoadInfo.getTaskID());
                        if (null != downLoader && downLoader.isDownloading()) {
                            // Copying the sizes back onto taskInfo keeps the stop branch and later
                            // size checks using current numbers, not the ones from when the row
                            // was built.
                            taskInfo.setDownloadStatus(DownLoader.TASK_PROGESS);
                            tvDelete.setText("暂停");
                            tvDelete.setTextColor(Color.parseColor("#6e6e6e"));
                            taskInfo.setDownFileSize(sqlDownLoadInfo.getDownloadSize());
                            taskInfo.setFileSize(sqlDownLoadInfo.getFileSize());
                            if (sqlDownLoadInfo.getFileSize() > 0) {
                                // Same percentage as the initial fill. For example, 6000 of 12000
                                // bytes gives 50.
                                int progress = (int) (sqlDownLoadInfo.getDownloadSize() * 100 / sqlDownLoadInfo.getFileSize());
                                pb.setProgress(progress);
                            } else {
                                pb.setProgress(0);
                            }
                            lessonSize.setText(df.format((float) sqlDownLoadInfo.getDownloadSize() / 1024 / 1024) + "/" + df.format((float) sqlDownLoadInfo.getFileSize() / 1024 / 1024) + "M");
                        }
                    }
                }

                @Override
                public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean b) {
                    if(sqlDownLoadInfo.getTaskID().equals(taskInfo.getTaskID())) {
                        DownLoader downLoader = DownLoadService.getDownLoadManager().getDownloader(sqlDownLoadInfo.getTaskID());
                        // A stop is applied only once the downloader has actually stopped.
                        if (null != downLoader && !downLoader.isDownloading()) {
                            taskInfo.setDownloadStatus(DownLoader.TASK_STOP);
                            tvDelete.setText("开始");
                            tvDelete.setTextColor(Color.parseColor("#6e6e6e"));
                            if (taskInfo.getFileSize() > 0) {
                                lessonSize.setText(df.format((float) sqlDownLoadInfo.getDownloadSize() / 1024 / 1024) + "/" + df.format((float) sqlDownLoadInfo.getFileSize() / 1024 / 1024) + "M");
                            } else {
                                lessonSize.setText("");
                            }
                            lessonSize.setTextColor(Color.parseColor("#9b9b9b"));
                        }
                    }
                }

                @Override
                public void onError(SQLDownLoadInfo sqlDownLoadInfo) {
                    if(sqlDownLoadInfo.getTaskID().equals(taskInfo.getTaskID())) {
                        DownLoader downLoader = DownLoadService.getDownLoadManager().getDownloader(sqlDownLoadInfo.getTaskID());
                        // An error is shown only when the downloader is no longer running.
                        if (null != downLoader && !downLoader.isDownloading()) {
                            taskInfo.setDownloadStatus(DownLoader.TASK_ERROR);
                            tvDelete.setText("开始");
                            tvDelete.setTextColor(Color.parseColor("#6e6e6e"));
                            lessonSize.setText("下载失败");
                            lessonSize.setTextColor(Color.parseColor("#f1396d"));
                        }
                    }
                }

                @Override
                public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
                }
            });

            // A long press asks for confirmation, then deletes the task and its row.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("点击取消就会丢失全部下载数据，是否确定取消下载？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            boolean isRemoved = false;
                            // Deletes only if the row is still mapped. A row already removed, for
                            // example by a Success event, takes the failure toast instead.
                            View view1 = hashMap.get(taskID);
                            if (view1 != null) {
                                // 把对应的view移除
                                vTask.removeView(view);
                                hashMap.remove(taskID);
                                downloadTaskID.remove(taskID);

                                // The manager drops the task after the UI and both maps have been
                                // cleared. The dialog text warns that all downloaded data is lost.
                                DownLoadService.getDownLoadManager().deleteTask(taskID);
                                isRemoved = true;
                                refreshUI();
                            }
                            if (isRemoved) {
                                UIUtils.showShortToast("删除成功");
                            } else {
                                UIUtils.showShortToast("删除失败");
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                    // Returning true consumes the long press, so no click fires afterwards.
                    return true;
                }
            });
            // A put under an existing taskID replaces the old row reference.
            vTask.addView(view);
            hashMap.put(taskID, view);
        }
        // Sets the toggle label and the empty view once all rows and the active set are built.
        refreshUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
