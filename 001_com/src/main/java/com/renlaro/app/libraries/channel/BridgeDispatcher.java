/*
 * Routes bridge calls from a page to handlers by method name. A static table maps each name in a
 * handler's BridgeMethods annotation to one handler instance. The static initializer fills the
 * table, and the register methods can extend it. invoke parses content into calls and runs each
 * through invokeOne. A call without a callbackId runs handleSync on the UI thread and returns its
 * JSON directly. A call with a callbackId returns "true" at once, and the handler's result later
 * reaches the container as an event named by that id.
 */
package com.renlaro.app.libraries.channel;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BridgeDispatcher {
    private static final String TAG = "Bridge";
    /**
     * Synchronized because lookups can come from any calling thread. A later registration for the
     * same method name replaces the earlier handler.
     */
    private static final Map<String, BridgeHandler> handlersByMethod = Collections.synchronizedMap(new HashMap<String, BridgeHandler>());

    static {
        // The event handler is registered by instance rather than by class, because its
        // constructor is private and it must be the same object that sendEvent and
        // unregisterEvents use.
        registerHandler(EventBridgeHandler.getInstance());
        registerClass(AccountBridgeHandler.class);
        registerClass(DownloadBridgeHandler.class);
        registerClass(EnvBridgeHandler.class);
        registerClass(GameBridgeHandler.class);
        registerClass(WindowBridgeHandler.class);
        registerClass(RoomChannelHandler.class);
        registerClass(UserFollowHandler.class);
        registerClass(AppUpdateHandler.class);

        // These handlers are loaded by class name and need not be referenced here. If a class
        // cannot be found, the exception is logged and the remaining handlers still register.
        registerByClassName("com.renlaro.app.stat.BridgeBizLogHandler");

        registerByClassName("com.renlaro.app.socialgroup.SocialGroupBridegeHandler");

        registerByClassName("com.renlaro.app.share.ShareBridgeHandler");

        registerClass(ImReplyPanelBridgeHandler.class);
    }

    /**
     * Null or empty names are ignored. Any failure to load or instantiate the class is logged, not
     * thrown.
     */
    public static void registerByClassName(String className) {
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> clazz = Class.forName(className);
                registerClass(clazz);
            } catch (Exception e) {
                LogFacade.warnObject(e);
            }
        }
    }

    /**
     * The class needs an accessible no-argument constructor. A class without the annotation, or
     * with an empty method list, is skipped without being instantiated.
     */
    public static void registerClass(Class<?> handlerClass) {
        String[] methods = readMethodNames(handlerClass);
        if (methods != null && methods.length > 0) {
            try {
                BridgeHandler handler = (BridgeHandler) handlerClass.newInstance();
                registerMethods(methods, handler);
            } catch (Exception e) {
                LogFacade.warnObject(e);
            }
        }
    }

    public static void registerHandler(BridgeHandler handler) {
        if (handler == null) {
            return;
        }
        String[] methods = readMethodNames(handler.getClass());
        if (methods != null && methods.length > 0) {
            registerMethods(methods, handler);
        }
    }

    /**
     * A null handler is ignored; the methods array itself must be non-null.
     */
    public static void registerMethods(String[] methods, BridgeHandler handler) {
        if (handler != null) {
            for (String method : methods) {
                handlersByMethod.put(method, handler);
            }
        }
    }

    /**
     * Returns null when the class is null or not annotated. The annotation can be read here
     * because BridgeMethods has runtime retention.
     */
    private static String[] readMethodNames(Class<?> handlerClass) {
        if (handlerClass != null && handlerClass.isAnnotationPresent(BridgeHandler.BridgeMethods.class)) {
            BridgeHandler.BridgeMethods methods = handlerClass.getAnnotation(BridgeHandler.BridgeMethods.class);
            if (methods != null) {
                return methods.methods();
            }
        }
        return null;
    }

    public static void sendEvent(String type, Object data) {
        EventBridgeHandler.getInstance().dispatchEvent(type, data);
    }

    public static void unregisterEvents(BridgeContainer container) {
        EventBridgeHandler.getInstance().unregisterHost(container);
    }

    public static String invoke(@NonNull BridgeContainer container, String content) {
        BridgeCall[] calls = BridgeCall.parseAll(content);
        return invokeAll(container, calls);
    }

    /**
     * Returns null when there are no calls. One call returns that call's string as is; several
     * calls return a JSON array of the strings. Example: two calls answering "true" and "false"
     * give ["true","false"].
     */
    public static String invokeAll(@NonNull final BridgeContainer container, final BridgeCall[] calls) {
        if (calls == null || calls.length <= 0) {
            return null;
        }

        JSONArray results = new JSONArray();
        for (BridgeCall call : calls) {
            results.add(invokeOne(container, call));
        }
        if (results.size() > 1) {
            return results.toJSONString();
        } else if (results.size() == 1) {
            Object result = results.get(0);
            return result == null ? null : String.valueOf(result);
        } else {
            return null;
        }
    }

    public static String invokeOne(@NonNull final BridgeContainer container, final BridgeCall call) {
        // The start time also serves as an id that ties together the debug log lines of one call.
        final long t = System.currentTimeMillis();
        LogFacade.debugObject(TAG + ", invoke id= " + t + ", call=" + call);
        if (call == null) {
            return null;
        }

        String result = "";
        final String method = call.method;
        final JSONObject args = call.args;
        final String callbackId = call.callbackId;
        try {
            final BridgeHandler handler = handlersByMethod.get(method);
            if (handler != null) {

                // Without a callbackId, the caller gets the answer from the return value.
                if (TextUtils.isEmpty(callbackId)) {
                    // On the main thread the handler runs directly, because posting to the UI
                    // thread and then waiting here would block that same thread forever.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        Object temp = handler.handleSync(container, method, args);
                        result = JsonUtils.toJsonString(temp);
                    } else {
                        // run the handler on the UI thread and wait for its result
                        final Object[] results = new Object[1];
                        // The lock is held before the runnable is posted, so the UI thread cannot
                        // notify before this thread waits. wait releases the lock, which lets the
                        // runnable enter its own synchronized block and store the result.
                        final byte[] lock = new byte[0];
                        synchronized (lock) {
                            AppTaskExecutor.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Object temp = handler.handleSync(container, method, args);
                                    synchronized (lock) {
                                        results[0] = temp;
                                        lock.notify();
                                    }
                                }
                            });
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {

                            }
                        }
                        result = JsonUtils.toJsonString(results[0]);
                    }
                    LogFacade.debugObject(TAG + ", invoke id= " + t + ", method=" + method + ", result returned");
                } else {
                    // This immediate "true" only means the call was accepted. The real outcome
                    // arrives later through container.onEvent.
                    result = "true";

                    // handleAsync always starts on the UI thread, whatever thread invoked the
                    // bridge.
                    AppTaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.handleAsync(container, method, args, new BridgeHandler.BridgeCallback() {

                                @Override
                                public void onResult(boolean succ, String message, Object data) {
                                    // A handler can send its data unwrapped by returning a
                                    // JSONObject whose useOriginDataDirectly flag is true.
                                    // Otherwise the page receives {result, msg, data}. Example:
                                    // onResult(false, "cancelled", null) becomes result false, msg
                                    // "cancelled" and no data.
                                    if (data instanceof JSONObject && ((JSONObject) data).getBooleanValue(KEY_USE_ORIGIN_DATA)) {
                                        LogFacade.debugObject(TAG + ", invoke id= " + t + ", method=" + method + ", callback returned");
                                        container.onEvent(callbackId, data);
                                    } else {
                                        JSONObject json = new JSONObject();
                                        json.put("result", succ);
                                        json.put("msg", message);
                                        json.put("data", data);
                                        LogFacade.debugObject(TAG + ", invoke id= " + t + ", method=" + method + ", callback returned");
                                        container.onEvent(callbackId, json);
                                    }
                                }
                            });
                        }
                    });

                }
            } else {
                // A method name with no registered handler answers "false".
                result = "false";
            }

            return result;
        } finally {
            // This log runs in finally, so elapsed time is recorded on every exit, including an
            // exception thrown by a handler.
            LogFacade.debugObject(TAG + ", invoke id= " + t + ", method=" + method + ", time=" + (System.currentTimeMillis() - t));
        }
    }
}
