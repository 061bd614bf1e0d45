package com.renlaro.app.businessbase.gundamadapter;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers an observer for notification keys one by one, and unregisters it from all of them at
 * once (a dialog leaves every key it listened to when it is dismissed).
 */
public class NotificationHub {

    private static final NotificationHub INSTANCE = new NotificationHub();

    private final Map<NotificationObserver, List<String>> keysByObserver = new HashMap<>();

    public static NotificationHub getInstance() {
        return INSTANCE;
    }

    public synchronized void registerNotification(String key, NotificationObserver observer) {
        List<String> keys = keysByObserver.get(observer);
        if (keys == null) {
            keys = new ArrayList<>();
            keysByObserver.put(observer, keys);
        }
        if (!keys.contains(key)) {
            keys.add(key);
            Framework.getInstance().getNavigator().addObserver(key, observer);
        }
    }

    public synchronized void unregisterNotification(NotificationObserver observer) {
        List<String> keys = keysByObserver.remove(observer);
        if (keys != null) {
            for (String key : keys) {
                Framework.getInstance().getNavigator().removeObserver(key, observer);
            }
        }
    }
}
