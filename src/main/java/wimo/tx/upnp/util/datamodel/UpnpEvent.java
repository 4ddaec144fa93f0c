package wimo.tx.upnp.util.datamodel;

/**
 * An event a local device sends; it is written like UpnpEventEx.
 */
public class UpnpEvent extends UpnpEventEx {
}
