/*
 * Callbacks through which a download reports each state change of its SQLDownLoadInfo record:
 * start, progress, stop, pending, error and success.
 */
package com.lansalix.filedownloader.download;

import com.lansalix.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

public interface DownLoadListener {
    void onStart(SQLDownLoadInfo downloadInfo);

    void onProgress(SQLDownLoadInfo downloadInfo, boolean isNewProgress);

    void onStop(SQLDownLoadInfo downloadInfo, boolean isNormalStop);

    void onPending(SQLDownLoadInfo downloadInfo);

    void onError(SQLDownLoadInfo downloadInfo);

    void onSuccess(SQLDownLoadInfo downloadInfo);
}
