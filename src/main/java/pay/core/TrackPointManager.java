/*
 * Keeps one process-wide recorder of tracking points. prepareRecord starts a TrackPoint with an
 * operation code and session id, setLocation adds the zone and end time, and saveRecord appends
 * the point as one line to a private file. A counter in PrefsStore counts saved records; at a
 * threshold, a background thread reads the whole file and uploads it, and on success deletes the
 * file and resets the counter. Calls must come in that order for each record, since setLocation
 * needs the point that prepareRecord creates and saveRecord clears it. sessionId and lastType
 * carry over between records and decide when related operations share a session.
 */
package pay.core;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class TrackPointManager {
	/**
	 * The record in progress; null before prepareRecord and after saveRecord.
	 */
	public TrackPoint trackPoint;
    private Context context;
    private SimpleDateFormat dateFormat;
    private String sessionId;
    /**
     * Set only by the VC branch of prepareRecord, from its extra argument, and read by
     * refreshSessionId.
     */
    private String lastType;
    private final String fileName = "TrackPointData";
    private final String logSumKey = "logSum";
	/**
	 * Saved-record count that triggers an upload when the active network is Wi-Fi.
	 */
	private final int wifiUploadThreshold = 3;
    /**
     * Count that triggers an upload on any available network.
     */
    private final int uploadThreshold = 10;
    private static TrackPointManager instance;
    
    private TrackPointManager(Context context) {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        // Keeping the application context stops the singleton from holding on to whichever caller
        // context created it first.
        this.context = context.getApplicationContext();
    }
    
    /**
     * The first caller's context is used and later contexts are ignored.
     */
    public static TrackPointManager getInstance(Context context) {
        if(instance == null) {
            synchronized (TrackPointManager.class) {
                if(instance == null) {
                    instance = new TrackPointManager(context);
                }
            }
        }
        return instance;
    }
    
    public final void prepareRecord(String operType, String account, String tmNum, String extra) {
        trackPoint = new TrackPoint();
        trackPoint.clientIp = DeviceInfo.getLocalIp();
        trackPoint.channel = 2;
        trackPoint.account = account;
        
        // An empty tmNum leaves phoneNumber and numberType unset. Otherwise numberType is "1" for
        // a phone number, "2" for an email and "0" for anything else.
        if(!StringUtil.isEmpty(tmNum)) {
            trackPoint.phoneNumber = tmNum;
            if (StringUtil.isPhoneNumber(tmNum)) {
                trackPoint.numberType = "1";
            } else if (StringUtil.isEmail(tmNum)) {
                trackPoint.numberType = "2";
            } else {
                trackPoint.numberType = "0";
            }
        }
        
        // Each operType sets a fixed operation code and a session rule. An unknown operType leaves
        // operationCode and sessionId unset but still stamps startTime.
        if("RG".equals(operType)) {
            trackPoint.operationCode = "10400001";
            refreshSessionId("1");
        } else if("CP".equals(operType)) {
            trackPoint.operationCode = "10400101";
            refreshSessionId(null);
        } else if("RP".equals(operType)) {
            trackPoint.operationCode = "10400201";
            refreshSessionId("2");
        } else if("UP".equals(operType)) {
            trackPoint.operationCode = "10400401";
            refreshSessionId(null);
        } else if("DUP".equals(operType)) {
            trackPoint.operationCode = "10400402";
            refreshSessionId("3");
        } else if("WP".equals(operType)) {
            trackPoint.operationCode = "10400403";
            refreshSessionId(null);
        } else if("HS".equals(operType)) {
            trackPoint.operationCode = "10400404";
            refreshSessionId(null);
        } else if("CK".equals(operType)) {
            trackPoint.operationCode = "10400405";
            refreshSessionId(null);
        } else if("TPL".equals(operType)) {
            trackPoint.operationCode = "10400406";
            refreshSessionId(null);
        } else if("VC".equals(operType)) {
            trackPoint.operationCode = "10401701";
            // the session is only kept when a "6" step follows a "7" step
            if(extra != "6" || lastType != "7" || sessionId == null) {
                generateSessionId();
            }
            // Recording extra lets later typed refreshSessionId calls reuse the session, e.g. VC
            // with extra "6" followed by BD, whose type is "6", keeps one session id.
            lastType = extra;
            trackPoint.sessionId = sessionId;
        } else if("LT".equals(operType)) {
            trackPoint.operationCode = "10499901";
            refreshSessionId(null);
        } else if("QU".equals(operType)) {
            trackPoint.operationCode = "10410101";
            refreshSessionId(null);
        } else if("AS".equals(operType)) {
            trackPoint.operationCode = "10410201";
            refreshSessionId(null);
        } else if("NS".equals(operType)) {
            trackPoint.operationCode = "10410301";
            refreshSessionId(null);
        } else if("BD".equals(operType)) {
            trackPoint.operationCode = "10410401";
            refreshSessionId("6");
        } else if("CV_UBD".equals(operType)) {
            trackPoint.operationCode = "10410501";
            refreshSessionId("7");
        } else if("UG".equals(operType)) {
            trackPoint.operationCode = "10410601";
            refreshSessionId(null);
        }
        trackPoint.startTime = dateFormat.format(new Date(System.currentTimeMillis())); 
    }
    
    public final void setLocation(String zone) {
        // Throws NullPointerException unless prepareRecord has run since the last saveRecord.
        trackPoint.zone = zone;
        trackPoint.endTime = dateFormat.format(new Date(System.currentTimeMillis()));
    }
    
    private void refreshSessionId(String type) {
        // A null type always starts a new session. A non-null type keeps the current one only when
        // it matches lastType, and since this method never sets lastType, only an earlier VC step
        // can make it match.
        if(type == null || !type.equals(lastType) || sessionId == null) {
            generateSessionId();
        }
        trackPoint.sessionId = sessionId;
    }
    
    public final void saveRecord(String result) {
        // Without a prepared point the call does nothing, so a second saveRecord for the same
        // point is ignored.
        if(trackPoint != null) {
            trackPoint.result = result;
            trackPoint.saveTime = dateFormat.format(new Date(System.currentTimeMillis()));
        	/*
        	 * 一、出错处理
        	 * 1、若写失败不影响正常流程
        	 * 2、记录的Log错误信息，通过logcat查看
        	 */
            FileOutputStream fos = null;
            BufferedWriter bw = null;
            try {
                // MODE_APPEND adds to the file left by earlier saves, one record per line, until
                // an upload deletes it.
                fos = context.openFileOutput(fileName, Context.MODE_APPEND);
                bw = new BufferedWriter(new OutputStreamWriter(fos));
                bw.write(trackPoint.toString() + "\n");
                SdkLogger.debug("TrackPoint = " + trackPoint.toString());
            } catch (Exception e) {
                SdkLogger.error(e.getLocalizedMessage(), e);
            } finally {
                try {
                    if(bw != null) {
                        bw.close();
                    }
                    if(fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    SdkLogger.error(e.getLocalizedMessage(), e);
                }
            }
            
            /*
             * 二、上传策略
             * 1、累计记录达到上限后，批量上传
             * 2、若WiFi网络可用，累计记录达到WiFi状态的上限，批量上传
             */
            long logSum = PrefsStore.getLong(context, logSumKey);
            // The counter grows even if the write above failed.
            PrefsStore.putLong(context, logSumKey, ++logSum);
            trackPoint = null;
            // With 10 or more records any available network triggers an upload. Otherwise, from 3
            // records, only an active Wi-Fi network does, so 5 records on mobile data wait.
            if(logSum >= uploadThreshold && NetworkUtil2.isNetworkAvailable(context)) {
                uploadLogs();
            } else if(logSum >= wifiUploadThreshold) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
                boolean isWiFi = false;
                if(cm != null && cm.getActiveNetworkInfo() != null) {
                    isWiFi = (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI);
                }
                if(isWiFi) {
                    uploadLogs();
                }
            }
        }
    }
    private void uploadLogs() {
        // Runs the read and upload off the calling thread. When the upload fails, the file and
        // counter stay, so a later save retries with all records.
        new Thread(new Runnable() {
            
            @Override
            public final void run() {
                String str = readLog();
                if(LogUploader.upload(context, AppConfig.getUploadUrl(), str)) {
                    context.deleteFile(fileName);
                    PrefsStore.putLong(context, logSumKey, 0L);
                }
            }
        }).start();
    }
    
    private String readLog() {
        FileInputStream in = null;
        BufferedReader br = null;
        StringBuffer buf = new StringBuffer();
        try {
            in = context.openFileInput(fileName);
            br = new BufferedReader(new InputStreamReader(in));
            String line;
            while((line = br.readLine()) != null) {
                // Lines are joined with no separator, so the newlines saveRecord wrote are not
                // sent. A missing file is logged and gives an empty string.
                buf.append(line);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        } finally {
            try {
                if(br != null) {
                    br.close();
                }
                if(in != null) {
                    in.close();
                }
            } catch (Exception e) {
                SdkLogger.error(e.getLocalizedMessage(), e);
            }
        }
        return buf.toString();
    }
    
    private void generateSessionId() {
        // A random UUID with its dashes removed is 32 hex characters.
        this.sessionId = UUID.randomUUID().toString().replace("-", "");
    }
}
