/*
 * Broadcast receiver that, each time it fires, posts a notification which opens CMWebViewActivity
 * on a fixed web page when tapped.
 */
package com.obletec.cmlearning.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.ui.CMWebViewActivity;

public class LocalNotificationAlarmReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent webIntent = new Intent(context, CMWebViewActivity.class);
        webIntent.putExtra("url", "http://m.courses.example/client/p/topic_dxyysj.jsp");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // replaces its extras; FLAG_IMMUTABLE stops other apps from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                webIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notif = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle("和学堂")
                .setContentText("嘿，四级考试快到了吧，还没准备？试试这个>>")
                .setSmallIcon(R.drawable.ic_player_brightness)
                .setLights(0xFFFFFFFF, 1000, 2000).setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so every broadcast replaces the previous notification instead of stacking
        // a new one.
        nm.notify(0, notif);
    }

}
