package com.renlaro.app.libraries.channel;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renlaro.setting.view.ShortcutMenuBar;

/**
 * 游戏画面出现后，在其上加入快捷菜单栏（设置、键盘、攻略、退出）
 */
public class GameStartOverlay {

    public static void attach(int gameId, FrameLayout parent) {
        ShortcutMenuBar menuBar = new ShortcutMenuBar(parent.getContext());
        menuBar.setGameId(gameId);
        parent.addView(menuBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
