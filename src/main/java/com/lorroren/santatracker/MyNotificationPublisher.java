/*
 * Turns a received broadcast into a notification that opens ActivitySplash; below Lollipop it
 * instead opens ActivitySplash at once and posts nothing. From Oreo it posts on the channel
 * "chnotl", created on first use with high importance, vibration and a blue light. Before Oreo it
 * sets high priority on the builder instead. Both branches build the same title, text, icons,
 * sound and tap action, and both post under one fixed id.
 */
package com.lorroren.santatracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class MyNotificationPublisher extends BroadcastReceiver {

    /**
     * A fixed id, so each new notification replaces the one already shown instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 0;
    public NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent openMainActivity = new Intent(context.getApplicationContext(), ActivitySplash.class);
            // The request code is the current time cut to int, so successive calls differ; send()
            // then launches the splash directly instead of posting a notification.
            PendingIntent pendingMainIntent = PendingIntent.getActivity(context.getApplicationContext(), (int) System.currentTimeMillis(), openMainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingMainIntent.send();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        String title = context.getResources().getString(R.string.app_name);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, updated with this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        new Intent(context, ActivitySplash.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the notification
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder nBuilder;
        // Channels exist only from Oreo. The channel is created once, and its settings then govern
        // importance, vibration and light, which is why this branch sets no priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "chnotl";
            if(notificationManager.getNotificationChannel(id) == null) {
                NotificationChannel notiChannel = new NotificationChannel(id, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notiChannel.enableVibration(true);
                notiChannel.setLightColor(Color.BLUE);
                notificationManager.createNotificationChannel(notiChannel);
            }

            nBuilder = new NotificationCompat.Builder(context, id);
            nBuilder.setContentTitle(title)
                    .setSmallIcon(getIcon())
                    .setContentText(context.getString(R.string.push_message))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLargeIcon(icon)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131689522")) // 소리 파일 지정
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setTicker(title)
            ;
        } else {
            // Below Oreo the channel id has no effect, and setPriority carries the high importance
            // instead.
            nBuilder = new NotificationCompat.Builder(context, "chnotl");
            nBuilder.setContentTitle(title)
                    .setSmallIcon(getIcon())
                    .setContentText(context.getString(R.string.push_message))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLargeIcon(icon)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131689522")) // 소리 파일 지정
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setTicker(title)
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        Notification notification = nBuilder.build();

        notificationManager.notify(NOTIFICATION_ID, notification);

    }

    public final int getIcon() {
        // From Lollipop small icons are drawn as a white mask, so a colored icon would show as a
        // plain shape.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // use white silhouette icon on Lollipop+,colored icon before
        return useWhiteIcon ? R.drawable.icon_silhouette : R.drawable.icon;
    }

}
