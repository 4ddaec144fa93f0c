/*
 * Keeps a local SQLite list of TV gateway boxes and talks to them over UDP. The database helpers
 * create the tvbox table when a box is first added, insert rows marked connected, and switch the
 * isconnected flag so that one row stands for the current box. The push and connect paths send a
 * JSON request to a box by unicast UDP. A worker thread then listens on the multicast group for a
 * JSON reply with the matching option, while the caller waits up to five seconds. The socket,
 * thread, exit flag and reply strings are static and shared, so push and connect calls must not
 * overlap.
 */
package com.chinamobile.multiscreen;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every public method is static, and most take an open SQLiteDatabase that the caller supplies and
 * keeps ownership of.
 */
public class TVBoxUtils {
	/**
	 * Each push or connect call creates a new socket here and closes it when its wait ends; the
	 * worker thread receives on it meanwhile.
	 */
	private static MulticastSocket multicastSocket = null;
	private static InetAddress inetAddress = null;
	private static DatagramPacket dp = null;
	private static Thread thread = null;
	/**
	 * Holds the last connect result, written by the worker thread or replaced with the no-response
	 * JSON on timeout.
	 */
	private static String responseInfo = null;
	/**
	 * Holds the last push result, filled the same way as responseInfo.
	 */
	private static String responseMsg = null;
	/**
	 * Volatile because two threads share it: the worker sets it on a matching reply, and the
	 * caller sets it on timeout so the worker's loop can end.
	 */
	private static volatile boolean exit = false;

	private static final String BROADCAST_IP = "224.0.0.1";// 广播地址
	private static final int BROADCAST_PORT = 9898;// 广播的目的端口
	/**
	 * Used as the join timeout; after 5000 ms without a matching reply, the call returns the
	 * no-response JSON instead.
	 */
	private static final int RESPONSE_TIMEOUT = 5000;// 等待网关响应的毫秒数

	private static final String TABLE_NAME = "tvbox";

	/**
	 * 添加新的网关
	 * 
	 * @param db 数据库操作对象
	 * @param deviceId 设备ID
	 * @param deviceName 设备名称
	 * @param macAddress 设备mac地址
	 * @param IPAddress 设备ip地址
	 * @param port 设置端口
	 * @return
	 * @throws Exception
	 */
	public static boolean addNewTVBox(SQLiteDatabase db, String deviceId, String deviceName, String macAddress,
			String IPAddress, int port) throws Exception {
		// 判断表存不存在
		creatTVBoxTable(db);
		String lastDeviceId = getLastUsedDeviceId(db);
		// Both branches insert the same way; the previous box is demoted first only when a current
		// id was found, because insert always marks the new row connected.
		if (lastDeviceId != null) {
			// 将上次使用的网关的连接状态（isconnected）置为0未连接
			updateSelectedStatus(db, "0", lastDeviceId);
			// 添加新的带连接的网关
			insert(db, deviceId, deviceName, macAddress, IPAddress, port);
		} else {
			// 添加新的网关
			insert(db, deviceId, deviceName, macAddress, IPAddress, port);
		}
		return true;
	}

	/**
	 * 获取本地网关列表(包含本地已添加的设备)
	 * 
	 * @param db 数据库操作对象
	 * @return
	 * @throws Exception
	 */
	public static List<TVBox> getAllTVBoxes(SQLiteDatabase db) throws Exception {
		// Returns an empty list when the table has no rows; the query throws if the tvbox table
		// was never created, since only addNewTVBox creates it.
		List<TVBox> allTVBoxes = new ArrayList<TVBox>();
		Cursor cursor = query(db);
		if (cursor != null) {
			allTVBoxes = getAddedDevice(cursor);
		}

		return allTVBoxes;
	}

	/**
	 * 获取当前连接的网关
	 * 
	 * @param db 数据库操作对象
	 * @return
	 * @throws Exception
	 */
	public static TVBox getLastUsedTvBox(SQLiteDatabase db) throws Exception {
		// An empty TVBox, never null, is returned when no row is marked connected, so callers must
		// inspect its fields.
		TVBox tvBox = new TVBox();
		Cursor cursor = select(db);
		// 判断Cursor中是否有数据
		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToPosition(0);
			tvBox.setDeviceId(cursor.getString(1));
			tvBox.setDeviceName(cursor.getString(2));
			tvBox.setMacAddress(cursor.getString(3));
			tvBox.setIPAddress(cursor.getString(4));
			// Port is stored as text and parsed back here, so a non-numeric value throws
			// NumberFormatException.
			tvBox.setPort(Integer.parseInt(cursor.getString(5)));
			tvBox.setIsConnected(cursor.getString(6));
			tvBox.setIsOnline("");
		}
		return tvBox;
	}

	/**
	 * 设置网关的别名
	 * 
	 * @param db 数据操作对象
	 * @param deviceName 网关新别名
	 * @param deviceId 设备ID
	 * @return
	 * @throws Exception
	 */
	public static boolean setTVBoxName(SQLiteDatabase db, String deviceName, String deviceId) throws Exception {
		// Renaming an unknown deviceId changes no rows and still returns true.
		updateTVBoxName(db, deviceName, deviceId);
		return true;
	}

	/**
	 * 将网管列表中某个网关清除
	 * 
	 * @param db 数据库操作对象
	 * @param deviceId 设备的ID
	 * @return
	 * @throws Exception
	 */
	public static boolean removeAddedTVBox(SQLiteDatabase db, String deviceId) throws Exception {
		// Deletes every row with this deviceId, including duplicates from repeated adds; deleting
		// the connected box leaves no row marked connected.
		delete(db, deviceId);
		return true;
	}

	/**
	 * 切换连接到另一个网关
	 * 
	 * @param db 数据库写操作
	 * @param beforeId 之前带连接的网关的Id
	 * @param afterId 之后带连接的网关的Id
	 * @return
	 * @throws Exception
	 */
	public static boolean modifySelectedTVBox(SQLiteDatabase db, String beforeId, String afterId) throws Exception {
		// 之前带连接的网关的Id 修改为未连接
		updateSelectedStatus(db, "0", beforeId);
		// 之后带连接的网关的Id 修改为连接
		updateSelectedStatus(db, "1", afterId);
		// Order matters when beforeId equals afterId: the second update wins, and the box ends up
		// marked connected.
		return true;
	}

	/**
	 * 推送至盒子播放
	 * 
	 * @param phoneId 手机ID
	 * @param ipAddress TV设备的IP地址
	 * @param port TV设备的端口
	 * @param userId 用户的帐号
	 * @param msisdn 用户的手机号
	 * @param password 密码
	 * @param contentId 内容ID
	 * @param episodeIndex 集序号
	 * @param startTime 开始时间
	 */
	public static String pushToTVBox(String phoneId, String ipAddress, int port, String userId, String msisdn,
			String password, String contentId, String episodeIndex, String startTime) throws Exception {
		// Builds the ott_push0002 request; the worker below accepts only a reply whose option is
		// ott_pull0002.
		String pushToTvInfo = pushToTVBoxInfo(phoneId, userId, msisdn, password, contentId, episodeIndex, startTime);
		// 建立多点广播，连接到地址为“224.0.0.1”，端口为9898的多点广播地址
		multicastSocket = new MulticastSocket(BROADCAST_PORT);
		// 将主机加入到多点广播地址，即加入到一个多点广播组中
		inetAddress = InetAddress.getByName(BROADCAST_IP);
		// 加入到多点广播组
		multicastSocket.joinGroup(inetAddress);
		// Reset before the worker starts, because the previous call leaves it true.
		exit = false;
		// 先监听再发送，网关的响应才不会早于监听到达
		SendData(ipAddress, port, pushToTvInfo);

		// The worker blocks in receive and keeps looping past packets that are not JSON or carry
		// another option, printing a stack trace for each failure.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				// The address and port given to this receive packet do not filter anything; any
				// datagram arriving at the socket lands in buf.
				dp = new DatagramPacket(buf, buf.length, inetAddress, BROADCAST_PORT);
				System.currentTimeMillis();
				while (!exit) {
					try {
						multicastSocket.receive(dp);
						// 获取响应信息
						responseMsg = new String(buf, 0, dp.getLength());
						Log.e("responseMsg", responseMsg);
						JSONObject resJsonObject = new JSONObject(responseMsg);
						// getString throws JSONException when option is absent; the catch below
						// swallows it, and the loop keeps waiting.
						String option = resJsonObject.getString("option");
						if (option.equals("ott_pull0002")) {
							Log.e("success", responseMsg);
							exit = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		thread.start();
		// join returns when the worker ends after a matching reply or after RESPONSE_TIMEOUT ms,
		// whichever comes first.
		thread.join(RESPONSE_TIMEOUT); // 主线程等待子线程，网关未响应时不再等待
		// exit is true here only if the worker saw ott_pull0002 within the wait.
		if (exit) {
			thread.interrupt();
		} else {
			// Setting exit lets the worker's loop stop once its blocked receive returns or fails.
			exit = true;
			responseMsg = noResponseMsg();
		}
		// Closing the socket also makes a still-blocked receive throw, so the worker falls out of
		// its loop with exit already set.
		multicastSocket.close(); // 释放端口，下次推送才能收到网关的响应
		// Returns either the gateway's raw reply text or the no-response JSON built by
		// noResponseMsg.
		return responseMsg;
	}

	/**
	 * 确认进去播放
	 * 
	 * @param ipAddress TV设备的IP地址
	 * @param port TV设备的端口
	 * @param phoneId 手机的ID
	 * @param userId 用户的帐号
	 * @param msisdn 用户的手机号
	 * @param password 密码
	 * @param contentId 内容id
	 * @param episodeIndex 集序号
	 * @param startTime 开始时间
	 * @throws Exception
	 */
	public static void confirmToLogin(String ipAddress, int port, String phoneId, String userId, String msisdn,
			String password, String contentId, String episodeIndex, String startTime) throws Exception {
		// Sent once, with no listener and no wait, so the caller gets no sign of whether the box
		// received it.
		String confirmLoginInfo = confirmLoginInfo(phoneId, userId, msisdn, password, contentId, episodeIndex,
				startTime);
		SendData(ipAddress, port, confirmLoginInfo);
	}

	/**
	 * 连接网关
	 * 
	 * @param ipAddress
	 * @param port
	 * @param phoneId
	 * @param userId
	 * @param msisdn
	 * @param password
	 */
	public static String connectToTVBox(String ipAddress, int port, String phoneId, String userId, String msisdn,
			String password) throws Exception {
		// Follows the same flow as pushToTVBox, but sends ott_push0001, expects ott_pull0001, and
		// keeps the result in responseInfo.
		String connectionInfo = connectionInfo(phoneId, userId, msisdn, password);
		multicastSocket = new MulticastSocket(BROADCAST_PORT);
		inetAddress = InetAddress.getByName(BROADCAST_IP);
		multicastSocket.joinGroup(inetAddress);
		exit = false;
		// 先监听再发送，网关的响应才不会早于监听到达
		SendData(ipAddress, port, connectionInfo);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				dp = new DatagramPacket(buf, buf.length, inetAddress, BROADCAST_PORT);
				System.currentTimeMillis();
				while (!exit) {
					try {
						multicastSocket.receive(dp);
						// 获取响应信息
						responseInfo = new String(buf, 0, dp.getLength());
						// Parsing comes before the log call here, so a non-JSON packet is never
						// logged as responseInfo, only as a stack trace.
						JSONObject resJsonObject = new JSONObject(responseInfo);
						Log.e("responseInfo", responseInfo);
						String option = resJsonObject.getString("option");
						if (option.equals("ott_pull0001")) {
							Log.e("success", responseInfo);
							exit = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		thread.start();
		thread.join(RESPONSE_TIMEOUT); // 主线程等待子线程，网关未响应时不再等待
		if (exit) {
			thread.interrupt();
		} else {
			exit = true;
			// This timeout result differs from pushToTVBox's in resultCode and in its empty
			// content object.
			responseInfo = noResponseInfo();
		}
		multicastSocket.close(); // 释放端口，下次连接才能收到网关的响应
		return responseInfo;
	}

	/**
	 * 向所有已添加的网关发送连接信息
	 * 
	 * @param db 数据库操作对象
	 * @param phoneId 手机ID
	 * @param userId 用户的帐号
	 * @param msisdn 用户的手机号
	 * @param password 密码
	 * @throws Exception
	 */
	public static void getAllTVBoxesStatus(SQLiteDatabase db, String phoneId, String userId, String msisdn,
			String password) throws Exception {
		// Reads the stored boxes the same way as getAllTVBoxes; no replies are collected, so this
		// method only sends.
		List<TVBox> allAddedBoxes = new ArrayList<TVBox>();
		Cursor cursor = query(db);
		if (cursor != null) {
			allAddedBoxes = getAddedDevice(cursor);
		}
		// With no stored boxes, nothing is sent.
		if (allAddedBoxes.size() == 0) {
			// 本地没有存储网关信息
		} else {
			// 给所有已添加的发送搜索组播包
			searchOnlineDevice(allAddedBoxes, phoneId, userId, msisdn, password);
		}
	}

	/**
	 * 根据Cursor查询添加列表
	 * 
	 * @param cursor 内容解析器
	 * @return
	 * @throws Exception
	 */
	private static List<TVBox> getAddedDevice(Cursor cursor) throws Exception {
		// The loop runs getCount times from the first row and advances once per pass, so each row
		// is read exactly once. Columns are found by name here, unlike in getLastUsedTvBox.
		List<TVBox> tvBoxList = new ArrayList<TVBox>();
		// 判断Cursor中是否有数据
		if (cursor != null && cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				TVBox tvBox = new TVBox();
				tvBox.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
				tvBox.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
				tvBox.setMacAddress(cursor.getString(cursor.getColumnIndex("macaddress")));
				tvBox.setIPAddress(cursor.getString(cursor.getColumnIndex("ipaddress")));
				// A port stored as non-numeric text throws NumberFormatException and aborts the
				// whole list.
				tvBox.setPort(Integer.parseInt(cursor.getString(cursor.getColumnIndex("port"))));
				tvBox.setIsConnected(cursor.getString(cursor.getColumnIndex("isconnected")));
				tvBox.setIsOnline("");
				// 将TVBox对象添加到集合中
				tvBoxList.add(tvBox);
				cursor.moveToNext();
			}
			return tvBoxList;
		}
		return tvBoxList;
	}

	/**
	 * @Title: query
	 * @Description: 查询网关列表
	 * @return Cursor 设备列表 查询json串
	 */
	private static Cursor query(SQLiteDatabase db) throws Exception {
		// Returns every column of every row, with no ordering clause.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}

	/**
	 * 发送广播数据
	 * 
	 * @param ipAddress IP地址，可以是广播地址
	 * @param port 端口
	 * @param Data 待发送的数据
	 */
	private static void SendData(String ipAddress, int port, String Data) throws Exception {
		// 定义消息
		byte[] buf = Data.getBytes();
		// Each call opens its own DatagramSocket on an ephemeral port, separate from the multicast
		// listener. The text is encoded with the platform default charset. Resolve and send
		// failures are printed and swallowed, so callers never see them.
		try {
			// 定义用于发送广播的IP地址（广播地址）
			InetAddress BROADCAST_IP = InetAddress.getByName(ipAddress);
			/* 定义数据包，用于发送广播 */
			DatagramPacket dataGramPacket = new DatagramPacket(buf, buf.length, BROADCAST_IP, port);
			/* 创建发送类的对象 */
			DatagramSocket socket = new DatagramSocket();
			/* 发送数据 */
			socket.send(dataGramPacket);
			/* 关闭链接 */
			socket.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 网关设备client(即TV机顶盒的业务后台)接收广播数据监听线程.
	 * 
	 * @throws Exception
	 */
	private void recieveBroadcastData() throws Exception {

		/** 建立多点广播，连接到地址为“224.0.0.1”，端口为9898的多点广播地址 */
		multicastSocket = new MulticastSocket(BROADCAST_PORT);
		/** 将主机加入到多点广播地址，即加入到一个多点广播组中 */
		inetAddress = InetAddress.getByName(BROADCAST_IP);

		/** 加入到多点广播组 */
		multicastSocket.joinGroup(inetAddress);

		// Unlike the push and connect workers, this loop has no exit flag and logs every datagram
		// it receives.
		new Thread(new Runnable() {
			// Holds only the latest message; each receive overwrites it.
			String broadcastMsg = null;

			@Override
			public void run() {
				byte[] buf = new byte[1024];
				dp = new DatagramPacket(buf, buf.length, inetAddress, BROADCAST_PORT);
				while (true) {
					try {
						multicastSocket.receive(dp);
						/** 获取响应信息 */
						broadcastMsg = new String(buf, 0, dp.getLength());
						Log.v("data", broadcastMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 创建网关连接信息表
	 * 
	 * @param db
	 * @throws SQLException
	 */
	private static void creatTVBoxTable(SQLiteDatabase db) throws SQLException {
		// "if not exists" lets this run on every add; port and isconnected are text columns, so
		// their values are stored and compared as strings.
		String sql = " create table if not exists " + TABLE_NAME
				+ " (_id integer primary key autoincrement, deviceid text,"
				+ "devicename text,macaddress text,ipaddress text,port text,isconnected text) ";
		db.execSQL(sql);
	}

	/**
	 * 插入网关信息到数据库
	 * 
	 * @param db 数据库操作对象
	 * @param deviceId 设备ID
	 * @param deviceName 设备名称
	 * @param macAddress 设备Mac地址
	 * @param ipAddress 设备IP地址
	 * @param port 端口
	 * @throws SQLException
	 */
	private static void insert(SQLiteDatabase db, String deviceId, String deviceName, String macAddress,
			String ipAddress, int port) throws SQLException {
		// There is no uniqueness check, so adding the same deviceId twice leaves two rows.
		ContentValues cValue = new ContentValues();
		cValue.put("deviceid", deviceId);
		cValue.put("devicename", deviceName);
		cValue.put("macaddress", macAddress);
		cValue.put("ipaddress", ipAddress);
		cValue.put("port", Integer.toString(port));
		// New rows always start connected, which is why addNewTVBox demotes the previous box
		// first.
		cValue.put("isconnected", "1");
		db.insert(TABLE_NAME, null, cValue);
	}

	/**
	 * 删除网关信息
	 * 
	 * @param db 数据库操作对象
	 * @param deviceId 设备ID
	 * @throws SQLException
	 */
	private static void delete(SQLiteDatabase db, String deviceId) throws SQLException {
		// The deviceId is bound as a parameter, so its content cannot alter the SQL.
		String sql = "delete from " + TABLE_NAME + " where deviceid = ?";
		db.execSQL(sql, new Object[] { deviceId });
	}

	/**
	 * 更新网关的别名
	 * 
	 * @param db 数据库操作对象
	 * @param deviceName 设备名称
	 * @param deviceId 设备ID
	 * @throws SQLException
	 */
	private static void updateTVBoxName(SQLiteDatabase db, String deviceName, String deviceId) throws SQLException {
		// Both values are bound as parameters rather than joined into the SQL string.
		String sql = " update " + TABLE_NAME + " set devicename = ? where deviceid = ?";
		Log.e("sql", sql);
		db.execSQL(sql, new Object[] { deviceName, deviceId });
	}

	/**
	 * 更新网关的连接状态
	 * 
	 * @param db 数据库对操作象
	 * @param isConnect 设备已连接 0代表否 1代表是
	 * @param deviceId 设备Id
	 * @throws SQLException
	 */
	private static void updateSelectedStatus(SQLiteDatabase db, String isConnect, String deviceId) throws SQLException {

		// isConnect is written as the text 0 or 1, matching select's string comparison with 1.
		String sql = " update " + TABLE_NAME + " set isconnected = ? where deviceid = ?";
		db.execSQL(sql, new Object[] { isConnect, deviceId });

	}

	/**
	 * Returns the rows whose isconnected equals the string 1; getLastUsedTvBox reads only the
	 * first of them.
	 */
	private static Cursor select(SQLiteDatabase db) throws SQLException {
		String[] args = { String.valueOf("1") };
		Cursor cursor = db.query(TABLE_NAME, null, " isconnected=? ", args, null, null, null);
		return cursor;

	}

	/**
	 * 获取已经连接的网关
	 * 
	 * @param db 数据库操作对象
	 * @return
	 * @throws Exception
	 */
	private static String getLastUsedDeviceId(SQLiteDatabase db) throws Exception {
		String lastDeviceId = null;
		TVBox lastUsedTVBox = new TVBox();
		lastUsedTVBox = getLastUsedTvBox(db);
		// getLastUsedTvBox never returns null, so the result is the deviceId of whatever TVBox it
		// built, including an unfilled one when no row is connected.
		if (lastUsedTVBox != null) {
			// 获取已连接网关的ID
			lastDeviceId = lastUsedTVBox.getDeviceId();
		}
		return lastDeviceId;
	}

	// 推送信息
	private static String pushToTVBoxInfo(String phoneId, String userId, String msisdn, String password,
			String contentId, String episodeIndex, String startTime) throws Exception {
		// Credentials and playback fields go under content; the top level carries only option and
		// terminalId.
		JSONObject json = new JSONObject();
		json.put("option", "ott_push0002");
		json.put("terminalId", phoneId);
		JSONObject jsonInner = new JSONObject();
		jsonInner.put("userId", userId);
		jsonInner.put("msisdn", msisdn);
		jsonInner.put("passWord", password);
		jsonInner.put("contentId", contentId);
		jsonInner.put("episodeIndex", episodeIndex);
		jsonInner.put("startTime", startTime);
		json.put("content", jsonInner);
		// 日志中不输出密码
		Log.e("pushToTVBoxInfo", "option=ott_push0002, terminalId=" + phoneId);
		return json.toString();
	}

	// 进入播放模块,确认推送成功
	private static String confirmLoginInfo(String phoneId, String userId, String msisdn, String password,
			String contentId, String episodeIndex, String startTime) throws Exception {
		// Same shape as pushToTVBoxInfo, but with option ott_push0004 and no log line.
		JSONObject json = new JSONObject();
		json.put("option", "ott_push0004");
		json.put("terminalId", phoneId);
		JSONObject jsonInner = new JSONObject();
		jsonInner.put("userId", userId);
		jsonInner.put("msisdn", msisdn);
		jsonInner.put("passWord", password);
		jsonInner.put("contentId", contentId);
		jsonInner.put("episodeIndex", episodeIndex);
		jsonInner.put("startTime", startTime);
		json.put("content", jsonInner);
		return json.toString();
	}

	// 连接信息
	private static String connectionInfo(String phoneId, String userId, String msisdn, String password)
			throws Exception {
		// Shared by connectToTVBox and searchOnlineDevice; content carries only the user
		// credentials.
		JSONObject json = new JSONObject();
		json.put("option", "ott_push0001");
		json.put("terminalId", phoneId);
		JSONObject jsonInner = new JSONObject();
		jsonInner.put("userId", userId);
		jsonInner.put("msisdn", msisdn);
		jsonInner.put("passWord", password);
		json.put("content", jsonInner);
		return json.toString();
	}

	// 网关未响应返回结果
	private static String noResponseInfo() throws Exception {
		// Built by connectToTVBox on timeout; option and terminalId are empty strings, so callers
		// can tell it from a real reply.
		JSONObject json = new JSONObject();
		JSONObject jsonInner = new JSONObject();
		json.put("resultCode", "1010");
		json.put("resultMessage", "设备未响应");
		json.put("option", "");
		json.put("terminalId", "");
		jsonInner.put("userId", "");
		jsonInner.put("msisdn", "");
		json.put("content", jsonInner);
		return json.toString();
	}

	/**
	 * Built by pushToTVBox on timeout; it has no content object, unlike noResponseInfo.
	 */
	private static String noResponseMsg() throws Exception {
		JSONObject json = new JSONObject();
		json.put("resultCode", "1013");
		json.put("resultMessage", "设备未响应");
		json.put("option", "");
		json.put("terminalId", "");
		return json.toString();
	}

	/**
	 * Builds the request once and sends it to each box's stored IP and port in list order.
	 * SendData swallows any send failure, so one unreachable box does not stop the rest.
	 */
	private static void searchOnlineDevice(List<TVBox> allAddedDevices, String phoneId, String userId, String msisdn,
			String password) throws Exception {
		String info = connectionInfo(phoneId, userId, msisdn, password);
		for (int i = 0; i < allAddedDevices.size(); i++) {
			TVBox tvBoxAfter = new TVBox();
			tvBoxAfter = allAddedDevices.get(i);
			String ipAddress = tvBoxAfter.getIPAddress();
			int port = tvBoxAfter.getPort();
			SendData(ipAddress, port, info);
		}
	}

}
