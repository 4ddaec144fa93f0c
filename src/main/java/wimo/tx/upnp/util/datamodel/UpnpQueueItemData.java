/*
 * Holds one queue item: its id and an ordered list of UpnpQueueItemProperty entries.
 */
package wimo.tx.upnp.util.datamodel;

import java.util.ArrayList;
import java.util.List;

public class UpnpQueueItemData {
	private final static String TAG = "UpnpQueueItemData";

	/**
	 * Starts as an empty string rather than null; setItemId stores any value, including null.
	 */
	private String mItemId = "";
	private List<UpnpQueueItemProperty> mItemPropertyList = null;

	public UpnpQueueItemData() {
		mItemPropertyList = new ArrayList<UpnpQueueItemProperty>();
	}

	public void setItemId(String id) {
		mItemId = id;
	}

	public String getItemId() {
		return mItemId;
	}

	public void addItemProperty(UpnpQueueItemProperty p) {
		mItemPropertyList.add(p);
	}

	/**
	 * Returns the live list, so changes made by the caller are seen by this object.
	 */
	public List<UpnpQueueItemProperty> getItemPropertyList() {
		return mItemPropertyList;
	}

}
