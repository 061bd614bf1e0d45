package com.renlaro.app.libraries.permissionmanaager.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.renlaro.app.libraries.channel.PermissionRequester;
import com.renlaro.app.libraries.channel.PermissionSource;
import com.renlaro.app.libraries.channel.PermissionUtils;

/**
 * Invisible screen that asks for permissions or opens a settings page, then reports back: to the
 * request that started it (by its register id) and to the bridge dispatcher (by broadcast).
 */
public final class BridgeActivity extends Activity {
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
    private static final String KEY_GO_SETTING = "KEY_GO_SETTING";
    private static final String KEY_REGISTER_ID = "KEY_REGISTER_ID";
    private static final int CODE_PERMISSIONS = 1;
    private static final int CODE_SETTING = 2;

    static void requestSetting(PermissionSource source) {
        start(source.getContext(), BridgeRequest.TYPE_SETTING, null);
    }

    static void requestPermissions(PermissionSource source, String[] permissions) {
        start(source.getContext(), BridgeRequest.TYPE_REQUEST_PERMISSIONS, permissions);
    }

    static void requestInstallApk(PermissionSource source) {
        start(source.getContext(), BridgeRequest.TYPE_INSTALL_APK, null);
    }

    static void requestNotificationSetting(PermissionSource source) {
        start(source.getContext(), BridgeRequest.TYPE_NOTIFICATION_SETTING, null);
    }

    static void requestOverlay(PermissionSource source) {
        start(source.getContext(), BridgeRequest.TYPE_OVERLAY, null);
    }

    static void requestWriteSettings(PermissionSource source) {
        start(source.getContext(), BridgeRequest.TYPE_WRITE_SETTINGS, null);
    }

    static void requestNotificationListener(PermissionSource source) {
        start(source.getContext(), BridgeRequest.TYPE_NOTIFICATION_LISTENER, null);
    }

    static void requestUsageAccess(PermissionSource source) {
        start(source.getContext(), BridgeRequest.TYPE_USAGE_ACCESS, null);
    }

    private static void start(Context context, int type, String[] permissions) {
        Intent intent = new Intent(context, BridgeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (type == BridgeRequest.TYPE_REQUEST_PERMISSIONS && permissions != null
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, CODE_PERMISSIONS);
            return;
        }
        String action = settingAction(type);
        if (action == null) {
            finishRequest();
            return;
        }
        openSetting(action);
    }

    private static String settingAction(int type) {
        switch (type) {
            case BridgeRequest.TYPE_SETTING:
                return Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
            case BridgeRequest.TYPE_INSTALL_APK:
                return Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES;
            case BridgeRequest.TYPE_NOTIFICATION_SETTING:
                return Settings.ACTION_APP_NOTIFICATION_SETTINGS;
            case BridgeRequest.TYPE_OVERLAY:
                return Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
            case BridgeRequest.TYPE_WRITE_SETTINGS:
                return Settings.ACTION_MANAGE_WRITE_SETTINGS;
            case BridgeRequest.TYPE_NOTIFICATION_LISTENER:
                return Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS;
            case BridgeRequest.TYPE_USAGE_ACCESS:
                return Settings.ACTION_USAGE_ACCESS_SETTINGS;
            default:
                return null;
        }
    }

    private void openSetting(String action) {
        Intent intent = new Intent(action, Uri.parse("package:" + getPackageName()));
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        try {
            startActivityForResult(intent, CODE_SETTING);
        } catch (Exception e) {
            finishRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With KEY_GO_SETTING a refusal leads on to the app's settings page before reporting.
        if (getIntent().getBooleanExtra(KEY_GO_SETTING, false)
            && !PermissionUtils.hasPermissions(this, permissions)) {
            openSetting(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            return;
        }
        finishRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finishRequest();
    }

    private void finishRequest() {
        String registerId = getIntent().getStringExtra(KEY_REGISTER_ID);
        if (registerId != null) {
            PermissionRequester.dispatchResult(registerId);
        }
        BridgeReceiver.send(this);
        finish();
    }
}
