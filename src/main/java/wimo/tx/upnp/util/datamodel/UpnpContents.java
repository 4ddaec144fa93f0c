/*
 * Holds the stack's shared constants as nested types; here there is only the mode enum.
 */
package wimo.tx.upnp.util.datamodel;

/**
 * Constants of the UPnP stack.
 */
public class UpnpContents {
	/**
	 * Which network a local device was registered on.
	 */
	public enum EInitSDKMode {
		eModeNone, eModeWifi, eModeEthernet
	}
}
