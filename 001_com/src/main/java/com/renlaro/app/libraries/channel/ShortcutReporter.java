package com.renlaro.app.libraries.channel;

import com.renlaro.app.stat.BizLogBuilder;

/**
 * 游戏内快捷菜单栏的点击埋点
 */
public class ShortcutReporter {

    private static void reportClick(String element) {
        BizLogBuilder.map("btn_click")
                .putValue("column", "game_shortcut_menu")
                .putValue("element", element)
                .commitAsync();
    }

    public static void reportSettingClick() {
        reportClick("setting");
    }

    public static void reportKeyboardClick() {
        reportClick("keyboard");
    }

    public static void reportExitClick() {
        reportClick("exit");
    }

    public static void reportHomeClick() {
        reportClick("home");
    }

    public static void reportManualClick() {
        reportClick("manual");
    }

    public static void reportDragToggle() {
        reportClick("drag");
    }
}
