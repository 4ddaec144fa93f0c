package com.zendarel.uem.upload;

import android.content.Context;

import com.zendarel.uem.util.NetworkUtils;
import com.zendarel.uem.util.PreferenceStore;

/**
 * 上传任务管理器
 */
public class UploadScheduler {
	private static final String TAG = UploadScheduler.class.getSimpleName();

	private static UploadScheduler instance;

	public static synchronized UploadScheduler getInstance() {
		if (null == instance) {
			instance = new UploadScheduler();
		}
		return instance;
	}

	public static void startUpload(Context paramContext) {

		PreferenceStore.getInstance(paramContext);
		long now = System.currentTimeMillis();
		long lastQuestTime = PreferenceStore.getLastQuestTime();

			new StringBuilder("  start upload;failedNum=").append(
					PreferenceStore.getUploadFailedNumber());

			if (PreferenceStore.getUploadFailedNumber() == 0) {

				getInstance();
				executeUpload(paramContext); // 开始上传
			} else if ((PreferenceStore.getUploadFailedNumber() == 1)
					&& (System.currentTimeMillis() - PreferenceStore
							.getUploadFailedTime() > PreferenceStore
							.getRetryIntervalTime())) {

				getInstance();
				executeUpload(paramContext); // 开始上传
			} else if ((PreferenceStore.getUploadFailedNumber() == 2)
					&& (System.currentTimeMillis() - PreferenceStore
							.getUploadFailedTime() > PreferenceStore
							.getRetryIntervalTime())) {

				getInstance();
				executeUpload(paramContext); // 开始上传

			} else if ((PreferenceStore.getUploadFailedNumber() >= 3)) {

				PreferenceStore.setUploadFailedNumber(0);
				PreferenceStore.setUploadFailedTime(0l);
				PreferenceStore.setRetryIntervalTime(0l);
			}

	}

	private static void executeUpload(Context paramContext) {
		PreferenceStore.getInstance(paramContext);
		if (NetworkUtils.isNetworkAvailable(paramContext)) {

			PreferenceStore.setRequestState(1);
			new UploadTask(paramContext).execute(new String[0]);
		}
	}

}
