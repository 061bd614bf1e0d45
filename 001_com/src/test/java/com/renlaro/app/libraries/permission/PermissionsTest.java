package com.renlaro.app.libraries.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.renlaro.app.libraries.permissionmanaager.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A request for a missing permission opens the bridge screen, which asks and reports the
 * answer to the caller; an already granted permission is reported at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsTest {

    @Test
    public void missingPermissionIsAskedAndTheAnswerReported() {
        Application app = RuntimeEnvironment.getApplication();
        final PermType[][] answer = new PermType[2][];
        Permissions.request(app, PermType.CAMERA).setCallback((granted, denied) -> {
            answer[0] = granted;
            answer[1] = denied;
        }).start();
        assertEquals(null, answer[0]);

        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), asked.getComponent().getClassName());
        BridgeActivity screen = Robolectric.buildActivity(BridgeActivity.class, asked).create().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
            new int[]{PackageManager.PERMISSION_GRANTED});

        assertArrayEquals(new PermType[]{PermType.CAMERA}, answer[0]);
        assertEquals(0, answer[1].length);

        Permissions.request(app, PermType.CAMERA).setCallback((granted, denied) -> answer[1] = denied).start();
        assertEquals(null, answer[1]);
    }
}
