/*
 * Sends permission requests through BridgeActivity and routes each result back to its caller by a
 * generated id. launch stores the callback under a fresh id, puts the id in the intent and starts
 * the activity; dispatchResult, given that id, runs the callback once and forgets it.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.libraries.permissionmanaager.bridge.BridgeActivity;

import android.content.Context;
import android.content.Intent;

import com.renlaro.app.libraries.permissionmanaager.bridge.BridgeActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PermissionRequester {

    protected static final String TYPE_EXTRA = "KEY_TYPE";
    protected static final String PERMISSIONS_EXTRA = "KEY_PERMISSIONS";
    protected static final String GO_SETTING_EXTRA = "KEY_GO_SETTING";
    private static final String REGISTER_ID_EXTRA = "KEY_REGISTER_ID";
    private static final Map<String, PermissionCallback> pendingCallbacks = new ConcurrentHashMap<>();
    private static volatile int requestCounter = 100;

    public interface PermissionCallback {
        /**
         * 权限处理结果通知
         */
        void onResult();
    }

    private static synchronized String nextRequestId() {
        // The counter starts at 100, so ids end in perm100, perm101 and so on; the method is
        // synchronized because ++ on a volatile field is not atomic.
        return "cn.renlaro.app.library.perm" + requestCounter++;
    }

    protected final void launch(Context context, Intent intent, PermissionCallback callback) {
        final String id = nextRequestId();
        // ConcurrentHashMap rejects null values, so callback must not be null.
        pendingCallbacks.put(id, callback);

        intent.setClass(context, BridgeActivity.class);
        // NEW_TASK lets a non-Activity context, such as the application, start the bridge
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(REGISTER_ID_EXTRA, id);
        context.startActivity(intent);
    }

    /**
     * An unknown or already used id matches nothing and does nothing; removing the entry after the
     * call means each callback fires at most once.
     */
    public static void dispatchResult(String id) {
        final Set<Map.Entry<String, PermissionCallback>> entries = pendingCallbacks.entrySet();
        Iterator<Map.Entry<String, PermissionCallback>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<String, PermissionCallback> entry = it.next();
            if (!entry.getKey().equals(id)) {
                continue;
            }

            final PermissionCallback callback = entry.getValue();
            if (callback != null) {
                callback.onResult();
            }
            it.remove();
            break;
        }
    }
}
