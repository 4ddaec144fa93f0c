/*
 * Worker contract: start with a context, accept Bundle packets with IPCCallbacks, report liveness,
 * and cancel its thread.
 */
package com.cmcc.migusso.service;

import android.content.Context;
import android.os.Bundle;

public interface SsoServiceDao {
	// 初始化
	void start(Context context);
	// 加入队列
	void addPacket(Bundle indata, IPCCallback callback);
	// 获取状态
	boolean isAlive();
	// 退出
	void cancelThread();
}
