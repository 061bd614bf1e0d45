/*
 * Runs one permission request for a set of PermType categories. If every category is already
 * granted, it answers at once. Otherwise it flattens their permission strings into an Intent,
 * hands it to the channel base class's launch, and re-checks each category when the base class
 * calls onResult. The working flag, callback, types and context are instance state shared between
 * the launch path and onResult, so one instance serves one request at a time.
 */
package com.renlaro.app.libraries.permission;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PermissionRequester extends com.renlaro.app.libraries.channel.PermissionRequester
        implements com.renlaro.app.libraries.channel.PermissionRequester.PermissionCallback {

    private Permissions.ResultCallback callback;
    private PermType[] permTypes;
    private boolean working = false;
    private Context context;

    public void requestPermissions(PermType[] types, Context context, Permissions.ResultCallback callback) {
        requestPermissionsOrSetting(types, context, callback, false);
    }

    /**
     * One request per instance at a time; a second call before onResult clears the flag
     * throws IllegalStateException.
     */
    public void requestPermissionsOrSetting(PermType[] types, Context context, Permissions.ResultCallback callback, boolean goSetting) {
        if (working) {
            throw new IllegalStateException("A permission request is working !!!");
        }
        working = true;

        // check current permission
        boolean pass = true;
        for (PermType pt : types) {
            if (!Permissions.hasPermission(context, pt)) {
                pass = false;
                break;
            }
        }

        // Everything is already granted: clear the flag and report all types as granted with a
        // null denied array, without launching anything.
        if (pass) {
            working = false;
            if (callback != null) {
                callback.onResult(types, null);
            }
            return;
        }

        // Kept only on the launch path, because onResult re-checks exactly these types.
        this.callback = callback;
        this.permTypes = types;
        this.context = context;

        List<String> allPerm = new ArrayList<>();
        for (PermType pt : types) {
            allPerm.addAll(Arrays.asList(pt.permissions));
        }

        Intent intent = new Intent();
        // The value 2 is the same as BridgeRequest.TYPE_REQUEST_PERMISSIONS.
        intent.putExtra("KEY_TYPE", 2);
        intent.putExtra("KEY_PERMISSIONS", allPerm.toArray(new String[0]));
        intent.putExtra("KEY_GO_SETTING", goSetting);

        this.launch(context, intent, this);
    }

    @Override
    public void onResult() {
        // Cleared before the callback runs, so the callback may start a new request on this same
        // instance without hitting the IllegalStateException.
        working = false;
        if (callback != null) {
            List<PermType> actionPerms = new ArrayList<>();
            List<PermType> deniedPerms = new ArrayList<>();
            // For example, with a request for LOCATION and CAMERA where only the camera is
            // granted, actions is [CAMERA] and denieds is [LOCATION].
            for (PermType pt : permTypes) {
                if (Permissions.hasPermission(context, pt)) {
                    actionPerms.add(pt);
                } else {
                    deniedPerms.add(pt);
                }
            }
            callback.onResult(actionPerms.toArray(new PermType[0]), deniedPerms.toArray(new PermType[0]));
        }
    }
}
