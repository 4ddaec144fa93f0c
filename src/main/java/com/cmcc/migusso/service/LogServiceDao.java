/*
 * Contract LogService drives: start from onCreate, stop from onDestroy.
 */
package com.cmcc.migusso.service;

import android.content.Context;

public interface LogServiceDao {
	// 开始service
	void start(Context context);
	// 结束service
	void stop();
}
