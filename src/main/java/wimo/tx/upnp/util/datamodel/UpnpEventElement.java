/*
 * Holds one named event element with a string-to-string attribute map; a null or empty name is
 * logged and ignored, leaving the earlier name in place.
 */
package wimo.tx.upnp.util.datamodel;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UpnpEventElement {
	private static final String TAG = "UpnpEventElement";
	private String mVariableName = null;
	private Map<String, String> mElementAttributeList = null;
	
	public UpnpEventElement() { mElementAttributeList = new HashMap<String, String>(); }
	
	public UpnpEventElement(String elementName)
	{
		mElementAttributeList = new HashMap<String, String>();
		
		if (elementName == null || elementName.isEmpty())
		{
			Log.e(TAG, "elementName must not be null or empty!");
		}
		else
		{
			mVariableName = elementName;
		}
	}
	public void setName(String elementName)
	{
		if (elementName == null || elementName.isEmpty())
		{
			Log.e(TAG, "elementName must not be null or empty!");
		}
		else
		{
			mVariableName = elementName;
		}
	}
	public String getName()
	{
		// A name that was never set reads as an empty string, and that empty string is stored.
		if (mVariableName == null) { mVariableName = ""; }
		return mVariableName;
	}
	public void addElementItem(Map<String, String> elementItem)
	{
		// Keys already present are overwritten by the new values.
		mElementAttributeList.putAll(elementItem);
	}
	
	public Map<String, String> getElements()
	{
		// Returns the live map, so changes the caller makes affect this element.
		return mElementAttributeList;
	}
	
	public void clear()
	{
		mVariableName = "";
		mElementAttributeList.clear();
	}
}
