/*
 * Lets pages subscribe to, unsubscribe from and fire named events that travel over the framework
 * navigator's notification bus. listenersByHost keeps, for each container, the event names it
 * listens to and the params it gave. The handler adds itself as a navigator observer when the
 * first container registers a name, and removes itself when the last one leaves. Fired events are
 * posted to the navigator, come back through onNotify, and are fanned out by dispatchEvent to
 * every container that registered that name. BridgeDispatcher shares the single instance for
 * native events and for dropping a page's subscriptions.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.WeakHashMap;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;

@BridgeHandler.BridgeMethods(methods = {
        EventBridgeHandler.METHOD_REGISTER_EVENT,
        EventBridgeHandler.METHOD_UNREGISTER_EVENT,
        EventBridgeHandler.METHOD_TRIGGER_EVENT})
public class EventBridgeHandler extends AbstractBridgeHandler implements NotificationObserver {

    public static final String METHOD_REGISTER_EVENT = "registerEvent";
    public static final String METHOD_UNREGISTER_EVENT = "unregisterEvent";
    public static final String METHOD_TRIGGER_EVENT = "triggerEvent";

    private static EventBridgeHandler instance = null;
    // Weak keys let a container be collected even if unregisterHost is never called. Each inner
    // map goes from event name to the params given at registration, and those params are sent back
    // with each event.
    private final WeakHashMap<BridgeContainer, HashMap<String, Object>> listenersByHost = new WeakHashMap<>();

    // Double-checked creation. All callers share one instance, so the navigator observer and the
    // listener map live in one place.
    public static EventBridgeHandler getInstance() {
        if (instance == null) {
            synchronized (EventBridgeHandler.class) {
                if (instance == null) {
                    instance = new EventBridgeHandler();
                }
            }
        }
        return instance;
    }

    private EventBridgeHandler() {
    }

    @Override
    public Object handleSync(@NonNull BridgeContainer container, String method, JSONObject args) {
        if (args == null) {
            return null;
        }
        // Every method needs a non-empty "type"; without one, null is returned and nothing
        // changes.
        String eventName = args.getString("type");
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }

        if (METHOD_REGISTER_EVENT.equals(method)) {
            registerEvent(container, eventName, args.get("params"));
        } else if (METHOD_UNREGISTER_EVENT.equals(method)) {
            unregisterEvent(container, eventName);
        } else if (METHOD_TRIGGER_EVENT.equals(method)) {
            triggerEvent(container, eventName, args.get("data"));
        } else {
            return null;
        }
        // "true" means the action was carried out, not that any listener received an event.
        return "true";
    }

    // Removes all of a host's subscriptions, then drops the navigator observer only for names that
    // no other host still listens to. Example: if pages A and B both listen to "x" and A is
    // unregistered, "x" stays observed for B.
    public void unregisterHost(BridgeContainer host) {
        if (host != null) {
            HashMap<String, Object> group = listenersByHost.remove(host);
            if (group != null) {
                for (String eventName : group.keySet()) {
                    boolean noMore = true;
                    for (BridgeContainer container : listenersByHost.keySet()) {
                        HashMap<String, Object> map = listenersByHost.get(container);
                        if (map != null && map.containsKey(eventName)) {
                            noMore = false;
                            break;
                        }
                    }
                    if (noMore) {
                        Framework.getInstance().getNavigator().removeObserver(eventName, this);
                    }
                }
            }
        }
    }

    public void dispatchEvent(String type, Object data) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        for (BridgeContainer container : listenersByHost.keySet()) {
            if (container != null) {
                HashMap<String, Object> group = listenersByHost.get(container);
                if (group != null && group.containsKey(type)) {
                    // Each container receives the event data together with the params it supplied
                    // when it registered.
                    container.onEventWithData(type, data, group.get(type));
                }
            }
        }
    }

    // Checks whether any container already listens before adding this one, so the navigator holds
    // one observer per name however many pages subscribe. Registering a name again replaces its
    // stored params.
    private void registerEvent(@NonNull BridgeContainer container, String eventName, Object objParams) {
        if (!TextUtils.isEmpty(eventName)) {
            boolean observed = false;
            for (HashMap<String, Object> map : listenersByHost.values()) {
                if (map != null && map.containsKey(eventName)) {
                    observed = true;
                    break;
                }
            }
            HashMap<String, Object> group = listenersByHost.get(container);
            if (group == null) {
                group = new HashMap<>();
            }
            group.put(eventName, objParams);
            // Putting the group back stores a newly created group; for an existing group this
            // re-inserts the same object.
            listenersByHost.put(container, group);
            // 全局监听只加一次，最后一个容器取消时才移除
            if (!observed) {
                Framework.getInstance().getNavigator().addObserver(eventName, this);
            }
        }
    }

    // Removes the container's group once it is empty, so later scans skip it. The navigator
    // observer is kept while any other group still holds the name.
    private void unregisterEvent(@NonNull BridgeContainer container, String eventName) {
        // 当前要取消监听的事件组
        HashMap<String, Object> group = listenersByHost.get(container);
        if (group != null) {
            group.remove(eventName);
            if (group.isEmpty()) {
                listenersByHost.remove(container);
            }
        }
        for (HashMap<String, Object> map : listenersByHost.values()) {
            if (map != null && map.containsKey(eventName)) {
                return;
            }
        }
        // 取消全局监听
        Framework.getInstance().getNavigator().removeObserver(eventName, this);
    }

    // The data is serialized to JSON and carried as the "data" string of a bundle; null data sends
    // no bundle. The event reaches pages only through onNotify, which includes the firing page if
    // it registered the name.
    private void triggerEvent(@NonNull BridgeContainer container, String type, Object data) {
        Framework.getInstance().getNavigator().postNotification(FrameworkNotification.create(type,
                data == null ? null : new BundleBuilder().putString("data", JsonUtils.toJsonString(data)).getBundle()));
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // The notification bundle is converted to JSON before fan-out, so listeners get the
        // bundle's contents rather than the object that was passed to triggerEvent.
        String type = notification.name;
        if (!TextUtils.isEmpty(type)) {
            dispatchEvent(type, JsonUtils.bundleToJson(notification.data));
        }
    }
}
