/*
 * Sends in-game click statistics: every method builds one "btn_click" event through BizLogBuilder,
 * fills page, column and element keys, and submits it with commitAsync without waiting.
 * Menu-column events identify only the button, while setting-column events also carry the game_id
 * passed by the caller, such as SettingPanel's feedback and exit buttons. Element names are fixed
 * per method except in reportSettingElementClick, which takes any name the caller supplies.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.stat.BizLogBuilder;

/**
 * 游戏内统计
 */
@SuppressWarnings("WeakerAccess")
public class IngameStats {

    /**
     * Page value shared by every event in this class.
     */
    public static final String PAGE_GAME_INGAME = "game_ingame";

    /**
     * Column for buttons in the in-game menu; these events carry no game_id.
     */
    public static final String COLUMN_INGAME_MENU = "game_ingame_menu";
    /**
     * Column for controls on the in-game settings panel; all events logged under it include
     * game_id.
     */
    public static final String COLUMN_INGAME_SETTING = "game_ingame_setting";

    /**
     * The menu button itself; the methods below record choices made once the menu is open, all
     * under the same column.
     */
    public static void reportMenuClick() {
        // 点击菜单
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("column", COLUMN_INGAME_MENU)
            .putValue("element", "menu")
            .commitAsync();
    }

    public static void reportSettingMenuClick() {
        // 菜单中，点击设置
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("column", COLUMN_INGAME_MENU)
            .putValue("element", "setting")
            .commitAsync();
    }

    public static void reportKeyboardMenuClick() {
        // 菜单中，点击键盘
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("column", COLUMN_INGAME_MENU)
            .putValue("element", "keyboard")
            .commitAsync();
    }

    public static void reportHomeClick() {
        // 菜单中，点击主页
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("column", COLUMN_INGAME_MENU)
            .putValue("element", "home")
            .commitAsync();
    }

    public static void reportManualClick() {
        // 菜单中，点击手册
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("column", COLUMN_INGAME_MENU)
            .putValue("element", "manual")
            .commitAsync();
    }

    /**
     * Uses the same "quit" element as reportSettingQuitClick; the two are told apart only by
     * column and by the game_id that the settings variant adds.
     */
    public static void reportQuitMenuClick() {
        // 菜单中，点击退出
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("column", COLUMN_INGAME_MENU)
            .putValue("element", "quit")
            .commitAsync();
    }

    /**
     * The only menu event with an extra value: position is 1 when gamepad mode is active and 0
     * otherwise, so one element name covers both layouts.
     */
    public static void reportKeyInfoClick(boolean isGamepadMode) {
        // 菜单中，点击按键说明
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("column", COLUMN_INGAME_MENU)
            .putValue("position", isGamepadMode ? 1 : 0)
            .putValue("element", "key_info")
            .commitAsync();
    }

    public static void reportFeedbackClick(int gameId) {
        // 点击设置反馈
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("game_id", gameId)
            .putValue("column", COLUMN_INGAME_SETTING)
            .putValue("element", "feedback")
            .commitAsync();
    }

    public static void reportSettingQuitClick(int gameId) {
        // 点击设置退出游戏
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("game_id", gameId)
            .putValue("column", COLUMN_INGAME_SETTING)
            .putValue("element", "quit")
            .commitAsync();
    }

    /**
     * Gamepad, keyboard and hiding modes are each logged as a separate element; nothing here
     * records which mode was active before.
     */
    public static void reportGamepadModeClick(int gameId) {
        // 点击手柄模式
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("game_id", gameId)
            .putValue("column", COLUMN_INGAME_SETTING)
            .putValue("element", "gamepad_mode")
            .commitAsync();
    }

    public static void reportKeyboardModeClick(int gameId) {
        // 点击键盘模式
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("game_id", gameId)
            .putValue("column", COLUMN_INGAME_SETTING)
            .putValue("element", "keyboard_mode")
            .commitAsync();
    }

    public static void reportHidingModeClick(int gameId) {
        // 点击隐藏模式
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("game_id", gameId)
            .putValue("column", COLUMN_INGAME_SETTING)
            .putValue("element", "hiding_mode")
            .commitAsync();
    }

    /**
     * On and off states are logged as separate element names rather than as a value, so each
     * toggle direction counts as its own button.
     */
    public static void reportShockOpenClick(int gameId) {
        // 震动打开
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("game_id", gameId)
            .putValue("column", COLUMN_INGAME_SETTING)
            .putValue("element", "shock_open")
            .commitAsync();
    }

    public static void reportShockCloseClick(int gameId) {
        // 震动关闭
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("game_id", gameId)
            .putValue("column", COLUMN_INGAME_SETTING)
            .putValue("element", "shock_close")
            .commitAsync();
    }

    /**
     * The same open/close split as the shock events, here for the combination-key toggle.
     */
    public static void reportCombinationKeyOpenClick(int gameId) {
        // 虚拟组合按钮打开
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("game_id", gameId)
            .putValue("column", COLUMN_INGAME_SETTING)
            .putValue("element", "combination_key_open")
            .commitAsync();
    }

    public static void reportCombinationKeyCloseClick(int gameId) {
        // 虚拟组合按钮关闭
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("game_id", gameId)
            .putValue("column", COLUMN_INGAME_SETTING)
            .putValue("element", "combination_key_close")
            .commitAsync();
    }

    /**
     * Generic form of the setting-column methods above: with name "feedback" it builds the same
     * event as reportFeedbackClick, so callers can log new setting controls without a dedicated
     * method.
     */
    public static void reportSettingElementClick(int gameId, String name) {
        // 游戏内设置页面元素点击
        BizLogBuilder.map("btn_click")
            .putValue("page", PAGE_GAME_INGAME)
            .putValue("game_id", gameId)
            .putValue("column", COLUMN_INGAME_SETTING)
            .putValue("element", name)
            .commitAsync();
    }
}
