/*
 * A thin wrapper over an insertion-ordered map; getCfgMap hands out the live map, not a copy.
 */
package wimo.tx.upnp.util.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings handed to the native side when a device or control point is opened; each entry
 * becomes one element of the config XML, in the order added.
 */
public class UpnpConfig {
	private Map<String, String> mCfgMap = new LinkedHashMap<String, String>();

	public void addConfig(String key, String value) {
		// Adding a key again replaces its value but keeps the key's first position.
		mCfgMap.put(key, value);
	}

	public Map<String, String> getCfgMap() {
		return mCfgMap;
	}
}
