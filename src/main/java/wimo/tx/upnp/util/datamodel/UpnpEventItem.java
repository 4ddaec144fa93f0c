/*
 * Collects the string key/value properties of one event item in a single map, with the item's name
 * stored under the key name.
 */
package wimo.tx.upnp.util.datamodel;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UpnpEventItem {
	private final static String TAG = "UpnpEventItem";

	// Store all properties
	private Map<String, String> mPropertyList = new HashMap<String, String>();

	public UpnpEventItem() {
		// Nothing special to do
	}

	// Set the name of the item
	public void setItemName(String name) {
		// The name shares the map with the properties, so addProperty with key name replaces it
		// and clean removes it.
		if ((name == null) || (name.isEmpty())) {
			Log.e(TAG, "name must not be null or empty!");
		} else {
			mPropertyList.put("name", name);
		}
	}

	// Add a property
	public boolean addProperty(String key, String value) {
		// Returns true only when both key and value are non-empty and stored; an existing key is
		// overwritten.
		boolean ret = false;
		if ((key == null) || (key.isEmpty())) {
			Log.e(TAG, "key must not be null or empty!");
		} else {
			if ((value == null) || (value.isEmpty())) {
				Log.e(TAG, "value must not be null or empty!");
			} else {
				mPropertyList.put(key, value);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Returns the live map, including the name entry.
	 */
	public Map<String, String> getPropertyList() {
		return mPropertyList;
	}

	public void clean() {
		mPropertyList.clear();
	}

}
