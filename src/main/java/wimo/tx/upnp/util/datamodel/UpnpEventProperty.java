/*
 * A mutable holder filled through setters and addPropertyItem; both strings start as "" rather
 * than null, and the element list starts empty.
 */
package wimo.tx.upnp.util.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One evented state variable: its name and value, and for LastChange the elements parsed from
 * the value.
 */
public class UpnpEventProperty {
	private String mVariableName = "";
	private String mVariableValue = "";
	private List<UpnpEventElement> mProperties = new ArrayList<UpnpEventElement>();

	public void setVariableName(String variableName) {
		mVariableName = variableName;
	}

	public String getVariableName() {
		return mVariableName;
	}

	public void setVariableValue(String variableValue) {
		mVariableValue = variableValue;
	}

	public String getVariableValue() {
		return mVariableValue;
	}

	public void addPropertyItem(UpnpEventElement element) {
		// Elements keep the order they were added in; getProperties returns this live list, so
		// changes made through it show here too.
		mProperties.add(element);
	}

	public List<UpnpEventElement> getProperties() {
		return mProperties;
	}
}
