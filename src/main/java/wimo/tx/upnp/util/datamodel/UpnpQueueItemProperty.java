/*
 * Holds one named value of a queue item plus an optional map of extra string properties. The map
 * is created only when the first valid property is added.
 */
package wimo.tx.upnp.util.datamodel;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UpnpQueueItemProperty {
	private final static String TAG = "UpnpQueueItemData";

	private String mItemName = "";
	private String mItemValue = "";
	private Map<String, String> mItemProperty = null;

	public UpnpQueueItemProperty() {
	}

	/**
	 * The name and value setters accept any value, including null, while addProperty does not.
	 */
	public void setItemName(String name) {
		mItemName = name;
	}

	public String getItemName() {
		return mItemName;
	}

	public void setItemValue(String value) {
		mItemValue = value;
	}

	public String getItemValue() {
		return mItemValue;
	}

	/**
	 * Both name and value must be non-empty, otherwise the call is logged and ignored; a repeated
	 * name overwrites the earlier value.
	 */
	public void addProperty(String propertyName, String PropertyValue) {
		if ((propertyName == null) || (propertyName.isEmpty() == true)) {
			Log.e(TAG, "propertyName must not be null or empty!");
		} else {
			if ((PropertyValue == null) || (PropertyValue.isEmpty() == true)) {
				Log.e(TAG, "PropertyValue must not be null or empty!");
			} else {
				if (mItemProperty == null) {
					mItemProperty = new HashMap<String, String>();
				}

				mItemProperty.put(propertyName, PropertyValue);
			}
		}
	}

	/**
	 * Returns null until addProperty has stored at least one entry, so callers must check for
	 * null.
	 */
	public Map<String, String> getPropertyList() {
		return mItemProperty;
	}

}
