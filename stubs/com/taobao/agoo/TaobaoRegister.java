// Stand-in for Taobao Agoo (push SDK, not served): no server is reached; registration, binding and
// alias are answered at once as done, with a device token made on this device. Whoever plays the
// push server hands a message to the device through deliver(): the SDK starts the app's message
// service with it and, for a notice (a body with a title or text), shows it in the status bar,
// where a tap opens the app's notification-click activity with the body.
package com.taobao.agoo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class TaobaoRegister {

    private static volatile String receiveService;

    public static void setEnv(Context context, int env) {
    }

    public static void setAgooMsgReceiveService(String serviceClassName) {
        receiveService = serviceClassName;
    }

    public static void register(Context context, String tag, String appKey, String appSecret, String serviceId,
                                IRegister callback) {
        if (callback != null) {
            callback.onSuccess(UUID.randomUUID().toString());
        }
    }

    public static void bindAgoo(Context context, ICallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void setAlias(Context context, String alias, ICallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The push server's part: a message (its id and body, {title, text, exts}) reaches this device. */
    public static void deliver(Context context, String id, String body) throws PackageManager.NameNotFoundException {
        if (receiveService != null) {
            context.startService(message(new Intent().setClassName(context, receiveService), id, body));
        }
        JSONObject notice = JSON.parseObject(body);
        if (TextUtils.isEmpty(notice.getString("title")) && TextUtils.isEmpty(notice.getString("text"))) {
            return;
        }
        for (ActivityInfo activity : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (isClickActivity(activity.name)) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= 26) {
                    manager.createNotificationChannel(new NotificationChannel("agoo", "agoo", NotificationManager.IMPORTANCE_DEFAULT));
                }
                Intent click = message(new Intent().setClassName(context, activity.name), id, body)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                        ? new android.app.Notification.Builder(context, "agoo") : new android.app.Notification.Builder(context);
                manager.notify(id.hashCode(), builder.setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(notice.getString("title")).setContentText(notice.getString("text")).setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, id.hashCode(), click,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
                return;
            }
        }
    }

    private static Intent message(Intent intent, String id, String body) {
        return intent.putExtra("id", id).putExtra("body", body).putExtra("message_source", "agoo");
    }

    private static boolean isClickActivity(String name) {
        try {
            return BaseNotifyClickActivity.class.isAssignableFrom(Class.forName(name));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
