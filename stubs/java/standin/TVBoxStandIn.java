package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for a TV set-top box on 127.0.0.1. It takes the phone's connect command (UDP JSON,
 * option ott_push0001), checks the account and password against the accounts of its data file,
 * and answers ott_pull0001 with resultCode 1009 (connected) or 1011 (wrong account or password).
 * The box answers on the phone's port 9898 by unicast to 127.0.0.1, not to the multicast group.
 */
public class TVBoxStandIn {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int PHONE_PORT = 9898;

    private final JSONObject box;
    private final DatagramSocket socket;

    public TVBoxStandIn(File dataFile) throws Exception {
        byte[] data = new byte[(int) dataFile.length()];
        FileInputStream in = new FileInputStream(dataFile);
        try {
            in.read(data);
        } finally {
            in.close();
        }
        box = new JSONObject(new String(data, UTF8));
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "tvbox");
        thread.setDaemon(true);
        thread.start();
    }

    /** the text of the QR code the box shows, naming where to reach it */
    public String getBarcodeText() {
        return "http://127.0.0.1/tvbox?push=pushTV&ip=127.0.0.1&mac=" + box.optString("macAddress") + "&port="
                + socket.getLocalPort() + "&userid=&deviceid=" + box.optString("deviceId");
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                JSONObject command = new JSONObject(new String(packet.getData(), 0, packet.getLength(), UTF8));
                if ("ott_push0001".equals(command.optString("option"))) {
                    JSONObject content = command.optJSONObject("content");
                    boolean known = content != null && accepts(content);
                    JSONObject answer = new JSONObject();
                    answer.put("option", "ott_pull0001");
                    answer.put("terminalId", command.optString("terminalId"));
                    answer.put("resultCode", known ? "1009" : "1011");
                    answer.put("resultMessage", known ? "连接成功" : "帐号或密码错误");
                    byte[] bytes = answer.toString().getBytes(UTF8);
                    socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), PHONE_PORT));
                }
            } catch (IOException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean accepts(JSONObject content) throws Exception {
        JSONArray accounts = box.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            boolean same = account.getString("userId").equals(content.optString("userId"))
                    || account.getString("msisdn").equals(content.optString("msisdn"));
            if (same && account.getString("password").equals(content.optString("passWord"))) {
                return true;
            }
        }
        return false;
    }
}
