/*
 * Checks and opens the app's notification settings and posts the single distance alert to the
 * status bar. sendNotification builds the notification from the application instance, so callers
 * need no context of their own. On Android 8.0 and later it first registers the channel named by
 * the static fields. Every alert is posted under the same id, so a new one replaces the last, and
 * the built notification is also kept in a static field.
 */
package com.sylatia.TTag.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.R;
import com.sylatia.TTag.ui.activity.MainActivity;

/**
 * 消息栏通知
 */
public class NotificationUtil {

    /**
     * 只处理距离告警，所以只要一个通知栏
     */
    public static int DISTANCE_NOTIFY_ID = 110;
    /**
     * 通知栏的名字
     */
    public static String name = "设备状态提醒通知栏";
    /**
     * 通知栏的id
     */
    public static String id = "通知栏";
    /**
     * Holds the last notification built by sendNotification and stays null until that method first
     * runs.
     */
    public static Notification mDistanceAlertNotify;

    /**
     * 判断通知权限是否打开
     *
     * @param context
     * @return
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean isOpened = false;
        // Any failure of the check is treated as disabled, so the method returns false rather than
        // throwing.
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    /**
     * 跳转到消息通知设置页
     */
    public static void goToSetNotification(Context context) {
        Intent intent = new Intent();
        // From Android 8.0 the settings page is addressed by the standard package extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // Older versions open the app details page instead, addressed by a package URI.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Needed because the context may not be an Activity, and starting an Activity from another
        // context without a new task can fail.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 发送通知
     *
     * @param msg 通知内容
     */
    public static void sendNotification(String msg) {

        PendingIntent pendingIntent;

        NotificationManager manager = (NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 12 (API 31) requires every PendingIntent to state its mutability. Request code 0
        // and the same Intent mean one PendingIntent is reused across calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0,
                    new Intent(MyApplication.getInstance(), MainActivity.class),
                    PendingIntent.FLAG_IMMUTABLE);//api31版本需要开启，PendingIntent.FLAG_IMMUTABLE
        } else {
            pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0,
                    new Intent(MyApplication.getInstance(), MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上才能设置
            //添加渠道
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            manager.createNotificationChannel(notificationChannel);
            mDistanceAlertNotify = new Notification.Builder(MyApplication.getInstance())
                    .setChannelId(id)
                    .setContentTitle(MyApplication.getInstance().getString(R.string.app_name)) // 标题
                    .setSmallIcon(R.mipmap.icon) // 小图标
                    .setContentText(msg)  //消息
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            mDistanceAlertNotify = new Notification.Builder(MyApplication.getInstance())
                    .setContentTitle(MyApplication.getInstance().getString(R.string.app_name)) // 标题
                    .setSmallIcon(R.mipmap.icon) // 小图标
                    .setContentText(msg)  //消息
                    .setContentIntent(pendingIntent)
                    .build();
        }

        // 点击后自动取消通知
        mDistanceAlertNotify.flags |= Notification.FLAG_AUTO_CANCEL;
        // 通知在 LED 上闪烁的颜色
        mDistanceAlertNotify.flags |= Notification.FLAG_SHOW_LIGHTS;
        // These flag and LED fields drive the light on versions before 8.0. From 8.0 the channel's
        // light settings apply instead.
        mDistanceAlertNotify.ledARGB = Color.BLUE;
        // 通知在 LED 上亮起的时长（毫秒）
        mDistanceAlertNotify.ledOnMS = 5000;
        // The fixed id 110 means a previous alert that is still shown is replaced rather than
        // stacked.
        manager.notify(DISTANCE_NOTIFY_ID, mDistanceAlertNotify);
    }
}
