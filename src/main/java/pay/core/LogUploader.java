/*
 * All traffic goes through open and send: open makes a POST connection with connect and read
 * timeouts and output enabled, and send writes the body and reads the reply to its end. The
 * private post sets the caller's headers as request properties, form-encodes the optional extra
 * map into the body, and returns the response headers. upload reuses the same pair but only
 * reports whether the status was 200. Every failure is logged and turned into null or false, never
 * thrown.
 */
package pay.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The sign-in SDK's HTTP client. A request travels in request headers (and extra form fields in
 * the body); the server answers in response headers (resultCode, WWW-Authenticate, mac,
 * Query-Result), which post returns by name, case-insensitively, or null when the server cannot
 * be reached.
 */
public final class LogUploader {
    public static Map<String, String> post(Context context, String url, Map<String, String> headers) {
        return post(url, headers, null);
    }

    public static Map<String, String> post(String url, Map<String, String> headers) {
        return post(url, headers, null);
    }

    public static Map<String, String> post(Context context, String url, Map<String, String> headers,
            Map<String, String> extra) {
        return post(url, headers, extra);
    }

    private static Map<String, String> post(String url, Map<String, String> headers, Map<String, String> extra) {
        try {
            StringBuilder body = new StringBuilder();
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    // Pairs are key=value joined by "&"; only the value is URL-encoded, so {a: "x
                    // y"} gives "a=x+y". With no extra map the body is empty but is still written.
                    body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection connection = open(url);
            // A null headers map throws here and, like any other failure, makes the method return
            // null.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // The body has to be sent and the status read before the header fields are asked for.
            send(connection, body.toString());
            // Case-insensitive keys let callers ask for resultCode in whatever case the server
            // used.
            Map<String, String> response = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection files the status line under a null key, so that entry is
                // skipped; only the first value of a repeated header is kept.
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    response.put(field.getKey(), field.getValue().get(0));
                }
            }
            connection.disconnect();
            return response;
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
            return null;
        }
    }

    /** Posts the collected track points; true when the server took them. */
    public static boolean upload(Context context, String url, String log) {
        try {
            HttpURLConnection connection = open(url);
            send(connection, log);
            // Only 200 counts as taken; any other status, other 2xx codes included, returns false.
            boolean taken = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return taken;
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
            return false;
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        // Both timeouts are 15000 ms, 15 seconds each.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // Output must be enabled for send to write a request body through getOutputStream.
        connection.setDoOutput(true);
        return connection;
    }

    private static void send(HttpURLConnection connection, String body) throws Exception {
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // getResponseCode waits for the reply; statuses of 400 and up are read from the error
        // stream, which can be null, hence the check that follows.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in != null) {
            ByteArrayOutputStream sink = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads in 1024-byte chunks until -1, so the whole reply has arrived before the caller
            // reads headers or disconnects.
            for (int n; (n = in.read(buffer)) != -1; ) {
                sink.write(buffer, 0, n);
            }
            in.close();
        }
    }
}
