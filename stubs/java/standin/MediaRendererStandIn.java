/*
 * Search datagrams are answered on a daemon thread, and HTTP requests are routed by method and
 * path to the description, SOAP control or GENA handlers. Every action goes through the
 * synchronized run, whose state changes queue NOTIFY posts on one single-thread executor, so each
 * subscriber gets them in the order they happened.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for a TV: a UPnP media renderer on 127.0.0.1. It answers SSDP searches sent to its UDP
 * port (unicast only; it joins no multicast group), serves its device description, runs the
 * AVTransport and RenderingControl actions on its own state, and sends the LastChange events of
 * that state to its GENA subscribers. It shows no video: while PLAYING its position runs on the
 * clock.
 */
public class MediaRendererStandIn {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RCS = "urn:schemas-upnp-org:service:RenderingControl:1";

    private final String friendlyName;
    private final String udn;
    private final DatagramSocket ssdp;
    private final HttpServer http;
    private final ExecutorService notifier = Executors.newSingleThreadExecutor();
    /** callback URL by SID, per service path ("AVTransport" or "RenderingControl") */
    private final Map<String, Map<String, String>> subscribers = new LinkedHashMap<String, Map<String, String>>();
    private int eventKey;

    private String transportState = "NO_MEDIA_PRESENT";
    private String uri = "";
    private String uriMetaData = "";
    private long positionMillis;
    private long playingSince;
    private int volume = 30;

    public MediaRendererStandIn(String friendlyName, String udn) throws IOException {
        this.friendlyName = friendlyName;
        this.udn = udn;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, 0));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 16);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        subscribers.put("AVTransport", new LinkedHashMap<String, String>());
        subscribers.put("RenderingControl", new LinkedHashMap<String, String>());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                answerSearches();
            }
        }, "tv-ssdp");
        thread.setDaemon(true);
        thread.start();
    }

    /** host:port that control points send their M-SEARCH to */
    public String getSsdpAddress() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    public synchronized String getTransportState() {
        return transportState;
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized long getPositionSeconds() {
        return position() / 1000;
    }

    private long position() {
        return positionMillis + ("PLAYING".equals(transportState) ? System.currentTimeMillis() - playingSince : 0);
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), UTF8);
                String st = header(request, "ST");
                if (!request.startsWith("M-SEARCH") || st == null) {
                    continue;
                }
                String usn;
                if (st.equals("ssdp:all") || st.equals("upnp:rootdevice")) {
                    usn = udn + "::upnp:rootdevice";
                } else if (st.equals(DEVICE_TYPE) || st.equals(AVT) || st.equals(RCS)) {
                    usn = udn + "::" + st;
                } else if (st.equals(udn)) {
                    usn = udn;
                } else {
                    continue;
                }
                String answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://127.0.0.1:"
                        + http.getAddress().getPort() + "/description.xml\r\nSERVER: Linux UPnP/1.0 MediaRendererStandIn/1.0\r\n"
                        + "ST: " + st + "\r\nUSN: " + usn + "\r\n\r\n";
                byte[] bytes = answer.getBytes(UTF8);
                ssdp.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String service = path.substring(1, path.lastIndexOf('/') > 0 ? path.lastIndexOf('/') : 1);
        // Only the description document is served. The scpd.xml paths that the description lists
        // for both services get 404 here, whereas a real renderer serves its service descriptions
        // there.
        if (method.equals("GET") && path.equals("/description.xml")) {
            reply(exchange, 200, description());
        } else if (method.equals("POST") && path.endsWith("/control") && subscribers.containsKey(service)) {
            reply(exchange, 200, null, control(exchange));
        } else if (method.equals("SUBSCRIBE") && path.endsWith("/event") && subscribers.containsKey(service)) {
            subscribe(exchange, service);
        } else if (method.equals("UNSUBSCRIBE") && path.endsWith("/event") && subscribers.containsKey(service)) {
            synchronized (this) {
                subscribers.get(service).remove(exchange.getRequestHeaders().getFirst("SID"));
            }
            reply(exchange, 200, "");
        } else {
            reply(exchange, 404, "");
        }
    }

    private void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body, null);
    }

    /** a body of null takes status and body from the SOAP result {status, body} */
    private void reply(HttpExchange exchange, int status, String body, String[] soap) throws IOException {
        if (soap != null) {
            status = Integer.parseInt(soap[0]);
            body = soap[1];
        }
        byte[] bytes = body.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String description() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>" + escape(friendlyName) + "</friendlyName>"
                + "<manufacturer>stand-in</manufacturer><modelName>MediaRendererStandIn</modelName>"
                + "<UDN>" + udn + "</UDN><serviceList>" + service(AVT, "AVTransport") + service(RCS, "RenderingControl")
                + "</serviceList></device></root>";
    }

    private static String service(String type, String name) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name + "</serviceId>"
                + "<SCPDURL>/" + name + "/scpd.xml</SCPDURL><controlURL>/" + name + "/control</controlURL>"
                + "<eventSubURL>/" + name + "/event</eventSubURL></service>";
    }

    /** runs one SOAP action; returns {HTTP status, SOAP envelope} */
    private String[] control(HttpExchange exchange) {
        String action;
        String serviceType;
        Map<String, String> in = new LinkedHashMap<String, String>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            action = call.getLocalName();
            serviceType = call.getNamespaceURI();
            for (Node arg = firstElement(call.getFirstChild()); arg != null; arg = firstElement(arg.getNextSibling())) {
                in.put(arg.getLocalName(), arg.getTextContent());
            }
        } catch (Exception e) {
            return fault(402, "Invalid Args");
        }
        Map<String, String> out = new LinkedHashMap<String, String>();
        int error = run(action, in, out);
        if (error != 0) {
            return fault(error, error == 401 ? "Invalid Action" : error == 701 ? "Transition not available"
                    : error == 711 ? "Illegal seek target" : error == 710 ? "Seek mode not supported"
                    : error == 601 ? "Argument Value Out of Range" : "Invalid Args");
        }
        StringBuilder envelope = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
        envelope.append("<u:").append(action).append("Response xmlns:u=\"").append(serviceType).append("\">");
        for (Map.Entry<String, String> arg : out.entrySet()) {
            envelope.append('<').append(arg.getKey()).append('>').append(escape(arg.getValue()))
                    .append("</").append(arg.getKey()).append('>');
        }
        envelope.append("</u:").append(action).append("Response></s:Body></s:Envelope>");
        return new String[] { "200", envelope.toString() };
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String[] fault(int code, String description) {
        return new String[] { "500", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>" };
    }

    /** the renderer's state machine; returns 0 or a UPnP error code */
    private synchronized int run(String action, Map<String, String> in, Map<String, String> out) {
        // The InstanceID argument is never read, so every action works on instance 0 whatever the
        // caller sends. The Speed argument of Play is ignored in the same way.
        boolean mediaPresent = !"NO_MEDIA_PRESENT".equals(transportState);
        if (action.equals("SetAVTransportURI")) {
            uri = value(in, "CurrentURI");
            uriMetaData = value(in, "CurrentURIMetaData");
            positionMillis = 0;
            transportState = uri.isEmpty() ? "NO_MEDIA_PRESENT" : "STOPPED";
            event("AVTransport", "<AVTransportURI val=\"" + escape(uri) + "\"/><TransportState val=\"" + transportState + "\"/>");
        } else if (action.equals("Play")) {
            if (!mediaPresent) {
                return 701;
            }
            if (!"PLAYING".equals(transportState)) {
                playingSince = System.currentTimeMillis();
                transportState = "PLAYING";
                event("AVTransport", "<TransportState val=\"PLAYING\"/>");
            }
        } else if (action.equals("Pause")) {
            if (!"PLAYING".equals(transportState)) {
                return 701;
            }
            positionMillis = position();
            transportState = "PAUSED_PLAYBACK";
            event("AVTransport", "<TransportState val=\"PAUSED_PLAYBACK\"/>");
        } else if (action.equals("Stop")) {
            if (!mediaPresent) {
                return 701;
            }
            positionMillis = 0;
            transportState = "STOPPED";
            event("AVTransport", "<TransportState val=\"STOPPED\"/>");
        } else if (action.equals("Seek")) {
            // Of the seek units AVTransport defines, only REL_TIME is accepted here; any other
            // unit gives 710. A seek while STOPPED or PAUSED_PLAYBACK moves the position, but it
            // does not advance until Play.
            if (!"REL_TIME".equals(value(in, "Unit"))) {
                return 710;
            }
            long target = seconds(value(in, "Target"));
            if (target < 0) {
                return 711;
            }
            if (!mediaPresent) {
                return 701;
            }
            positionMillis = target * 1000;
            playingSince = System.currentTimeMillis();
        } else if (action.equals("GetPositionInfo")) {
            out.put("Track", uri.isEmpty() ? "0" : "1");
            out.put("TrackDuration", "0:00:00");
            out.put("TrackMetaData", uriMetaData);
            out.put("TrackURI", uri);
            out.put("RelTime", time(position() / 1000));
            out.put("AbsTime", time(position() / 1000));
            out.put("RelCount", "2147483647");
            out.put("AbsCount", "2147483647");
        } else if (action.equals("GetMediaInfo")) {
            out.put("NrTracks", uri.isEmpty() ? "0" : "1");
            out.put("MediaDuration", "0:00:00");
            out.put("CurrentURI", uri);
            out.put("CurrentURIMetaData", uriMetaData);
            out.put("NextURI", "");
            out.put("NextURIMetaData", "");
            out.put("PlayMedium", "NETWORK");
            out.put("RecordMedium", "NOT_IMPLEMENTED");
            out.put("WriteStatus", "NOT_IMPLEMENTED");
        } else if (action.equals("GetVolume")) {
            // The Channel argument is ignored by both GetVolume and SetVolume. There is only one
            // volume, evented as Master, so a request for any other channel still reads or sets
            // it.
            out.put("CurrentVolume", String.valueOf(volume));
        } else if (action.equals("SetVolume")) {
            int desired;
            try {
                desired = Integer.parseInt(value(in, "DesiredVolume"));
            } catch (NumberFormatException e) {
                return 402;
            }
            if (desired < 0 || desired > 100) {
                return 601;
            }
            volume = desired;
            event("RenderingControl", "<Volume channel=\"Master\" val=\"" + volume + "\"/>");
        } else {
            return 401;
        }
        return 0;
    }

    private static String value(Map<String, String> in, String name) {
        return in.containsKey(name) ? in.get(name) : "";
    }

    /** H+:MM:SS (fractions ignored) to seconds, -1 when malformed */
    private static long seconds(String time) {
        String[] parts = time.split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            long s = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + (long) Double.parseDouble(parts[2]);
            return Long.parseLong(parts[1]) < 60 && s >= 0 ? s : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String time(long seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void subscribe(HttpExchange exchange, final String service) throws IOException {
        String callback = exchange.getRequestHeaders().getFirst("CALLBACK");
        String sid = exchange.getRequestHeaders().getFirst("SID");
        synchronized (this) {
            if (sid != null && subscribers.get(service).containsKey(sid)) {
                callback = null; // a renewal
            } else if (callback == null || !callback.startsWith("<")) {
                reply(exchange, 412, "");
                return;
            } else {
                sid = "uuid:" + UUID.randomUUID();
                subscribers.get(service).put(sid, callback.substring(1, callback.indexOf('>')));
            }
        }
        exchange.getResponseHeaders().set("SID", sid);
        // Unlike GENA, the requested TIMEOUT is ignored and 1800 seconds is always granted.
        // Subscriptions here never expire; they end only by UNSUBSCRIBE or by a failed delivery.
        exchange.getResponseHeaders().set("TIMEOUT", "Second-1800");
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
        // The first event after a new subscription carries only the URI and transport state for
        // AVTransport, or only the volume for RenderingControl. It is not the full set of evented
        // variables.
        if (callback != null) {
            synchronized (this) {
                event(service, service.equals("AVTransport")
                        ? "<AVTransportURI val=\"" + escape(uri) + "\"/><TransportState val=\"" + transportState + "\"/>"
                        : "<Volume channel=\"Master\" val=\"" + volume + "\"/>");
            }
        }
    }

    /** sends a LastChange of the service's instance 0 to every subscriber, in order */
    private void event(String service, String changes) {
        String lastChange = "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/" + (service.equals("AVTransport") ? "AVT" : "RCS")
                + "/\"><InstanceID val=\"0\">" + changes + "</InstanceID></Event>";
        final String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">"
                + "<e:property><LastChange>" + escape(lastChange) + "</LastChange></e:property></e:propertyset>";
        final int seq = eventKey++;
        for (final Map.Entry<String, String> subscriber : new ArrayList<Map.Entry<String, String>>(subscribers.get(service).entrySet())) {
            final Map<String, String> list = subscribers.get(service);
            notifier.execute(new Runnable() {
                @Override
                public void run() {
                    if (!deliver(subscriber.getValue(), subscriber.getKey(), seq, body)) {
                        synchronized (MediaRendererStandIn.this) {
                            list.remove(subscriber.getKey());
                        }
                    }
                }
            });
        }
    }

    private static boolean deliver(String callback, String sid, int seq, String body) {
        try {
            URL url = new URL(callback);
            Socket socket = new Socket(url.getHost(), url.getPort());
            try {
                socket.setSoTimeout(5000);
                byte[] bytes = body.getBytes(UTF8);
                String head = "NOTIFY " + url.getPath() + " HTTP/1.1\r\nHOST: " + url.getHost() + ":" + url.getPort()
                        + "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nCONTENT-LENGTH: " + bytes.length
                        + "\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: " + sid + "\r\nSEQ: " + seq
                        + "\r\nConnection: close\r\n\r\n";
                OutputStream out = socket.getOutputStream();
                out.write(head.getBytes(UTF8));
                out.write(bytes);
                out.flush();
                byte[] status = new byte[12];
                int n = socket.getInputStream().read(status);
                // Delivery counts as success only when the reply begins with HTTP/1.1 200. Any
                // other answer, or a timeout after 5 seconds, drops the subscriber.
                return n >= 12 && new String(status, UTF8).startsWith("HTTP/1.1 200");
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
