package com.zendarel.uem.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.zendarel.uem.collector.DeviceInfoCollector;
import com.zendarel.uem.comm.ReportManager;
import com.zendarel.uem.util.AppUtils;
import com.zendarel.uem.util.Config;
import com.zendarel.uem.util.NetworkUtils;
import com.zendarel.uem.util.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传任务
 */
public class UploadTask extends AsyncTask {

	@SuppressWarnings("unused")
	private static final String TAG = UploadTask.class.getSimpleName();
	private Context context;

	public UploadTask(Context context) {
		this.context = context;
	}

	private String sendData() {
		String jsonString = "";

		PreferenceStore.getInstance(this.context);

		ReportManager reportManager = ReportManager.getInstance(this.context);
		jsonString = reportManager.buildReportJson();

		if ((jsonString != null) && !jsonString.isEmpty()) {

			String result = "";
			try {
				String appKey = "";
				String key = AppUtils.digest(NetworkUtils.formatNow());

				String publicKey = "";

				if (PreferenceStore.getKeyValue() != null
						&& !PreferenceStore.getKeyValue().isEmpty()) {
					publicKey = PreferenceStore.getKeyValue();
					appKey = DeviceInfoCollector.encryptData(publicKey,
							key);
				}
				if (appKey == null || appKey.isEmpty()) {
					return null;
				}

				String data = DeviceInfoCollector.encryptData(jsonString,
						key);
				Map<String, String> params = new HashMap<String, String>();
				String version = DeviceInfoCollector.encryptData("",
						key);
				params.put("appKey", appKey);
				params.put("data", data);
				params.put("version", version);

				result = HttpUploader.post(Config.key, params);

			} catch (Exception e)

			{

				e.printStackTrace();
			}
			reportManager.handleUploadResponse(result);

		}
		return null;

	}

	@Override
	protected Object doInBackground(Object[] params) {
		return sendData();
	}

}
