package com.renlaro.app.libraries.channel;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renlaro.app.cloudgame.manager.CloudGameManager;
import com.renlaro.setting.view.ShortcutMenuBar;

/**
 * 游戏画面出现后，在其上加入快捷菜单栏（设置、键盘、攻略、退出）
 */
public class GameStartOverlay {

    public static void attach(int gameId, FrameLayout parent) {
        ShortcutMenuBar menuBar = new ShortcutMenuBar(parent.getContext());
        menuBar.setGameId(gameId);
        CloudGameRuntime runtime = CloudGameManager.getInstance().getPrimaryOrSecondaryRuntime();
        if (runtime != null) {
            // 攻略 shows only for a game with a manual, and opens its page
            menuBar.setManualUrl(runtime.getManualUrl());
            menuBar.setGameManualState(!TextUtils.isEmpty(runtime.getManualUrl()));
        }
        parent.addView(menuBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
