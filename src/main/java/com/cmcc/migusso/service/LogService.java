/*
 * Runs log work for as long as this started service lives, delegating to a LogServiceDao created
 * reflectively from a class obtained through CmccInterface. onBind returns null, so it cannot be
 * bound.
 */
package com.cmcc.migusso.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cmcc.security.CmccInterface;

public class LogService extends Service {
	private static final String LOG_SERVICE_CORE = "com.cmcc.migusso.service.core.LogServiceCore";
	
	private LogServiceDao dao = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// 通过 CmccInterface 动态加载实现类
		if (null == dao) {
			Class<?> c = CmccInterface.getClass(this, LOG_SERVICE_CORE);
			
			try {
				// A null class or a failed cast also lands in this catch, leaving dao null so
				// start and stop are both skipped.
				dao = (com.cmcc.migusso.service.LogServiceDao) c.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		
		if (null != dao) {
			dao.start(this);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != dao) {
			dao.stop();
		}
	}
}
