/*
 * Wraps a wimo UPnP ControlPoint as one shared object that discovers renderer devices, keeps them
 * in a list keyed by UDN, and sends AVTransport and RenderingControl actions to a single current
 * device. The ControlPoint reports devices added or removed, action responses and LastChange
 * events through the overloaded onEvent callbacks. Those callbacks update the device list, the
 * current device and the pushed URI, then pass results on to registered WimoListener objects as
 * WimoEvent actions, volume values or play states. Adding the first listener subscribes to the
 * EventBus, so network changes drive register() and release(). Removing the last listener
 * unsubscribes and releases.
 */
package com.obletec.cmlearning.util;

import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.obletec.cmlearning.CMLearningApplication;
import com.obletec.cmlearning.event.NetworkEvent;
import com.obletec.cmlearning.event.WimoEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import wimo.tx.upnp.impl.ControlPoint;
import wimo.tx.upnp.util.affair.UpnpActionRequest;
import wimo.tx.upnp.util.affair.UpnpActionResponse;
import wimo.tx.upnp.util.dao.TransformAction;
import wimo.tx.upnp.util.datamodel.UpnpDevice;
import wimo.tx.upnp.util.datamodel.UpnpEventElement;
import wimo.tx.upnp.util.datamodel.UpnpEventEx;
import wimo.tx.upnp.util.datamodel.UpnpEventProperty;

/**
 * Implementing the four TransformAction listener interfaces lets init() hand this object to the
 * ControlPoint as the target for every callback.
 */
public class WimoUtil implements TransformAction.onDelDeviceListener,
        TransformAction.onNewDeviceListener,
        TransformAction.onResponseActionListener, TransformAction.onUpnpEventExListener {

    /**
     * Property key used with getProperty to read a device's display name.
     */
    public static final String FRIENDLY_NAME = "friendlyName";

    /**
     * Property key for a device's unique identifier; list deduplication, removal, response
     * filtering and current-device checks all compare this value.
     */
    public static final String UDN = "UDN";

    private static final String RenderingControlServiceType = "urn:schemas-upnp-org:service:RenderingControl:1";

    private static final String AVTransportServiceType = "urn:schemas-upnp-org:service:AVTransport:1";

    /**
     * Every request passes this as InstanceID, so all actions address the same renderer instance.
     */
    private static final String INSTANCEID = "0";

    private static WimoUtil instance;

    private ControlPoint controlPoint;

    /**
     * True only after the Wi-Fi check passed and controlPoint.register() returned true; both
     * sendAction overloads require it, and release() clears it.
     */
    private boolean register = false;

    /**
     * Created along with the ControlPoint on the first register() after a release; the no-argument
     * Handler binds to the calling thread's looper.
     */
    private Handler handler;

    /**
     * Discovered devices, at most one entry per UDN; emptied on every release.
     */
    private List<UpnpDevice> mDeviceList = new ArrayList<>();

    private List<WimoListener> wimoListeners = new ArrayList<>();

    /**
     * Tracks the EventBus subscription so register and unregister each run once per change of
     * listener presence.
     */
    private boolean registerEventBus;

    /**
     * Target of every action; getCurrentUDN and getDeviceName fall back to an empty string while
     * it is null.
     */
    private UpnpDevice currentUpnpDevice;

    /**
     * URL most recently set by setAVTransportURI, null after stopMedia or a full release;
     * LastChange events are ignored while it is empty.
     */
    private String uri;

    private String data;

    /**
     * Counts responses whose TrackURI differed from uri; returns to zero only when the current
     * device is dropped.
     */
    private int time;

    private final String MEDIA_FORMAT = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" " +
            "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" +
            "<item id=\"123\" parentID=\"-1\" restricted=\"1\">" +
            "<upnp:storageMedium>UNKNOWN</upnp:storageMedium>" +
            "<upnp:writeStatus>UNKNOWN</upnp:writeStatus>" +
            "<dc:title>%title%</dc:title>" +
            "<dc:creator>CMCC</dc:creator>" +
            "<upnp:class>object.item.%videoItem.movie%</upnp:class>" +
            "<dc:date>%date%</dc:date>" +
            "<upnp:album>%album%</upnp:album>" +
            "<res protocolInfo=\"http-get:*:%type%:*\" duration=\"%duration%\">%res%</res>" +
            "</item></DIDL-Lite>";

    private WimoUtil() {
    }

    /**
     * Creates the shared instance on first use; the private constructor leaves this as the only
     * way to obtain one.
     */
    public static WimoUtil getInstance() {
        if (instance == null) {
            instance = new WimoUtil();
        }
        return instance;
    }

    /**
     * Builds the ControlPoint if there is none, then registers only when Wi-Fi is available and
     * not yet registered. A failed ControlPoint registration schedules another attempt every 3
     * seconds. On success it wires the callbacks, starts a scan and sends action_connected.
     */
    public void register() {
        if (controlPoint == null) {
            handler = new Handler();
            controlPoint = new ControlPoint(CMLearningApplication.getContext());
        }
        if (!register) {
            // Without Wi-Fi, register stays false and no retry is scheduled here; the next
            // connected NetworkEvent calls register() again.
            register = NetworkUtil.isWifiAvailable();
            if (register) {
                register = controlPoint.register();
                if (!register) {
                    // retry until the control point registers
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            register();
                        }
                    }, 3000);
                } else {
                    // Callbacks are wired before scanning, so devices found by this scan reach
                    // onEvent(UpnpDevice).
                    init();
                    scanDevice();
                    WimoEvent wimoEvent = new WimoEvent();
                    wimoEvent.setAction("action_connected");
                    notifyEvent(wimoEvent);
                }
            }
        }
    }

    /**
     * stopMedia and the mismatch path in the response handler detach the response and event
     * listeners; setAVTransportURI attaches them again.
     */
    public void init() {
        controlPoint.setResponseActionListener(this);
        controlPoint.setDelDeviceListener(this);
        controlPoint.setNewDeviceListener(this);
        controlPoint.setUpnpEventExListener(this);
    }

    /**
     * research=true keeps the current device and uri so a re-search can carry on with the same
     * target. action_interrupt is sent even if nothing was registered.
     */
    public void release(boolean research) {
        if (controlPoint != null) {
            controlPoint.unRegedit();
        }
        register = false;
        // With the field null, the next register() creates a fresh Handler and ControlPoint.
        controlPoint = null;

        if (!research) {
            currentUpnpDevice = null;
            uri = null;
        }
        mDeviceList.clear();

        WimoEvent wimoEvent = new WimoEvent();
        wimoEvent.setAction("action_interrupt");
        notifyEvent(wimoEvent);
    }

    public String getCurrentUDN() {
        return currentUpnpDevice == null ? "" : currentUpnpDevice.getProperty(UDN);
    }

    /**
     * EventBus subscriber for network changes. A connected network registers if needed; a
     * disconnected or null NetworkInfo releases and clears the current device.
     */
    public void onEvent(NetworkEvent networkEvent) {
        NetworkInfo networkInfo = networkEvent.getNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (!register) {
                register();
            }
        } else {
            if (register) {
                release(false);
            }
        }
    }

    /**
     * Device-removed callback. Clearing the current device goes through
     * setCurrentUpnpDevice(null), which first sends Stop to it. Only the first list entry with
     * that UDN is removed, and action_delDevice fires only if one was found.
     */
    @Override
    public void onEvent(String udn) {
        if (getCurrentUDN().equals(udn)) {
            setCurrentUpnpDevice(null);
        }
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).getProperty(UDN).equals(udn)) {
                mDeviceList.remove(i);

                WimoEvent wimoEvent = new WimoEvent();
                wimoEvent.setAction("action_delDevice");
                notifyEvent(wimoEvent);

                break;
            }
        }
    }

    /**
     * New-device callback; repeated announcements of the same UDN add the device and fire
     * action_addDevice only once.
     */
    @Override
    public void onEvent(UpnpDevice device) {
        boolean isFound = false;
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).getProperty(UDN).equals(device.getProperty(UDN))) {
                isFound = true;
                break;
            }
        }
        if (!isFound) {
            mDeviceList.add(device);

            WimoEvent wimoEvent = new WimoEvent();
            wimoEvent.setAction("action_addDevice");
            notifyEvent(wimoEvent);
        }
    }

    /**
     * Listeners are called synchronously in the order they were added.
     */
    private void notifyEvent(WimoEvent wimoEvent) {
        for (int i = 0; i < wimoListeners.size(); i++) {
            wimoListeners.get(i).onEvent(wimoEvent);
        }
    }

    private void notifyVolume(int value) {
        for (int i = 0; i < wimoListeners.size(); i++) {
            wimoListeners.get(i).onVolume(value);
        }
    }

    private void notifyPlayStatus(EPlayingState playingState) {
        for (int i = 0; i < wimoListeners.size(); i++) {
            wimoListeners.get(i).onPlayStatus(playingState);
        }
    }

    /**
     * Only responses from the current device pass. A non-empty TrackURI that differs from uri
     * counts as a mismatch; otherwise the action name and argument map are forwarded. For example,
     * with uri "a", five responses carrying TrackURI "b" only raise time to 5. The sixth makes it
     * 6 (> 5), which drops the device and uri, detaches listeners and sends action_delDevice.
     * Matching responses do not reset the count, and responses without TrackURI are always
     * forwarded.
     */
    @Override
    public void onEvent(final UpnpActionResponse upnpActionResponse) {
        String responseActionName = upnpActionResponse.getResponseActionName();
        Map<String, String> map = upnpActionResponse.getResponseActionArgumentList();
        String udn = map.get(UDN);
        if (getCurrentUDN().equals(udn)) {
            String trackURI = map.get("TrackURI");
            if (!TextUtils.isEmpty(trackURI) && !trackURI.equals(uri)) {
                // the device plays something else; drop it after repeated mismatches
                time++;
                if (time > 5) {
                    currentUpnpDevice = null;
                    uri = null;
                    controlPoint.setResponseActionListener(null);
                    controlPoint.setUpnpEventExListener(null);

                    WimoEvent wimoEvent = new WimoEvent();
                    wimoEvent.setAction("action_delDevice");
                    notifyEvent(wimoEvent);

                    time = 0;
                }
            } else {
                WimoEvent wimoEvent = new WimoEvent();
                wimoEvent.setAction(responseActionName);
                wimoEvent.setMap(map);
                notifyEvent(wimoEvent);

            }
        }
    }

    /**
     * Handles only the first LastChange property of an event, and only while a URI has been
     * pushed. Volume and transport state are reported only when the event's UDN matches the
     * current device, ignoring case.
     */
    @Override
    public void onEvent(UpnpEventEx event) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        String mUDN = event.getUDN();
        String namespace = event.getNameSpace();
        List<UpnpEventProperty> propertyList = event.getEventPropertyList();
        int propertyListCount = propertyList.size();
        if (propertyListCount != 0) {
            for (int i = 0; i < propertyListCount; i++) {
                UpnpEventProperty pro = (UpnpEventProperty) propertyList.get(i);
                String variableName = pro.getVariableName();

                if (variableName.equalsIgnoreCase("LastChange")) {
                    List<UpnpEventElement> elementList = pro.getProperties();
                    int elementCount = elementList.size();
                    // ignore events that carry an AVTransportURI change
                    for (int k = 0; k < elementCount; k++) {
                        UpnpEventElement element = (UpnpEventElement) elementList.get(k);
                        Map<String, String> m = element.getElements();
                        String name = element.getName();
                        if (name.equalsIgnoreCase("AVTransportURI")) {
                            return;
                        }
                    }
                    // Second pass runs only when the first pass found no AVTransportURI element.
                    for (int k = 0; k < elementCount; k++) {
                        UpnpEventElement element = (UpnpEventElement) elementList.get(k);
                        Map<String, String> m = element.getElements();
                        String name = element.getName();
                        // Only the Master channel is reported; for example val "35" becomes
                        // onVolume(35). Integer.parseInt throws on a non-numeric value.
                        if (name.equalsIgnoreCase("Volume")) {
                            String channel = (String) m.get("channel");
                            String val = (String) m.get("val");
                            if ("Master".equalsIgnoreCase(channel)) {
                                if (getCurrentUDN() != null && getCurrentUDN().equalsIgnoreCase(mUDN)) {
                                    notifyVolume(Integer.parseInt(val));
                                }
                            }
                        } else if ((name.equalsIgnoreCase("TransportState"))
                                || (name.equalsIgnoreCase("CurrentTransportActions"))) {
                            if (getCurrentUDN() != null && getCurrentUDN().equalsIgnoreCase(mUDN)) {
                                String val = (String) m.get("val");
                                if ("PAUSED_PLAYBACK".equalsIgnoreCase(val)) {
                                    notifyPlayStatus(EPlayingState.eStatePaused);
                                } else if ("PLAYING".equalsIgnoreCase(val)) {
                                    notifyPlayStatus(EPlayingState.eStatePlaying);
                                } else if ("STOPPED".equalsIgnoreCase(val)) {
                                    notifyPlayStatus(EPlayingState.eStateStoped);
                                }
                            }
                        }
                    }

                    // Stops after the first LastChange property, so later properties in the list
                    // are never examined.
                    break;
                }
                String value = pro.getVariableValue();
            }
        }
    }

    /**
     * Any previous device is stopped first, which also clears uri and detaches the response and
     * event listeners.
     */
    public void setCurrentUpnpDevice(UpnpDevice upnpDevice) {
        if (currentUpnpDevice != null) {
            stopMedia();
        }
        currentUpnpDevice = upnpDevice;
    }

    /**
     * Returns the live backing list itself, so callers see later additions and removals; the cast
     * holds because the field is created as an ArrayList.
     */
    public ArrayList<UpnpDevice> getDeviceList() {
        return (ArrayList<UpnpDevice>) mDeviceList;
    }

    /**
     * ArrayList allows duplicates, so a listener added twice receives each notification twice.
     */
    public void addListener(WimoListener wimoListener) {
        wimoListeners.add(wimoListener);
        syncEventBus();
    }

    public void removeListener(WimoListener wimoListener) {
        wimoListeners.remove(wimoListener);
        syncEventBus();
    }

    /**
     * The EventBus subscription follows whether any listener exists. Each time the list ends up
     * empty it also runs release(false), whose action_interrupt then reaches no listener.
     */
    private void syncEventBus() {
        if (wimoListeners.size() > 0) {
            if (!registerEventBus) {
                EventBus.getDefault().register(this);
                registerEventBus = true;
            }
        } else {
            if (registerEventBus) {
                EventBus.getDefault().unregister(this);
                registerEventBus = false;
            }
            release(false);
        }
    }

    public String getDeviceName() {
        return currentUpnpDevice == null ? "" : currentUpnpDevice.getProperty(FRIENDLY_NAME);
    }

    public void scanDevice() {
        controlPoint.scanDevice();
    }

    /**
     * A registered instance is torn down with release(true), keeping the current device and uri.
     * register() then builds a new ControlPoint and scans again.
     */
    public void reSearchDevice() {
        if (register) {
            release(true);
        }
        register();
    }

    /**
     * Stop and SetAVTransportURI go in one batch, in that order, so the renderer stops its current
     * media before receiving the new URI; the batch contains no Play request.
     */
    public void pushScreen(String url) {
        if (currentUpnpDevice != null) {
            ArrayList<UpnpActionRequest> requests = new ArrayList<>();
            requests.add(stopMedia(getCurrentUDN()));
            requests.add(setAVTransportURI(url, getCurrentUDN()));
            sendAction(requests);
        }
    }

    /**
     * Drops the batch unless registered; a RejectedExecutionException from the ControlPoint is
     * printed and swallowed.
     */
    private void sendAction(ArrayList<UpnpActionRequest> actionRequest) {
        if (controlPoint != null && register) {
            try {
                controlPoint.sendAction(actionRequest);
            } catch (RejectedExecutionException exe) {
                exe.printStackTrace();
            }
        }
    }

    /**
     * Records url as uri and reattaches the listeners while the request is built. Responses and
     * events about the new media are therefore accepted once the request goes out. The metadata
     * argument is sent empty.
     */
    private UpnpActionRequest setAVTransportURI(String url, String udn) {
        uri = url;
        controlPoint.setResponseActionListener(this);
        controlPoint.setUpnpEventExListener(this);
        UpnpActionRequest request = new UpnpActionRequest(
                "SetAVTransportURI", AVTransportServiceType, udn);
        request.addActionArgument("InstanceID", INSTANCEID);
        request.addActionArgument("CurrentURI", url);
        request.addActionArgument("CurrentURIMetaData", "");
        return request;
    }

    /**
     * After sending Stop, uri is cleared and listeners detached, so further responses and events
     * are ignored until pushScreen sets a new URI.
     */
    public void stopMedia() {
        UpnpActionRequest request = stopMedia(getCurrentUDN());
        sendAction(request);
        uri = null;
        controlPoint.setResponseActionListener(null);
        controlPoint.setUpnpEventExListener(null);
    }

    private UpnpActionRequest stopMedia(String udn) {
        UpnpActionRequest request = new UpnpActionRequest("Stop",
                AVTransportServiceType, udn);
        request.addActionArgument("InstanceID", INSTANCEID);
        return request;
    }

    public void playMedia() {
        UpnpActionRequest request = playMedia(getCurrentUDN());
        sendAction(request);
    }


    private UpnpActionRequest playMedia(String udn) {
        UpnpActionRequest request = new UpnpActionRequest("Play", AVTransportServiceType, udn);
        request.addActionArgument("InstanceID", INSTANCEID);
        // Speed "1" requests playback at normal rate.
        request.addActionArgument("Speed", "1");
        return request;
    }

    public void pauseMedia() {
        UpnpActionRequest request = pauseMedia(getCurrentUDN());
        sendAction(request);
    }

    private UpnpActionRequest pauseMedia(String udn) {
        UpnpActionRequest request = new UpnpActionRequest("Pause",
                AVTransportServiceType, udn);
        request.addActionArgument("InstanceID", INSTANCEID);
        return request;
    }

    /**
     * The volume comes back through the response handler as a WimoEvent named by the response
     * action with its argument map; onVolume is fed only by LastChange events.
     */
    public void getVolume() {
        UpnpActionRequest request = getVolume(getCurrentUDN());
        sendAction(request);
    }

    public void getMediaInfo() {
        UpnpActionRequest request = getMediaInfo(getCurrentUDN());
        sendAction(request);
    }


    private UpnpActionRequest getVolume(String udn) {
        UpnpActionRequest request = new UpnpActionRequest("GetVolume",
                RenderingControlServiceType, udn);
        request.addActionArgument("InstanceID", INSTANCEID);
        request.addActionArgument("Channel", "Master");
        return request;
    }

    private UpnpActionRequest getMediaInfo(String udn) {
        UpnpActionRequest request = new UpnpActionRequest("GetMediaInfo", AVTransportServiceType, udn);
        request.addActionArgument("InstanceID", INSTANCEID);
        return request;
    }

    /**
     * The target is a relative time position, sent with Unit REL_TIME in the AVTransport time
     * format, e.g. "0:01:30".
     */
    public void seek(String targetTimeString) {
        UpnpActionRequest request = seek(targetTimeString, getCurrentUDN());
        sendAction(request);
    }

    /**
     * Single-request counterpart of the batch overload, with the same registration check and
     * exception handling.
     */
    private void sendAction(UpnpActionRequest actionRequest) {
        if (controlPoint != null && register) {
            try {
                controlPoint.sendAction(actionRequest);
            } catch (RejectedExecutionException exe) {
                exe.printStackTrace();
            }
        }
    }

    private UpnpActionRequest seek(String seekTargetTimeString, String udn) {
        UpnpActionRequest request = new UpnpActionRequest("Seek",
                AVTransportServiceType, udn);
        request.addActionArgument("InstanceID", INSTANCEID);
        request.addActionArgument("Unit", "REL_TIME");
        request.addActionArgument("Target", seekTargetTimeString);
        return request;
    }

    /**
     * Its response includes TrackURI, which the response handler compares with uri to count
     * mismatches.
     */
    public void getPositionInfo() {
        UpnpActionRequest request = getPositionInfo(getCurrentUDN());
        sendAction(request);
    }

    private UpnpActionRequest getPositionInfo(String udn) {
        UpnpActionRequest request = new UpnpActionRequest("GetPositionInfo",
                AVTransportServiceType, udn);
        request.addActionArgument("InstanceID", INSTANCEID);
        return request;
    }

    /**
     * The int is sent as text, e.g. 35 becomes DesiredVolume "35" on the Master channel.
     */
    public void setVolume(int value) {
        UpnpActionRequest request = setVolume(String.valueOf(value), getCurrentUDN());
        sendAction(request);
    }

    private UpnpActionRequest setVolume(String volumeValue, String udn) {
        UpnpActionRequest request = new UpnpActionRequest("SetVolume",
                RenderingControlServiceType, udn);
        request.addActionArgument("InstanceID", INSTANCEID);
        request.addActionArgument("Channel", "Master");
        request.addActionArgument("DesiredVolume", volumeValue);
        return request;
    }

    /**
     * onEvent receives connection, device, interrupt and forwarded-response actions; onVolume and
     * onPlayStatus are called only from LastChange events of the current device.
     */
    public interface WimoListener {
        void onEvent(WimoEvent wimoEvent);

        void onVolume(int volumeValue);

        void onPlayStatus(EPlayingState playingState);
    }

    /**
     * Only eStatePlaying, eStatePaused and eStateStoped are produced by the event handler.
     */
    public enum EPlayingState {
        eStateIdle, eStateInitialized, eStatePlaying, eStatePaused, eStateStoped
    }
}
