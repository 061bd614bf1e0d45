/*
 * Declares string keys for in-game settings actions, such as opening the settings dialog, editing
 * or applying control layouts, toggling vibration, and changing quality, sensitivity or mouse
 * modes. Every value starts with settingstate_, and several come in on/off pairs.
 */
package com.renlaro.app.libraries.channel;

/**
 * Interface fields are implicitly public static final, so these are compile-time constants. Code
 * that compares them matches the string value, not the name, and a name may differ from its value,
 * e.g. RELOAD_GAME holds settingstate_btn_reload_game.
 */
public interface SettingStateEvent {
    // 唤起游戏内设置
    String SHOW_SETTING_DIALOG = "settingstate_show_settingdialog";
    // 显示键盘
    String SHOW_KEYBOARD = "settingstate_show_keyboard";
    // 游戏内询问是否退出游戏
    String ASK_EXIT_GAME = "settingstate_ask_exit_game";
    // 提交反馈
    String FEEDBACK = "settingstate_feedback";
    // 编辑手柄布局
    String EDIT_LAYOUT_HANDLE = "settingstate_edit_layout_handle";
    // 编辑鼠标布局
    String EDIT_LAYOUT_MOUSEKEY = "settingstate_edit_layout_mousekey";
    // 应用手柄布局
    String USE_HANDLE_LAYOUT = "settingstate_use_handle_layout";
    // 应用鼠键布局
    String USE_MOUSEKEY_LAYOUT = "settingstate_use_mousekey_layout";
    // 关闭布局
    String UNUSE_KEY_LAYOUT = "settingstate_unuse_key_layout";

    // 开启震动
    String VIBRATE_ENABLE = "settingstate_vibrate_enable";
    // 关闭震动
    String VIBRATE_DISABLE = "settingstate_vibrate_disable";
    // 开启复合按钮
    String MIXBTN_ENABLE = "settingstate_mixbtn_enable";
    // 关闭复合按钮
    String MIXBTN_DISABLE = "settingstate_mixbtn_disable";
    // 画质选择
    String SET_QUALITY = "settingstate_set_quality";
    // 前往充值页面
    String GOTO_BUYVIP_PAGE = "settingstate_goto_buyvip_page";
    // 按钮描述显示或隐藏变更
    String BTN_DESC = "settingstate_btn_desc";
    // 点击按钮透明度调节
    String BTN_ALPHA = "settingstate_btn_alpha";
    //游戏控制按钮透明度，自动缩小打开
    String BTN_ALPHA_AUTO_ON = "settingstate_btn_alpha_auto_on";
    //游戏控制按钮透明度，自动缩小关闭
    String BTN_ALPHA_AUTO_OFF = "settingstate_btn_alpha_auto_off";
    //游戏控制按钮透明度，改变
    String BTN_ALPHA_CHANGE = "settingstate_btn_alpha_change";
    // 视野灵敏度调整
    String BTN_SENSITIVITY_CHANGE = "settingstate_btn_sensitivity_change";
    // 存档备份
    String BTN_GAME_ARCHIVE = "settingstate_btn_game_archive";
    // 重新加载游戏
    String RELOAD_GAME = "settingstate_btn_reload_game";
    // 存档id
    String BTN_GAME_SAVE_ID = "settingstate_btn_game_save_id";
    // 鼠标轨迹变更
    String MOUSE_TRACK_CHANGE = "settingstate_btn_mouse_track_change";
    // 视野模式变更
    String MOUSE_MODE_CHANGE = "settingstate_mouse_mode_change";
}
