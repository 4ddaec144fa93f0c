package com.zendarel.uem.util;

import com.zendarel.uem.collector.DeviceInfoCollector;

/**
 * 配置类
 */
public interface Config {
	public static final String key = DeviceInfoCollector.aesDecrypt(
			AppUtils.getKeyChars(), "");

}
