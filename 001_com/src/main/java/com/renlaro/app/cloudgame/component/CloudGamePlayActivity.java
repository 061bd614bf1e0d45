/*
 * Hosts the cloud game play screen: onCreate checks the runtime returned by CloudGameManager, then
 * either opens CloudGamePlayFragment through the framework navigator or closes the task's
 * activities. While that fragment is current, key and generic motion events go to it first, and
 * they reach the default activity dispatch only when it returns false. Immersive full-screen flags
 * are applied at creation and again whenever the window regains focus. The navigator notification
 * notify_exit_game_activity finishes the activity; its observer is added in onCreate and removed
 * in onDestroy.
 */
package com.renlaro.app.cloudgame.component;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.renlaro.app.businessbase.gundamadapter.BackStackActivity;
import com.renlaro.app.cloudgame.CloudGamePlayFragment;
import com.renlaro.app.cloudgame.manager.CloudGameManager;
import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ToastUtils;

/**
 * 游戏 activity。
 */
public class CloudGamePlayActivity extends BackStackActivity implements NotificationObserver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不使用系统保存的状态，避免自动恢复
        super.onCreate(null);

        // If the check fails, finishAffinity closes this activity and the ones below it in the
        // task that share its affinity, so no fragment is opened and no observer is added.
        if (isGameStatusValid()) {
            setImmersiveMode();

            Class cls = CloudGamePlayFragment.class;
            Framework.getInstance().getNavigator().openPageSimple(cls.getName(), null);
            // Added only on the valid path; onNotify relies on this registration to close the
            // screen when asked.
            Framework.getInstance().getNavigator().addObserver("notify_exit_game_activity", this);

        } else {
            finishAffinity();
        }
    }

    /**
     * Valid only when getSecondaryOrPrimaryRuntime returns a runtime whose status is exactly 7.
     * Otherwise the method returns false, and the message passed to ToastUtils.ignoreMessage ends
     * in the status, for example :3, or in NULL when there is no runtime.
     */
    private boolean isGameStatusValid() {
        // 当前运行时存在且状态为 7 时有效
        CloudGameRuntime gameRuntime = CloudGameManager.getInstance().getSecondaryOrPrimaryRuntime();
        if (gameRuntime != null && gameRuntime.getStatus() == 7) {
            return true;
        }

        ToastUtils.ignoreMessage("无效的游戏状态:" + ((gameRuntime == null) ? "NULL" : gameRuntime.getStatus()));
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogFacade.debugObject("onNewIntent");
        super.onNewIntent(intent);

        // When an intent reaches the existing instance, only a current play fragment re-attaches
        // its game container; nothing new is opened and other fragments are left as they are.
        if (getCurrentFragment() instanceof CloudGamePlayFragment) {
            ((CloudGamePlayFragment) getCurrentFragment()).attachGameContainer();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // 重新获得焦点时再次设置沉浸模式
            setImmersiveMode();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (getCurrentFragment() instanceof CloudGamePlayFragment) {
            // A true return means the fragment consumed the key, so super.dispatchKeyEvent is
            // skipped for it.
            if (((CloudGamePlayFragment) getCurrentFragment()).dispatchKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (getCurrentFragment() instanceof CloudGamePlayFragment) {
            // Generic motion events, such as joystick or mouse input, go to the fragment's
            // dispatchTouchEvent, and the activity default runs only when that returns false.
            if (((CloudGamePlayFragment) getCurrentFragment()).dispatchTouchEvent(event)) {
                return true;
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    protected void onDestroy() {
        Framework.getInstance().getNavigator().removeObserver("notify_exit_game_activity", this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void setImmersiveMode() {
        this.getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏导航栏
                                | View.SYSTEM_UI_FLAG_FULLSCREEN  // 沉浸式
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // 延时里隐藏系统UI
                );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // inset 可全局绘制，小部分点击区域传递给系统处理。
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    @Override
    public void onNotify(FrameworkNotification msg) {
        // The isFinishing check keeps a late or repeated notification from calling finish while
        // finishing is already under way.
        if ("notify_exit_game_activity".equals(msg.name) && !isFinishing()) {
            finish();
        }
    }
}
