package com.renlaro.app.libraries.base.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.renlaro.app.libraries.channel.AppContext;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Posts and cancels the app's status-bar notifications. A clickable notification hands its action
 * and data back to the app as a framework notification of the same name.
 */
public class NotificationService {

    private static final Set<String> registeredActions = new HashSet<>();

    private static final String TOKEN_KEY = "notification_click_token";

    private static final String clickToken = UUID.randomUUID().toString();

    private static Context context() {
        return AppContext.getInstance().getContext();
    }

    private static NotificationManager manager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Whether a launch source names a notification click ("tzl", the pullUpFrom that the push
     * notification click puts on its launch link).
     */
    public static boolean isSupportedType(String type) {
        return "tzl".equals(type);
    }

    public static NotificationCompat.Builder createBuilder(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager().getNotificationChannel(channelId) == null) {
            manager().createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context(), channelId)
                .setSmallIcon(context().getApplicationInfo().icon);
    }

    public static void show(int id, Notification notification) {
        manager().notify(id, notification);
    }

    public static void cancel(int id) {
        manager().cancel(id);
    }

    public static void cancelNotification(int id) {
        cancel(id);
    }

    public static void showNotification(int id, NotificationCompat.Builder builder, String action, Bundle data) {
        showClickable(id, builder, action, data);
    }

    /**
     * A click sends the action back to this process, where it is posted as a framework
     * notification carrying the data.
     */
    public static void showClickable(int id, NotificationCompat.Builder builder, String action, Bundle data) {
        Context context = context();
        synchronized (registeredActions) {
            if (registeredActions.add(action)) {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        if (!clickToken.equals(intent.getStringExtra(TOKEN_KEY))) {
                            return;
                        }
                        Bundle extras = intent.getExtras();
                        extras.remove(TOKEN_KEY);
                        Framework.getInstance().getNavigator()
                                .postNotification(FrameworkNotification.create(intent.getAction(),
                                        extras.isEmpty() ? null : extras));
                    }
                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, new IntentFilter(action));
                }
            }
        }
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (data != null) {
            intent.putExtras(data);
        }
        intent.putExtra(TOKEN_KEY, clickToken);
        builder.setContentIntent(PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setAutoCancel(true);
        show(id, builder.build());
    }
}
