/*
 * Singleton front end to the framework navigator's notifications. Observers are registered by key,
 * one at a time or for every key listed in the PageRegistration annotation on their class. Events
 * are posted by key with a Bundle payload. register and unregister read the same annotation, so
 * calling them as a pair removes the keys that register added.
 */
package com.renlaro.app.businessbase.gundamadapter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;

import com.renlaro.app.libraries.channel.LogFacade;

public class EventRegistry {

    /**
     * volatile makes the double-checked lazy initialization in getInstance publish a fully built
     * instance to other threads.
     */
    private volatile static EventRegistry instance;

    public static EventRegistry getInstance() {
        if (instance == null) {
            synchronized (EventRegistry.class) {
                if (instance == null) {
                    instance = new EventRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 按类上注解声明的通知key注册
     *
     * @param observer NotificationObserver对象
     */
    public void register(NotificationObserver observer) {
        if (observer == null) {
            return;
        }
        PageRegistration registration = null;
        try {
            // Reads the annotation from the observer's runtime class. Any failure is logged and
            // leaves the observer unregistered.
            registration = observer.getClass().getAnnotation(PageRegistration.class);
        } catch (Throwable e) {
            LogFacade.warnObject(e);
        }

        if (registration != null) {
            String[] notifications = registration.value();
            if (notifications != null && notifications.length > 0) {
                for (String key : notifications) {
                    // Each key passes through registerForKey, so null or empty keys in the
                    // annotation are skipped.
                    registerForKey(key, observer);
                }
            }
        }
    }

    /**
     * 注册单个通知key
     *
     * @param key      通知key
     * @param observer NotificationObserver对象
     */
    public void registerForKey(String key, NotificationObserver observer) {
        if (TextUtils.isEmpty(key) || observer == null) {
            return;
        }
        Framework.getInstance().getNavigator().addObserver(key, observer);
    }

    /**
     * 按类上注解声明的通知key解除注册
     *
     * @param observer NotificationObserver对象
     */
    public void unregister(NotificationObserver observer) {
        if (observer == null) {
            return;
        }

        PageRegistration registration = null;
        try {
            registration = observer.getClass().getAnnotation(PageRegistration.class);
        } catch (Throwable e) {
            LogFacade.warnObject(e);
        }

        if (registration != null) {
            String[] notifications = registration.value();
            if (notifications != null && notifications.length > 0) {
                for (String topic : notifications) {
                    // Keys are handed to removeObserver as they are, without the empty-key filter
                    // used when registering.
                    Framework.getInstance().getNavigator().removeObserver(topic, observer);
                }
            }
        }
    }

    /**
     * 同 sendEvent(String key, Bundle bundle)
     */
    public void sendEvent(String key) {
        sendEvent(key, null);
    }

    /**
     * 发送一个通知
     *
     * @param key    通知key
     * @param bundle 通知的内容
     */
    public void sendEvent(String key, Bundle bundle) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A null bundle is replaced with an empty one, so the notification is always created with
        // a non-null Bundle.
        Framework.getInstance().getNavigator().postNotification(FrameworkNotification.create(key, bundle == null ? new Bundle() : bundle));
    }
}
