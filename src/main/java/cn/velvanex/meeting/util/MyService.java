/*
 * Runs as a foreground service with an ongoing notification while the meeting is in the
 * background. The notification is built each time the service is started, and the service offers
 * no binding.
 */
package cn.velvanex.meeting.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.velvanex.meeting.R;

/**
 * 会议在后台时运行的前台服务，保持进程和声音
 */
public class MyService extends Service {
    private static final String CHANNEL_ID = "meeting";
    private static final int NOTIFY_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and later a notification must name a channel, so the channel is created before
        // the builder. Creating a channel that already exists only updates it, so repeated starts
        // are harmless.
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW shows the notification without sound.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.meeting_in_background));
        startForeground(NOTIFY_ID, builder.build());
        // START_NOT_STICKY: if the system kills the process, the service is not restarted on its
        // own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
